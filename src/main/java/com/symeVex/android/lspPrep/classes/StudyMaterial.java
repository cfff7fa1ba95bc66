/*
 * Shows the study materials assigned to the signed-in user as a scrolling list. onCreate builds
 * the toolbar with a custom header, gives the RecyclerView a vertical layout and calls
 * loadMaterials. loadMaterials posts the request in the background and shows a loading dialog. The
 * reply comes back through onResponse, which parses it into materials and binds a
 * StudyMaterialAdapter. Whenever nothing can be listed, noRecordText shows the reason, and tapping
 * it runs loadMaterials again.
 */
package com.symeVex.android.lspPrep.classes;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.StudyMaterialAdapter;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.ProfileData;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyMaterial extends AppCompatActivity implements ResponseListener, View.OnClickListener {
  /**
   * Backing list handed to the adapter; it is cleared at the start of every successful parse, so a
   * reload replaces the items rather than appending to them.
   */
  List<ProfileData> materials = new ArrayList<>();
  TextView headerTitle;
  Toolbar toolbar;
  ConstraintLayout rootLayout;
  /**
   * Holds only the most recently parsed item; each loop pass overwrites it.
   */
  ProfileData currentItem;
  RecyclerView recyclerView;
  TextView noRecordText;

  @Override
  public void onResponse(String result, CommonUtil.RequestType requestType, boolean status) {
    // The dialog is dismissed before the switch, so a reply of any request type closes it.
    CommonUtil.hideLoadingDialog();
    switch (requestType) {
      default:
        return;
      case STUDY_MATERIAL:
        // An empty body, such as a failed request, is shown as "no items" and not as an error.
        if (result.isEmpty()) {
          this.noRecordText.setVisibility(View.VISIBLE);
          this.noRecordText.setText(R.string.no_itm_found);
          return;
        }
        try {
          JSONObject response = new JSONObject(result);
          // The value of success chooses the branch: 0 shows the server's message and the empty
          // text, 1 fills the list, and any other value shows the generic error.
          int i = response.getInt("success");
          if (i == 0) {
            CommonUtil.showSnackbar(this.rootLayout, response.getString("message"));
            noRecordText.setVisibility(View.VISIBLE);
            noRecordText.setText(R.string.no_itm_found);
            return;
          }
          if (i == 1) {
            noRecordText.setVisibility(View.GONE);
            JSONArray items = response.getJSONArray("study_material");
            this.materials.clear();
            for (i = 0; i < items.length(); i++) {
              JSONObject materialJson = items.getJSONObject(i);
              currentItem = new ProfileData();
              // Each missing key falls back to "" or 0, so an entry with some fields absent is
              // still listed.
              this.currentItem.setMaterialName(materialJson.has("material_name") ? materialJson.getString("material_name") : "");
              this.currentItem.setEndDate(materialJson.has("end_date") ? materialJson.getString("end_date") : "");
              this.currentItem.setStartDate(materialJson.has("start_date") ? materialJson.getString("start_date") : "");
              this.currentItem.setLink(materialJson.has("material_link") ? materialJson.getString("material_link") : "");
              this.currentItem.setType(materialJson.has("type") ? materialJson.getString("type") : "");
              this.currentItem.setStatus(materialJson.has("status") ? materialJson.getString("status") : "");
              this.currentItem.setIsHeader(materialJson.has("is_header") ? materialJson.getInt("is_header") : 0);
              this.currentItem.setHandle(materialJson.has("handle") ? materialJson.getInt("handle") : 0);
              this.materials.add(this.currentItem);
              // A new adapter is set on each loop pass. After the last pass it holds every item.
              // With an empty array no adapter is set at all.
              StudyMaterialAdapter materialAdapter = new StudyMaterialAdapter(this, this.materials);
              this.recyclerView.setAdapter(materialAdapter);
            }
            return;
          }
          CommonUtil.showSnackbar(this.rootLayout, getString(R.string.error_somethign_went_wrong));
          this.noRecordText.setVisibility(View.VISIBLE);
          this.noRecordText.setText(R.string.error_somethign_went_wrong);
          return;
        }
        catch (JSONException e) {
          this.noRecordText.setVisibility(View.VISIBLE);
          this.noRecordText.setText(R.string.error_somethign_went_wrong);
          CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "TAG", Log.getStackTraceString(e));
          CommonUtil.sendCrashReportSimple(StudyMaterial.this, requestType, result, e);
        }
    }
  }

  @Override
  public void onClick(View view) {
    // noRecordText also serves as the retry button, so a tap on it reloads the list.
    if (view.getId() == this.noRecordText.getId()) {
      loadMaterials();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_study_material);
    this.rootLayout = findViewById(R.id.study_material);
    this.toolbar = findViewById(R.id.toolbar);
    this.recyclerView = findViewById(R.id.rec_studyMaterial);
    this.noRecordText = findViewById(R.id.tv_noRecordfound);
    this.noRecordText.setOnClickListener(this);
    setSupportActionBar(this.toolbar);
    // Inflated with no parent, because the action bar takes ownership once the view is set as the
    // custom view.
    ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
    getSupportActionBar().setDisplayShowHomeEnabled(false);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayUseLogoEnabled(false);
    getSupportActionBar().setDisplayShowCustomEnabled(true);
    getSupportActionBar().setCustomView(headerView);
    this.headerTitle = headerView.findViewById(R.id.name);
    this.headerTitle.setText("Study Material");
    CommonUtil.applyTypeface(this, this.headerTitle, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
    this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
    // The first load starts as soon as the views are wired.
    loadMaterials();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  public void loadMaterials() {
    // When offline, no request is made; the snackbar and the "No Internet" text appear, and
    // tapping that text retries.
    if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
      FormBody.Builder params = new FormBody.Builder();
      params.add("action", "assigned_test_materiel");
      // The server selects the materials by the user_id kept in shared preferences.
      params.add("user_id", SharedPrefs.getString(this, "user_id"));
      PostRequestTask task = new PostRequestTask(this, CommonUtil.getDomain2Url(this) + "/app/classroom_b2b_services/mob_services_11.php", params, CommonUtil.RequestType.STUDY_MATERIAL, this);
      CommonUtil.showLoadingDialog(this, task, "Please wait....", false, false);
      // The URL, form body and request type were already given to the constructor, so execute
      // receives an empty argument array.
      task.execute(new String[0]);
      return;
    }
    CommonUtil.showSnackbar(this.rootLayout, getString(R.string.error_connectivity_details));
    this.noRecordText.setVisibility(View.VISIBLE);
    this.noRecordText.setText("No Internet");
  }
}
