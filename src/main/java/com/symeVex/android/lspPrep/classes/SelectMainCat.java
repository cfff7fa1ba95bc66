/*
 * Fetches the main categories for the current user, shows them in a list, and enrols the user in
 * the one they tap before moving on to a dashboard. Both network calls go through PostRequestTask
 * with this activity as the ResponseListener, and onResponse tells the replies apart by
 * RequestType. Tapping an item only records its id and name in selectedCatId and selectedCatName,
 * and the submit button then sends that id. A successful enrolment copies the server's profile and
 * menu flags into SharedPrefs and then routes by user type.
 */
package com.symeVex.android.lspPrep.classes;

import android.content.Intent;
import okhttp3.FormBody;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.CategoryAdapter;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.NameValue;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.CommonUtil.LogLevel;
import com.symeVex.android.lspPrep.utils.CommonUtil.RequestType;
import com.symeVex.android.lspPrep.utils.SharedPrefs;


import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets the user pick a main category and enrols them in it.
 */
public class SelectMainCat extends AppCompatActivity implements View.OnClickListener,ResponseListener,CategoryAdapter.OnItemClickListener {

    /**
     * Holds the request in flight; it is reused for both the category list and the enrolment call.
     */
    PostRequestTask apiTask;
    /**
     * Form fields of the latest request, kept so a failed parse can include them in the crash
     * report.
     */
    FormBody.Builder requestParams;
    RecyclerView mainCatList;
    Button submitButton;
    ImageView noNetworkImage;
    /**
     * Backs the list adapter; onItemClick indexes into it by adapter position, so it must stay the
     * same list the adapter was given.
     */
    ArrayList<NameValue> categories;
    RelativeLayout catPage;
    /**
     * Empty until a list item is tapped; the submit handler treats empty as nothing selected.
     */
    String selectedCatId = "";
    String selectedCatName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_main_cat);


        mainCatList = findViewById(R.id.rv_main_cat);
        submitButton = findViewById(R.id.submit);
        noNetworkImage = findViewById(R.id.no_network);
        catPage = findViewById(R.id.select_catpage);
        categories = new ArrayList<>();

        // The request runs asynchronously, so the list stays empty until onResponse fills it.
        loadCategories();

        submitButton.setOnClickListener(this);
    }

    public void loadCategories() {
        // Without a connection only the no-network image is shown; no request is queued or retried
        // here.
        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            noNetworkImage.setVisibility(View.GONE);
            requestParams = new FormBody.Builder();
            requestParams.add("client_id", "5243");
            requestParams.add("user_id", SharedPrefs.getString(this, "user_id"));
            apiTask = new PostRequestTask(this, CommonUtil.getDomain1Url(this) + "/app/client_services/module_login.php/categories", requestParams, RequestType.MAIN_CAT_LIST, this);
            // The overlay stays up until onResponse hides it for either request type.
            CommonUtil.showLoadingOverlay(this, null,false);
            apiTask.execute();
        } else {
            noNetworkImage.setVisibility(View.VISIBLE);
        }
    }

    public void enrollInCourse(){

        if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
            noNetworkImage.setVisibility(View.GONE);
            requestParams = new FormBody.Builder();
            requestParams.add("client_id", "5243");
            // Sent as picked in onItemClick; onClick calls this method only after checking that it
            // is non-empty.
            requestParams.add("cat_id", selectedCatId);
            requestParams.add("user_id", SharedPrefs.getString(this, "user_id"));
            apiTask = new PostRequestTask(this, CommonUtil.getDomain1Url(this) + "/app/client_services/module_login.php/course_enrollment", requestParams, RequestType.COURSE_ENROLLMENT, this);
            CommonUtil.showLoadingOverlay(this, null,false);
            apiTask.execute();
        } else {
            noNetworkImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submit:
                // Blocks enrolment until a category with a non-empty id has been tapped.
                if(selectedCatId.equals("")|| selectedCatId.isEmpty()){
                    Toast.makeText(this,"Please select a category",Toast.LENGTH_SHORT).show();
                }else {
                    enrollInCourse();
                }
                break;
        }
    }

    @Override
    public void onResponse(String result, RequestType type, boolean cached) {

        switch (type) {
            case MAIN_CAT_LIST:
                CommonUtil.hideLoadingDialog();
                // An empty body counts as failure, and the list is left as it was.
                if (result.toString().isEmpty()) {
                    CommonUtil.showSnackbar(catPage, "Something went wrong. Please try later");
                } else {
                    try {

                        CommonUtil.logMessage(LogLevel.ERROR, "result", result);
                        JSONObject jsonObject = new JSONObject(result);
                        // Expects a top-level categories array; a missing key throws JSONException
                        // and lands in the catch block, which reports the crash along with the
                        // request fields.
                        JSONArray jsonArray = jsonObject.getJSONArray("categories");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            NameValue tempObj = new NameValue();
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            // A missing name or id becomes an empty string, so an item without an
                            // id can be shown, but selecting it leaves selectedCatId empty and
                            // submit refuses it.
                            String name = jsonObject1.has("name") ? jsonObject1.getString("name") : "";
                            String catId = jsonObject1.has("id") ? jsonObject1.getString("id") : "";
                            tempObj.setValue(name);
                            tempObj.setKey(catId);
                            // Items are appended in array order, so the adapter position of each
                            // row equals its index here.
                            categories.add(tempObj);
                            /*RV setup*/
                            mainCatList.setLayoutManager(new LinearLayoutManager(this));
                            mainCatList.setAdapter(new CategoryAdapter(this, categories, this));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtil.sendCrashReport(this, type, requestParams, result, e);
                        noNetworkImage.setVisibility(View.GONE);
                    }
                }
                break;
            case COURSE_ENROLLMENT:
                CommonUtil.hideLoadingDialog();
                if (result.toString().isEmpty()) {
                    CommonUtil.showSnackbar(catPage, "Something went wrong. Please try later");
                } else {
                    try {

                        CommonUtil.logMessage(LogLevel.ERROR, "result", result);
                        JSONObject jsonObject = new JSONObject(result);
                        // A success value other than 1 shows the server's message instead; getInt
                        // throws if success is missing.
                        if (jsonObject.getInt("success") == 1) {
                            // These keys are optional: each is stored only when present, so an
                            // older stored value survives if the server leaves it out.
                            if (jsonObject.has("home_menu")) {
                                SharedPrefs.setInt(this, "home_menu", jsonObject.getInt("home_menu"));
                            }
                            if (jsonObject.has("show_gk")) {
                                SharedPrefs.setInt(this, "show_gk", jsonObject.getInt("show_gk"));
                            }
                            if (jsonObject.has("show_scan")) {
                                SharedPrefs.setInt(this, "show_scan", jsonObject.getInt("show_scan"));
                            }
                            if (jsonObject.has("show_e_book")) {
                                SharedPrefs.setInt(this, "show_e_book", jsonObject.getInt("show_e_book"));
                            }
                            if (jsonObject.has("show_study_material")) {
                                SharedPrefs.setInt(this, "show_study_material", jsonObject.getInt("show_study_material"));
                            }
                            if (jsonObject.has("attendance")) {
                                SharedPrefs.setString(this, "attendance", jsonObject.getString("attendance"));
                            }
                            if (jsonObject.has("user_id")) {
                                SharedPrefs.setString(this, "user_id", jsonObject.getString("user_id"));
                                CommonUtil.logMessage(LogLevel.ERROR, "UserId", " " + SharedPrefs.getString(this, "user_id"));
                            }
                            if (jsonObject.has("beta_id")) {
                                SharedPrefs.setString(this, "beta_id", jsonObject.getString("beta_id"));
                                CommonUtil.logMessage(LogLevel.ERROR, "BETA_ID", " " + SharedPrefs.getString(this, "beta_id"));
                            }

                            // Unlike the optional keys above, these are read with getString and
                            // getInt, which throw JSONException when a key is absent; the catch
                            // block then reports the crash and no dashboard opens. The chosen
                            // category's id and name come from this screen, not from the reply.
                            SharedPrefs.setString(this, "logo", jsonObject.getString("center_logo"));
                            SharedPrefs.setString(this, "center_name", jsonObject.getString("center_name"));
                            SharedPrefs.setString(this, "name", jsonObject.getString("name"));
                            SharedPrefs.setString(this, "color", jsonObject.getString("colour"));
                            SharedPrefs.setString(this, "user_id", jsonObject.getString("user_id"));
                            SharedPrefs.setString(this, "profile_pic", jsonObject.getString("profile_pic"));
                            SharedPrefs.setInt(this, "user_type", jsonObject.getInt("user_type"));
                            SharedPrefs.setString(this, "assign_course", jsonObject.getString("assign_course"));
                            SharedPrefs.setInt(this, "course_assigned", jsonObject.getInt("course_assigned"));
                            SharedPrefs.setInt(this, "cat_assigned", jsonObject.getInt("cat_assigned"));
                            SharedPrefs.setString(this, "main_cat_id", selectedCatId);
                            SharedPrefs.setString(this, "main_cat_name", selectedCatName);
                            SharedPrefs.setInt(this, "mobile_verification", jsonObject.getInt("mobile_verification"));
                            SharedPrefs.setString(this, "client_id", jsonObject.getString("client_id"));

                            // Reads back what was just stored, so the user_id here is the one from
                            // the reply.
                            String mUserId = SharedPrefs.getString(this, "user_id");
                            int mUserType = SharedPrefs.getInt(this, "user_type");

                            Intent dashboard = new Intent(this, B2bDashboard.class);
                            // Example: user id "42" with user_type 0 opens B2bDashboard; any other
                            // type, or an empty id, opens ClassroomDashboard. Either way this
                            // screen finishes, so Back does not return to it.
                            if (!mUserId.equalsIgnoreCase("") && mUserType == 0) {
                                dashboard = new Intent(this, B2bDashboard.class);
                                startActivity(dashboard);
                                finish();
                            } else {
                                startActivity(new Intent(this, ClassroomDashboard.class));
                                finish();
                            }
                        } else {
                            CommonUtil.showSnackbar(catPage, jsonObject.getString("message"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtil.sendCrashReport(this, type, requestParams, result, e);
                        noNetworkImage.setVisibility(View.GONE);
                    }
                }
                break;
            // Other request types are ignored.
            default:
                return;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only records the choice; nothing is sent until submit is pressed, and tapping another
        // row replaces the earlier selection.
        selectedCatId = categories.get(position).getKey();
        selectedCatName = categories.get(position).getValue();
    }
}
