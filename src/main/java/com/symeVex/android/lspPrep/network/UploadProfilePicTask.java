/*
 * Reads the image file, Base64-encodes it and posts it with user_id and an action field to the
 * classroom service. onPostExecute then parses the JSON reply. On success it saves the returned
 * profile_pic URL to SharedPrefs and passes it to the ClassroomDashboard, so the context given
 * must be that activity. Otherwise it shows the server message or a fixed error toast.
 */
package com.symeVex.android.lspPrep.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.symeVex.android.lspPrep.classes.ClassroomDashboard;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONObject;

/**
 * Uploads the compressed profile picture of the user; on success stores its new URL as profile_pic
 * and shows it in the ClassroomDashboard that started the upload.
 */
public class UploadProfilePicTask extends AsyncTask<Void, Void, String> {
    private final Context context;
    private final String imagePath, userId;

    public UploadProfilePicTask(Context context, String imagePath, String userId) {
        this.context = context;
        this.imagePath = imagePath;
        this.userId = userId;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // try-with-resources closes the file source even if encoding or the request throws.
        try (BufferedSource picture = Okio.buffer(Okio.source(new File(imagePath)))) {
            FormBody.Builder params = new FormBody.Builder();
            params.add("action", "upload_profile_pic");
            params.add("user_id", userId);
            // NO_WRAP keeps the Base64 text on one line, with no newlines inside the form value.
            params.add("image", Base64.encodeToString(picture.readByteArray(), Base64.NO_WRAP));
            Request request = new Request.Builder().url(CommonUtil.getDomain2Url(context) + "/app/classroom_b2b_services/mob_services_11.php")
                    .post(params.build()).build();
            try (Response response = CommonUtil.createHttpClient().newCall(request).execute()) {
                // A non-2xx reply returns "", which onPostExecute then cannot parse as JSON.
                return response.isSuccessful() ? response.body().string() : "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Any failure ends in the catch and shows the generic toast. This includes an empty
        // result, a missing key, or a context that is not a ClassroomDashboard.
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("success") == 1) {
                // The URL is saved before the dashboard is updated, so it is stored even if that
                // update throws.
                SharedPrefs.setString(context, "profile_pic", jsonObject.getString("profile_pic"));
                ((ClassroomDashboard) context).loadProfileImage(jsonObject.getString("profile_pic"));
            } else {
                CommonUtil.showToast(context, jsonObject.getString("message"));
            }
        } catch (Exception e) {
            CommonUtil.showToast(context, "Profile picture could not be uploaded.");
        }
    }
}
