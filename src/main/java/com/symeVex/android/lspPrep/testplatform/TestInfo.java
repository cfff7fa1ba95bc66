/*
 * Shows a test's summary screen before the test begins. onCreate reads the test id from the
 * launching intent and fills the screen from a cached, not-yet-started test JSON row in the local
 * database; if there is none, it posts a request whose reply comes back through onResponse.
 * populateTest parses that JSON, stores it and its test-taken id, fills the header and section
 * list, and makes sure the test's image archive is on external storage, either by unzipping an
 * existing file or by downloading it first with DownloadImagesTask. The start button, sometimes
 * after a language choice, hands off to TestPlatform through startTest, which marks the cached row
 * as started.
 */
package com.symeVex.android.lspPrep.testplatform;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.SectionAdapter;
import com.symeVex.android.lspPrep.classes.B2bDashboard;
import com.symeVex.android.lspPrep.customViews.CustomTextviews;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;
import com.symeVex.android.lspPrep.utils.ZipExtractor;

import okhttp3.FormBody;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ResponseListener so replies to PostRequestTask requests arrive in onResponse, tagged
 * with the request type that was sent.
 */
public class TestInfo extends AppCompatActivity implements ResponseListener {
	Toolbar toolbar;
	ListView sectionList;
	ImageView noNetworkImage;
	JSONObject testJson;
	String testId, testName, zipFileName, testImagesLink,
			imagesDirectory, testTakenId;
	Button startButton;
	/**
	 * downloadFailed is set on the DownloadImagesTask background thread; the two storage flags are
	 * written only by updateStorageState.
	 */
	boolean downloadFailed, storageReadable = false, storageWritable = false;
	TextView nameView, questionCountView, timeTotalView, instructionView, switchInstructionView;
	ProgressDialog progressDialog;
	ClassroomDatabase database;
	RelativeLayout contentLayout;
	PostRequestTask loadTask;
	View footerView;
	String totalTimeText;
	/**
	 * Built by startTest and launched again by the GENERATE_NEW_TTAKEN branch of onResponse, so it
	 * is null until startTest has run.
	 */
	Intent startIntent;
	AlertDialog languageDialog;
	/**
	 * resumeCount is the number of resume_test rows for this user and test, and it picks the Start
	 * or Resume label in onCreate.
	 */
	int totalQuestions, resumeCount;

