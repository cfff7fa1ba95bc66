/*
 * Fetches a filtered list of tests from the server, turns each entry into an ApplicationForm row
 * in a RecyclerView, and shows a message or a no-network icon when there is nothing to list.
 * onCreate binds the views and adapter, onResume clears the list and calls loadTests, and
 * loadTests posts the request with this activity as the listener. onResponse hides the loading
 * dialog and hands the body to parseTestList. The rows live in the static TestListAdapter2.items
 * list, so clearing it and adding through the adapter both act on that one shared list. The local
 * database is read only to see whether a test is already stored for this user.
 */
package com.symeVex.android.lspPrep.classes;

import android.content.Intent;
import okhttp3.FormBody;
import android.database.DatabaseUtils;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.TCYClassrooms;
import com.symeVex.android.lspPrep.adapter.TestListAdapter2;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.ApplicationForm;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.CommonUtil.RequestType;
import com.symeVex.android.lspPrep.utils.SharedPrefs;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tests extends AppCompatActivity implements ResponseListener, View.OnClickListener {
	RecyclerView testList;
	JSONArray testArray;
	TextView noTestsText;
	ApplicationForm currentItem = null;
	TestListAdapter2 adapter;
	JSONObject currentTestJson;
	ClassroomDatabase database;
	public RelativeLayout testsPage;
	ProgressBar loadMoreBar;
	ImageView noNetworkIcon;
	
	/**
	 * A reply whose success is 0 shows its message, rendered as HTML, in place of the list.
	 * Otherwise the shared item list is cleared and rebuilt. Every key read with getString or
	 * getInt is required. If one is missing, a JSONException ends the loop, a crash report is sent
	 * with the raw reply, and rows added before it stay in the list. The keys read through has()
	 * fall back to unset, empty or 0. Any other exception is only printed.
	 */
	private void parseTestList(String result, RequestType type) {
		try {
			JSONObject mainObject = new JSONObject(result);
			if(mainObject.getInt("success") == 0) {
				noTestsText.setText(Html.fromHtml(mainObject.getString("message")));
				testList.setVisibility(View.GONE);
				noTestsText.setVisibility(View.VISIBLE);
			}
			else {
				testArray = mainObject.getJSONArray("test_list");
				testList.setVisibility(View.VISIBLE);
				noTestsText.setVisibility(View.GONE);
				TestListAdapter2.items.clear();
	        	for(int i = 0; i <testArray.length(); i++){
	        		currentItem = new ApplicationForm();
	        		currentTestJson = testArray.getJSONObject(i);
	        		
	        		// ApplicationForm holds the test's data
	        		if(currentTestJson.has("test_taken_id"))
	        			currentItem.setTestTakenId(currentTestJson.getString("test_taken_id"));
	        		currentItem.setTestId(currentTestJson.getString("id"));
	        		currentItem.setTestType(currentTestJson.has("test_type") ? currentTestJson.getString("test_type") : "");
	        		currentItem.setQuestionIds(currentTestJson.getString("q_ids"));
	        		currentItem.setTestName(currentTestJson.getString("name"));
	        		currentItem.setUnlocked(currentTestJson.getInt("unlocked"));
	        		currentItem.setTotalTime(currentTestJson.getInt("total_time"));
	        		currentItem.setIsMock(currentTestJson.getInt("isMock"));
	        		currentItem.setLang(currentTestJson.getInt("lang"));
	        		currentItem.setDate(currentTestJson.getString("date"));
	        		currentItem.setSectionCount(currentTestJson.getInt("section_cnt"));
	        		currentItem.setPlayAsChallenge(currentTestJson.getInt("play_as_challange"));
	        		currentItem.setDownloading(false);
	        		currentItem.setLegacyToggle(false);
	        		currentItem.setOfflineOnline(currentTestJson.getString("offline_online"));
	        		// An "offline_online" value of "1" means the test is taken in place, with no
	        		// link and a "Take Test" button. Any other value keeps the link and a
	        		// "Download" button.
	        		if(currentTestJson.getString("offline_online").equals("1")){
	        			currentItem.setLink("");
	        			currentItem.setButtonText("Take Test");
	        		}
	        		else {
	        			currentItem.setLink(currentTestJson.getString("link"));
	        			currentItem.setButtonText("Download");
	        		}
	        		currentItem.setDownloadProgress(0);
	        		if(currentTestJson.has("challenge_id"))
	        			currentItem.setChallengeId(currentTestJson.getString("challenge_id"));
		        	currentItem.setAttempted(currentTestJson.getInt("attempted"));
		        	currentItem.setQuestionCount(currentTestJson.getInt("num_ques"));
		        	currentItem.setHandle(currentTestJson.getInt("handle"));
		        	currentItem.setIsHeader(currentTestJson.has("is_header") ? currentTestJson.getInt("is_header") : 0);
		        	currentItem.setAnalysisLink(currentTestJson.has("analysis_link") ? currentTestJson.getString("analysis_link") : "");
					
	        		// An attempted test gets its action shown and no download icon. For an
	        		// unattempted test, the local test_json table decides: any row for this test
	        		// id and user shows the action, and none hides the download icon. Both values
	        		// are passed through sqlEscapeString, so they are compared as quoted SQL
	        		// literals.
	        		if(currentTestJson.getInt("attempted") == 1) {
	        			currentItem.setActionShown(true);
	        			currentItem.setDownloadIconShown(false);
	        		}
	        		else{
	        			currentItem.setActionShown(false);
	        			int count = database.countRows("test_json", "test_id = " + DatabaseUtils.sqlEscapeString(currentTestJson.getString("id")) +
			        			" AND user_id = " + DatabaseUtils.sqlEscapeString(SharedPrefs.getString(this, "user_id")));
		        		if(count > 0) {
		        			currentItem.setActionShown(true);
		        		}
		        		else {
		        			currentItem.setDownloadIconShown(false);
			        	}
	        		}
	        			
        			adapter.addItem(currentItem);
	        	}
				
			}
		}catch (JSONException e) {
			e.printStackTrace();
			CommonUtil.sendCrashReportSimple(Tests.this, type, result, e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The filter values come from the launching intent's extras. The boolean "ischallenge" is sent
	 * as the text "true" or "false" through string concatenation.
	 */
	private void loadTests() {
		FormBody.Builder params = new FormBody.Builder();
		params.add("user_id", SharedPrefs.getString(this, "user_id"));
    	params.add("category_id", getIntent().getStringExtra("category_id"));
		params.add("exam_level_id", getIntent().getStringExtra("exam_level_id"));
		params.add("sub_cat_id", getIntent().getStringExtra("sub_cat_id"));
		params.add("ischallenge", getIntent().getBooleanExtra("ischallenge", false) + "");
		params.add("prod_id", getIntent().getStringExtra("product_id"));
		// When offline with rows already listed, only a snackbar is shown and the old rows stay
		// visible. With no rows, the clickable no-network icon replaces the list, and onClick
		// retries from there.
		if(NetworkChecker.getInstance(this).isNetworkAvailable()){
			PostRequestTask currentTask = new PostRequestTask(this,
					CommonUtil.getDomain1Url(this)+"/app/exam_prep_app_upgraded/exam_prep.php/test_list", params, RequestType.TEST_LIST, this);
			noNetworkIcon.setVisibility(View.GONE);
			testList.setVisibility(View.VISIBLE);
			CommonUtil.showLoadingDialog(this, currentTask, "Loading..", false, false);
			currentTask.execute();
		}
		else {
			if(TestListAdapter2.items.size() > 0)
				CommonUtil.showNoInternetSnackbarNoRetry(testsPage);
			else{
				noNetworkIcon.setVisibility(View.VISIBLE);
				testList.setVisibility(View.GONE);
				noTestsText.setVisibility(View.GONE);
			}
		}
	}	
	
	@Override
	public void onResponse(String result, RequestType type, boolean hasIssueThatRequiresNotification) {
		CommonUtil.hideLoadingDialog();
		
		// An empty body is reported as a generic failure and is not parsed.
		switch (type) {
			case TEST_LIST:
				if(result.isEmpty()) {
					noTestsText.setVisibility(View.VISIBLE);
					noTestsText.setText("Something went wrong. Please try later");
					testList.setVisibility(View.GONE);
				} else {
					parseTestList(result, type);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
    public void onBackPressed() {
		// During an adapter download the normal back handling runs first and the download is then
		// cancelled. Both paths end with the same slide transition.
		if(adapter != null && adapter.downloading) {
			super.onBackPressed();
			adapter.cancelDownload();
		}
		else
			super.onBackPressed();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
	
	@Override
	public void onClick(View v) {
		// Only the no-network icon registers this listener, so a click here is a retry of the
		// request.
		if(v.getId() == noNetworkIcon.getId())
			loadTests();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tests_under_subtopics);
		testsPage = (RelativeLayout) findViewById(R.id.tests_page);
		Toolbar back = (Toolbar) findViewById(R.id.actionbar_header);
		setSupportActionBar(back);
        // Without a support action bar, the rest of setup is skipped, including the database
        // handle, views and adapter.
        if(getSupportActionBar() == null)
        {
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        database = CommonUtil.getDatabase(this);
		
		loadMoreBar = (ProgressBar) findViewById(R.id.load_more_data);
		loadMoreBar.setVisibility(View.GONE);
		
		noNetworkIcon = (ImageView) findViewById(R.id.no_network);
		noNetworkIcon.setOnClickListener(this);
		
		back.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
		// The stock back arrow is tinted white with SRC_ATOP before it is used as the up
		// indicator.
		Drawable mybackground = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
	      if (mybackground != null) {
	        mybackground.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
	        getSupportActionBar().setHomeAsUpIndicator(mybackground);
	      }

		testList = (RecyclerView)findViewById(R.id.testlists);
		noTestsText = (TextView) findViewById(R.id.no_tests);
		
		setTitle(getIntent().getStringExtra("test_name"));
		adapter = new TestListAdapter2(this);
		testList.setAdapter(adapter);
		testList.setLayoutManager(new LinearLayoutManager(this));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menuwithhome, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_home:
			// CLEAR_TOP removes any activities stacked above an existing dashboard, so home does
			// not add a new layer on top.
			Intent homeIntent = new Intent(this, B2bDashboard.class);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TCYClassrooms.getInstance().logItemEvent("Exam Level Subcats Fragment");
		// The list is emptied only when the network is up, so an offline return keeps the old rows
		// and loadTests then takes its snackbar path.
		if(adapter != null && NetworkChecker.getInstance(this).isNetworkAvailable()) {
			TestListAdapter2.items.clear();
			adapter.notifyDataSetChanged();
		}
		loadTests();
	}
}
