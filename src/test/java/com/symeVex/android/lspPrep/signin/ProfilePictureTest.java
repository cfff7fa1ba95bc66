/*
 * Checks that a profile picture picked from the gallery is uploaded and shown in the drawer
 * header. The test writes a 1200x900 JPEG to the app cache, opens the dashboard signed in as
 * teacher1 and taps the pencil icon, then the dialog's upload button. It answers the gallery pick
 * with that file's URI, then waits for the header image.
 */
package com.symeVex.android.lspPrep.signin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.google.android.material.navigation.NavigationView;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.classes.ClassroomDashboard;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class ProfilePictureTest extends SigninTestBase {

    @Test
    public void aPictureFromTheGalleryIsUploadedAndShown() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ClassroomDashboard home = startSignedIn("teacher1", ClassroomDashboard.class);
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getHeaderView(0).findViewById(R.id.pencil_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_image).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Robolectric hands RESULT_OK and the photo's file URI to the activity's onActivityResult,
        // as if the user had picked it.
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        final ImageView picture = drawer.getHeaderView(0).findViewById(R.id.profile_pic);
        // The upload is kept by the server and its URL saved; the header then shows the uploaded picture,
        // compressed to at most 600x800
        waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 600);
        // Fitting 1200x900 into 600x800 scales by min(600/1200, 800/900) = 0.5, so the width is
        // 600 and the height 900 * 0.5 = 450.
        assertEquals(450, ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());
        assertEquals(1, server.data().stored("profile_pic").size());
        // The URL kept in shared preferences must match the profile_pic field on teacher1's row in
        // the server's users data.
        assertEquals(server.data().find("users", "username", "teacher1").getString("profile_pic"), SharedPrefs.getString(app, "profile_pic"));
    }
}
