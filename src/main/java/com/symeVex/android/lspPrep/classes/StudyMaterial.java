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
  List<ProfileData> materials = new ArrayList<>();
  TextView headerTitle;
  Toolbar toolbar;
  ConstraintLayout rootLayout;
  ProfileData currentItem;
  RecyclerView recyclerView;
  TextView noRecordText;

  @Override
  public void onResponse(String paramString, CommonUtil.RequestType paramType, boolean paramBoolean) {
    CommonUtil.hideLoadingDialog();
    switch (paramType) {
      default:
        return;
      case STUDY_MATERIAL:
        if (paramString.isEmpty()) {
          this.noRecordText.setVisibility(View.VISIBLE);
          this.noRecordText.setText(R.string.no_itm_found);
          return;
        }
        try {
          JSONObject response = new JSONObject(paramString);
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
              JSONObject localJSONObject = items.getJSONObject(i);
              currentItem = new ProfileData();
              this.currentItem.setFirstName(localJSONObject.has("material_name") ? localJSONObject.getString("material_name") : "");
              this.currentItem.setLegacyRef(localJSONObject.has("end_date") ? localJSONObject.getString("end_date") : "");
              this.currentItem.setDob(localJSONObject.has("start_date") ? localJSONObject.getString("start_date") : "");
              this.currentItem.setLastName(localJSONObject.has("material_link") ? localJSONObject.getString("material_link") : "");
              this.currentItem.setCountry(localJSONObject.has("type") ? localJSONObject.getString("type") : "");
              this.currentItem.setGender(localJSONObject.has("status") ? localJSONObject.getString("status") : "");
              this.currentItem.setLegacyId2(localJSONObject.has("is_header") ? localJSONObject.getInt("is_header") : 0);
              this.currentItem.setLegacyId1(localJSONObject.has("handle") ? localJSONObject.getInt("handle") : 0);
              this.materials.add(this.currentItem);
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
          CommonUtil.sendCrashReportSimple(StudyMaterial.this, paramType, paramString, e);
        }
    }
  }

  @Override
  public void onClick(View paramView) {
    if (paramView.getId() == this.noRecordText.getId()) {
      loadMaterials();
    }
  }

  @Override
  protected void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_study_material);
    this.rootLayout = findViewById(R.id.study_material);
    this.toolbar = findViewById(R.id.toolbar);
    this.recyclerView = findViewById(R.id.rec_studyMaterial);
    this.noRecordText = findViewById(R.id.tv_noRecordfound);
    this.noRecordText.setOnClickListener(this);
    setSupportActionBar(this.toolbar);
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
    loadMaterials();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
    if (paramMenuItem.getItemId() == 16908332) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(paramMenuItem);
  }

  public void loadMaterials() {
    if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
      FormBody.Builder localRequestParams = new FormBody.Builder();
      localRequestParams.add("action", "assigned_test_materiel");
      localRequestParams.add("user_id", SharedPrefs.getString(this, "user_id"));
      PostRequestTask localPostRequestTask = new PostRequestTask(this, CommonUtil.getDomain2Url(this) + "/app/classroom_b2b_services/mob_services_11.php", localRequestParams, CommonUtil.RequestType.STUDY_MATERIAL, this);
      CommonUtil.showLoadingDialog(this, localPostRequestTask, "Please wait....", false, false);
      localPostRequestTask.execute(new String[0]);
      return;
    }
    CommonUtil.showSnackbar(this.rootLayout, getString(R.string.error_connectivity_details));
    this.noRecordText.setVisibility(View.VISIBLE);
    this.noRecordText.setText("No Internet");
  }
}