	/**
	 * Parses the test JSON in str and fills the screen; downloadImages decides whether the image
	 * step runs. Any exception, such as a missing key or a bad number, is printed and ends the
	 * method there, so the views, database inserts and image step after the failing key are
	 * skipped.
	 */
	private void populateTest(String str, boolean downloadImages) {
		try {
			testJson = new JSONObject(str);
			testImagesLink = testJson.getString("test_images_link");

			if (testJson.has("instruction")) {
				instructionView.setText(Html.fromHtml(testJson.getString("instruction")));
			}
			else{
				instructionView.setVisibility(View.GONE);
			}
			// The switch notice appears only when the key is present and equals 0. The adapter
			// built below reads the same key and treats a reply without it as allowing switching.
			if (testJson.has("allow_section_switch") && testJson.getInt("allow_section_switch") == 0){
				switchInstructionView.setVisibility(View.VISIBLE);
			}
			else{
				switchInstructionView.setVisibility(View.GONE);
			}

			Integer.parseInt(testJson.getString("totalsections"));
			// The total time is read as a long and passed to the formatter as a string; the same
			// value is also stored raw in the database row.
			totalTimeText = CommonUtil.formatDurationMinutes(testJson.getLong("total_time_in_sec") + "");
			testName = testJson.getString("test_name");
			totalQuestions = Integer.parseInt(testJson.getString("totalquestions"));
			testJson.getLong("total_time_in_sec");
			// Caches the whole JSON for this user, category and test so that onCreate can rebuild
			// the screen without the network. The main_cat_id, isMock and lang extras are read
			// from the launching intent here.
			database.insertTestJson(SharedPrefs.getString(TestInfo.this, "user_id"), getIntent().getExtras().getString("main_cat_id"),
					testId, str.toString(), getIntent().getExtras().getInt("isMock"), getIntent().getExtras().getInt("lang"), testName, totalQuestions,
					totalTimeText, testJson.getLong("total_time_in_sec"), 0,0);
			// The test-taken id is recorded locally and later passed to TestPlatform as the
			// ttakenId extra.
			testTakenId = testJson.getString("test_taken_id");
			database.insertTtaken(SharedPrefs.getString(TestInfo.this, "user_id"), testId, testTakenId);
			nameView.setText(testName);
			questionCountView.setText((totalQuestions) + " questions");
			timeTotalView.setText(totalTimeText);
			JSONArray sectionsJsonArray = testJson.getJSONArray("sections");
			ArrayList<TestInfo2> array_sectioninfo = new ArrayList<TestInfo2>();
			// Each section becomes one TestInfo2 row, with the time formatted. Labels are
			// numbered from 1, so a first section named "Reading" shows as "Sec 1: Reading".
			for (int i = 0; i < sectionsJsonArray.length(); i++) {
				JSONObject s = sectionsJsonArray.getJSONObject(i);
				TestInfo2 section = new TestInfo2();
				section.setSectionName("Sec " + (i + 1) + ": " + s.getString("name"));
				section.setQuestionCount(s.getString("questions"));
				section.setSectionMarks(s.getString("section_marks"));
				section.setNegativeMarking(s.getString("negative_marking"));
				section.setTime(CommonUtil.formatSecondsToTime(s.getString("time_sec") + ""));
				array_sectioninfo.add(section);
			}
			SectionAdapter adapter = new SectionAdapter(TestInfo.this, array_sectioninfo, testJson.optInt("allow_section_switch", 1));
			sectionList.setAdapter(adapter);
			if (downloadImages) {
				// The archive name is the last path segment of the link, so a link ending in
				// "/imgs.zip" gives "imgs.zip". It is joined to imagesDirectory with no separator
				// added, so that path must already end with one.
				String str_array[] = testImagesLink.split("/");
				final String fileName = str_array[str_array.length - 1];
				final File file = new File(imagesDirectory + fileName);

				// An empty link means the test has no image archive, and the image step is
				// skipped.
				if (!testImagesLink.equalsIgnoreCase("")) {
					if (file.exists()) {
						// An archive already on disk is unzipped again on a plain background
						// thread each time this runs, which keeps the UI thread free; nothing
						// reports back when it finishes.
						Thread zipExtractor = new Thread(new Runnable() {
							public void run() {
								String outputPath = imagesDirectory;
								ZipExtractor zipExtractor = new ZipExtractor(imagesDirectory + fileName, outputPath);
								zipExtractor.unzip();
							}
						});
						zipExtractor.start();
					}
					else {
						// With no local archive, the file is downloaded first and then unzipped in
						// onPostExecute.
						new DownloadImagesTask().execute();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * isEnglish becomes the languageFlag extra. The button is made unclickable first so a second
	 * tap cannot start the test twice.
	 */
	private void startTest(boolean isEnglish) {
		startButton.setClickable(false);
		startButton.setText("Please Wait..");
		startIntent = new Intent(TestInfo.this, TestPlatform.class);
		startIntent.putExtra("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
		CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "testInfo ", "prefid" + getIntent().getExtras().getString("main_cat_id"));
		startIntent.putExtra("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
		startIntent.putExtra("test_name", testName);
		startIntent.putExtra("test_id", testId);
		startIntent.putExtra("boolFlag", true);
		startIntent.putExtra("isMock", getIntent().getExtras().getInt("isMock"));
		startIntent.putExtra("lang", getIntent().getExtras().getInt("lang"));
		startIntent.putExtra("languageFlag", isEnglish);
		startIntent.putExtra("testattempted", "");
		startIntent.putExtra("ttakenId", testTakenId);
		ContentValues values = new ContentValues();
		values.put("test_started", 1);
		// Setting test_started to 1 means onCreate's cache lookup, which matches only
		// test_started=0, will no longer find this row. sqlEscapeString quotes both values for the
		// SQL text.
		database.updateRows("test_json", values, "user_id = " + DatabaseUtils.sqlEscapeString(SharedPrefs.getString(this, "user_id"))
				+ " AND test_id = " + DatabaseUtils.sqlEscapeString(testId), null);
		// finish() removes this screen, so going back from TestPlatform does not return here.
		startActivity(startIntent);
		finish();
	}

	/**
	 * Only with a network connection are the form fields posted and the content hidden behind a
	 * loading dialog; the reply reaches onResponse as LOAD_TEST. Without a connection the no-network
	 * image is shown, and its click handler from onCreate calls this method again.
	 */
	private void loadTestFromServer() {
		if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
			String url = CommonUtil.getDomain1Url(this) + "/app/exam_prep_app_upgraded/exam_prep.php/";
			FormBody.Builder rq = new FormBody.Builder();
			rq.add("test_id", testId);
			rq.add("isChallenge", "false");
			rq.add("sol_required", "0");
			rq.add("user_id", SharedPrefs.getString(this, "user_id"));
			loadTask = new PostRequestTask(this, url + "test_json", rq, CommonUtil.RequestType.LOAD_TEST, this);
			contentLayout.setVisibility(View.GONE);
			noNetworkImage.setVisibility(View.GONE);
			CommonUtil.showLoadingDialog(this, loadTask, "Loading..", false, false);
			loadTask.execute();
		} else {
			contentLayout.setVisibility(View.GONE);
			noNetworkImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Downloads the image archive on an AsyncTask. onPreExecute shows the horizontal progress
	 * dialog, doInBackground streams the file to imagesDirectory, onProgressUpdate moves the bar,
	 * and onPostExecute dismisses the dialog and unzips. doInBackground returns a small JSON with
	 * message "success", or "" on failure, and onPostExecute unzips only when it is not empty.
	 */
	class DownloadImagesTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			InputStream input = null;
			OutputStream output = null;
			try {
				// External storage must be mounted read-write; otherwise the task marks the
				// download as failed and returns "".
				updateStorageState();
				if (storageReadable && storageWritable) {
					URL url = new URL(testImagesLink);

					// The content length comes from one connection, while url.openStream opens a
					// second connection for the data.
					URLConnection conection = url.openConnection();
					long fileLength = conection.getContentLength();
					input = new BufferedInputStream(url.openStream());
					String[] str_arr = testImagesLink.split("/");
					String fileName = str_arr[str_arr.length - 1];
					// When the name contains ".zip", the shared testImagesLink field is
					// overwritten with the bare file name, which onPostExecute joins to
					// imagesDirectory.
					if (fileName.contains(".zip")) {
						testImagesLink = fileName;
						zipFileName = testImagesLink;
					}
					File filePath = new File(imagesDirectory);
					if (!filePath.isDirectory()) {
						filePath.mkdirs();
					}
					output = new FileOutputStream(imagesDirectory + fileName);
					byte data[] = new byte[4096];
					int count;
					long total = 0;
					// Copies in 4096-byte chunks and publishes a percentage. For example,
					// 2,048,000 bytes read of 4,096,000 gives 2,048,000*100/4,096,000 = 50. The
					// multiplication is done in long, so large files do not overflow int.
					while ((count = input.read(data)) != -1) {
						total += count;

						if (fileLength > 0) {
							publishProgress((int) ((total * 100) / fileLength));
						}
						output.write(data, 0, count);
					}

					output.flush();
					output.close();
					input.close();

					JSONObject json = new JSONObject();
					json.put("message", "success");

					return json.toString();
				} else {
					downloadFailed = true;
				}
			} catch (Exception e) {
				downloadFailed = true;
				e.printStackTrace();
			} finally {
				try {
					if (output != null) {
						output.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (input != null) {
						input.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return "";
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// Touches the dialog only while it is showing and the activity is not finishing, so a
			// window belonging to an activity that is going away is left alone.
			if (progressDialog != null && progressDialog.isShowing()) {
				if (!isFinishing()) {
					progressDialog.dismiss();
				}
			}

			if (s == null || s.isEmpty()) {
				// A partial archive is removed, so the next visit downloads it again instead of
				// unzipping it as if it were complete.
				String[] parts = testImagesLink.split("/");
				new File(imagesDirectory + parts[parts.length - 1]).delete();
				return;
			}
			// Uses the testImagesLink value that doInBackground may have rewritten to the bare
			// archive name.
			final String zipPath = imagesDirectory + testImagesLink;
			Thread zipExtractor = new Thread(new Runnable() {
				public void run() {
					String outputPath = imagesDirectory;

					ZipExtractor zipExtractor = new ZipExtractor(zipPath, outputPath);
					zipExtractor.unzip();
				}
			});
			zipExtractor.start();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// values[0] is the 0–100 percentage computed in doInBackground.
			progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("Downloading images");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			// Does not show the dialog on an activity that is already finishing.
			if (!isFinishing()) {
				progressDialog.show();
			}
		}

	}

	@Override
	public void onResponse(String result, CommonUtil.RequestType reqType, boolean fromCache) {
		CommonUtil.hideLoadingDialog();
		if (!fromCache && !CommonUtil.isNetworkAvailable(TestInfo.this)) {
			CommonUtil.showAlertDialog(this, "Connectivity", "No internet connection!", new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CommonUtil.alertDialog.dismiss();
					finish();
				}
			}, 1);
		}
		// Each branch shows the content again, since loadTestFromServer hid it, and treats an
		// empty result as a failure whose alert closes the screen.
		switch (reqType) {
		case LOAD_TEST:
			contentLayout.setVisibility(View.VISIBLE);
			if (result.isEmpty()) {
				CommonUtil.showAlertDialog(TestInfo.this, "Error", "Something went wrong. Please try later", new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						CommonUtil.alertDialog.dismiss();
						finish();
					}
				}, 1);
			} else {
				try {
					JSONObject json = new JSONObject(result);
					int success = json.getInt("success");
					// success 0 closes the screen after the alert. Any other value passes the
					// reply through addQuestionCountsToJson before populateTest, which also caches
					// that enriched JSON.
					if (success == 0) {
						CommonUtil.showAlertDialog(TestInfo.this, "Error", "Something went wrong. Please try later",
								(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? new OnClickListener() {
									@Override
									public void onClick(View view) {
										CommonUtil.alertDialog.dismiss();
										finish();
									}
								} : new OnClickListener() {
									@Override
									public void onClick(View view) {
										CommonUtil.alertDialog.dismiss();
										finish();
									}
								}, 1);
						return;
					} else {
						populateTest(CommonUtil.addQuestionCountsToJson(result), true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case GET_FILE_DOWNLOADLINK:
			contentLayout.setVisibility(View.VISIBLE);
			if (result.isEmpty()) {
				CommonUtil.showAlertDialog(TestInfo.this, "Error", "Something went wrong. Please try later", new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						CommonUtil.alertDialog.dismiss();
						finish();
					}
				}, 1);
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getInt("success") == 0) {
						// A failure whose message contains "No images" is silent. Other messages
						// are shown after HTML is turned into text by the "" + concatenation.
						if (!obj.getString("message").contains("No images")) {
							CommonUtil.showSimpleAlert(this, "", "" + Html.fromHtml(obj.getString("message")));
						}
					} else {
						// Handles the returned link the same way populateTest does: it unzips an
						// existing local file, or downloads it first.
						testImagesLink = obj.getString("link");
						String[] str_arr = testImagesLink.split("/");
						final String fileName = str_arr[str_arr.length - 1];
						File file = new File(imagesDirectory + fileName);
						if (file.exists()) {
							Thread zipExtractor = new Thread(new Runnable() {
								public void run() {
									String outputPath = imagesDirectory;
									ZipExtractor zipExtractor = new ZipExtractor(imagesDirectory + fileName, outputPath);
									zipExtractor.unzip();
								}
							});
							zipExtractor.start();
						} else {
							new DownloadImagesTask().execute();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case GENERATE_NEW_TTAKEN:
			contentLayout.setVisibility(View.VISIBLE);
			if (result.isEmpty()) {
				CommonUtil.showAlertDialog(TestInfo.this, "Error", "Something went wrong. Please try later", new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						CommonUtil.alertDialog.dismiss();
						finish();
					}
				}, 1);
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getInt("success") == 0) {
						CommonUtil.showSimpleAlert(this, "", "" + Html.fromHtml(obj.getString("message")));
					} else {
						// Stores the new test-taken id and launches startIntent, which must have
						// been built by startTest before this reply arrives.
						testTakenId = obj.getString("test_taken_id");
						database.insertTtaken(SharedPrefs.getString(TestInfo.this, "user_id"), testId, testTakenId);
						startActivity(startIntent);
						finish();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

		// Plays the slide-back animation for the screen being closed.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_info);
		String[] strArr = new String[totalQuestions];

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		contentLayout = (RelativeLayout) findViewById(R.id.testInfo);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
		Drawable drawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(drawable);
		getSupportActionBar().setTitle("Test Info");

		noNetworkImage = (ImageView) findViewById(R.id.no_network);
		noNetworkImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				loadTestFromServer();
			}
		});
		database = CommonUtil.getDatabase(this);
		progressDialog = new ProgressDialog(this);
		// Must be set before populateTest runs, because the image step builds all of its paths
		// from it.
		imagesDirectory = CommonUtil.getExternalFilesDirPath(this);
		nameView = (TextView) findViewById(R.id.nametest);
		timeTotalView = (TextView) findViewById(R.id.timetotal);
		questionCountView = (TextView) findViewById(R.id.questioncount);
		// Stays hidden even though populateTest later sets its text.
		questionCountView.setVisibility(View.GONE);
		CommonUtil.applyTypeface(this, nameView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
		CommonUtil.applyTypeface(this, timeTotalView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
		CommonUtil.applyTypeface(this, questionCountView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
		sectionList = (ListView) findViewById(R.id.section_list);
		footerView = LayoutInflater.from(this).inflate(R.layout.test_info_footer, null);
		footerView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
		startButton = (Button) footerView.findViewById(R.id.startbtn);
		// This label from the "btn" extra is always replaced by Start or Resume further down.
		startButton.setText(getIntent().getExtras().getString("btn"));

		CommonUtil.applyTypeface(this, startButton, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, 0);


		// The instruction and switch views live in the footer, so the footer must be inflated
		// before populateTest writes to them.
		instructionView = (TextView) footerView.findViewById(R.id.markingScheme1);
		CommonUtil.applyTypeface(this, instructionView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);

		switchInstructionView = (TextView) footerView.findViewById(R.id.tv_switchInst);
		CommonUtil.applyTypeface(this, switchInstructionView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);



		// The footer is added as non-selectable and before any adapter is set, which older
		// ListView versions require.
		sectionList.addFooterView(footerView, null, false);

		testId = getIntent().getStringExtra("test_id");
		final String loadzipLink;
		loadzipLink = CommonUtil.getDomain1Url(this) + "/app/exam_prep_app_upgraded/exam_prep.php/zip_images";
		int testCount = database.countRows("test_json", "test_id like " + DatabaseUtils.sqlEscapeString(testId)
				+ " AND user_id = " + DatabaseUtils.sqlEscapeString(SharedPrefs.getString(this, "user_id")) + " AND test_started=0");
		CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "TestInfo Screen ", "test_id " + testId + " testCount " + testCount);
		// An unstarted cached copy rebuilds the screen offline; otherwise the test is fetched from
		// the server.
		if (testCount > 0) {
			String testJson = database.queryFirstString("test_json", "Jsonstring",
					"test_id like " + DatabaseUtils.sqlEscapeString(testId) + " AND user_id = "
							+ DatabaseUtils.sqlEscapeString(SharedPrefs.getString(this, "user_id")) + " AND test_started=0");
			populateTest(testJson, true);
		} else {
			loadTestFromServer();
		}
		resumeCount = database.countRows("resume_test", "test_id like " + DatabaseUtils.sqlEscapeString(testId)
				+ " AND user_id = " + DatabaseUtils.sqlEscapeString(SharedPrefs.getString(this, "user_id")));
		if (resumeCount <= 0) {
			startButton.setText("Start");
		} else {
			startButton.setText("Resume");
		}
		startButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A lang extra of 2 offers a choice of language: English starts with true, Hindi
				// with false, and the cross only closes the dialog. The dialog cannot be
				// cancelled, so only these buttons dismiss it. Any other lang value starts in
				// English at once.
				if (getIntent().getExtras().getInt("lang") == 2) {
					AlertDialog.Builder builder = new AlertDialog.Builder(TestInfo.this);
					LayoutInflater inflater = getLayoutInflater();
					View dialogView = inflater.inflate(R.layout.language_dialog, null);
					TextView cross = (CustomTextviews) dialogView.findViewById(R.id.cross_icon);
					cross.setTypeface(CommonUtil.loadFont(TestInfo.this, CommonUtil.FontType.ICON_FONT));
					Button english = (Button) dialogView.findViewById(R.id.english);
					Button hindi = (Button) dialogView.findViewById(R.id.hindi);

					builder.setView(dialogView);
					languageDialog = builder.create();
					languageDialog.setCancelable(false);
					languageDialog.setCanceledOnTouchOutside(false);

					cross.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							languageDialog.dismiss();
						}

					});
					english.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							languageDialog.dismiss();
							startTest(true);
						}

					});
					hindi.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							languageDialog.dismiss();
							startTest(false);
						}

					});
					languageDialog.show();
				} else {
					startTest(true);
				}
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menuwithhome, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The home action returns to B2bDashboard and clears the activities above it; the
		// toolbar's up item closes this screen. The method always returns false.
		if (itemId == R.id.action_home) {
			Intent intent = new Intent(this, B2bDashboard.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

		}else if (itemId == android.R.id.home) {
			finish();
		}

		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Maps the external storage state to the two flags: mounted means read and write, mounted
	 * read-only means read only, and any other state means neither. It is called from the download
	 * task's background thread.
	 */
	protected void updateStorageState() {
		String stateString = android.os.Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(stateString)) { // we can read and write the media
			storageWritable = true;
			storageReadable = true;
		} else if (android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(stateString)) { // we can only read the media
			storageReadable = true;
			storageWritable = false;
		} else { // any other state: the media can be neither read nor written
			storageReadable = storageWritable = false;
		}
	}
}
