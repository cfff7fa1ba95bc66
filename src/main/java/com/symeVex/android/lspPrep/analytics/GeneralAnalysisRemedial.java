/*
 * Shows a test's result analysis as a pager of up to five fragments (brief, question-wise,
 * sectional, time and comparative) that is driven by a row of buttons. onCreate reads the
 * launching intent's extras, builds the fragments with their argument bundles and wires each
 * button through onClick to a fixed pager index. onPageSelected then tells the fragment at that
 * index to load its data. Whether the four detailed tabs can be used depends on the DTflag column
 * of the test_info row for this test and user. refreshTabState reads it at start-up when such a
 * row exists and again on each TEST_UPLOADED broadcast, and the tabsEnabled flag it sets decides
 * how updateTabButtonStyles repaints the buttons.
 */
package com.symeVex.android.lspPrep.analytics;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.FragmentListPagerAdapter;
import com.symeVex.android.lspPrep.classes.B2bDashboard;
import com.symeVex.android.lspPrep.customViews.NonSwipeableViewPager;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.NetworkStatus;

import java.util.ArrayList;
import java.util.List;

public class GeneralAnalysisRemedial extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	Toolbar toolbar;
	/**
	 * Static, so this belongs to the class rather than an instance and holds the pager assigned by
	 * whichever instance last ran onCreate.
	 */
	public static NonSwipeableViewPager pager;
	FragmentListPagerAdapter pagerAdapter;
	Button briefButton;
	Button queWiseButton;
	Button sectionWiseButton;
	Button timeWiseButton;
	Button comparativeButton;
	/**
	 * The fragment instances are kept in fields so that onPageSelected can call their load methods
	 * directly, without looking them up through the adapter.
	 */
	BriefAnalysisFragment briefFragment;
	TestAnalysisFragment testFragment;
	SectionalAnalysisFragment sectionalFragment;
	TimeAnalysisFragment timeFragment;
	FriendsComparisonFragment comparativeFragment;
	ClassroomDatabase database;
	Bundle testArgs;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Starts true and is only changed by refreshTabState; while it is false, updateTabButtonStyles
	 * leaves the four locked buttons in their disabled look.
	 */
	boolean tabsEnabled = true;

	/**
	 * The order of the returned list fixes the pager indices that onClick and onPageSelected rely
	 * on: brief 0, question-wise 1, sectional 2, time 3, comparative 4.
	 */
	private List<Fragment> createFragments() {
		List<Fragment> fgList = new ArrayList<Fragment>();
		briefFragment = new BriefAnalysisFragment();
		// One bundle is shared by the brief, sectional, time and comparative fragments; only the
		// question-wise fragment gets its own.
		Bundle args = new Bundle();
		args.putString("test_id", getIntent().getStringExtra("test_id"));
		args.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
		args.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
		args.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
		args.putInt("isMock", getIntent().getExtras().getInt("isMock"));
		briefFragment.setArguments(args);
		// Pass arguments to the fragments AS REQUIRED
		testFragment = new TestAnalysisFragment();
		// testArgs is the field created in onCreate, which must run before this method is called,
		// or these puts would hit a null bundle.
		testArgs.putString("test_id", getIntent().getStringExtra("test_id"));
		testArgs.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
		testArgs.putInt("lang", getIntent().getExtras().getInt("lang"));
		testArgs.putBoolean("languageFlag", getIntent().getExtras().getBoolean("languageFlag"));
		// Besides the shared keys, this bundle carries the language settings and the fixed values
		// test_mode 1 and boolFlag false.
		testArgs.putInt("test_mode", 1);
		testArgs.putBoolean("boolFlag", false);
		testArgs.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
		testArgs.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
		testArgs.putInt("isMock", getIntent().getExtras().getInt("isMock"));
		testArgs.putBoolean("no_entry_in_database", getIntent().getExtras().getBoolean("no_entry_in_database"));
		testFragment.setArguments(testArgs);
		sectionalFragment = new SectionalAnalysisFragment();
		sectionalFragment.setArguments(args);
		timeFragment = new TimeAnalysisFragment();
		timeFragment.setArguments(args);
		comparativeFragment = new FriendsComparisonFragment();
		comparativeFragment.setArguments(args);

		fgList.add(briefFragment);
		fgList.add(testFragment);
		fgList.add(sectionalFragment);
		fgList.add(timeFragment);
		// The test_id extra must be present because contains is called on it directly; an id
		// containing "gen" leaves out the comparative page, so index 4 then does not exist.
		if (!getIntent().getExtras().getString("test_id").contains("gen"))
			fgList.add(comparativeFragment);
		return fgList;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// API level 16 is where setBackgroundResource use replaces the older setBackgroundDrawable
		// path used below it.
		int sdk = android.os.Build.VERSION.SDK_INT;
		switch (v.getId()) {
			case R.id.brief_analysis:
				// The reset must come before the highlight, otherwise it would paint over the
				// button that was just selected.
				updateTabButtonStyles();
				if (sdk < 16) {
					briefButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_selected_btn_states));
				} else {
					briefButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
				}
				briefButton.setTextColor(Color.WHITE);

				// The index matches the position in createFragments, and onPageSelected loads that
				// page's data once the pager changes page.
				pager.setCurrentItem(0);
				break;
			case R.id.que_wise:
				updateTabButtonStyles();
				if (sdk < 16) {
					queWiseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_selected_btn_states));
				} else {
					queWiseButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
				}
				queWiseButton.setTextColor(Color.WHITE);

				pager.setCurrentItem(1);
				break;
			case R.id.section_wise:
				updateTabButtonStyles();
				if (sdk < 16) {
					sectionWiseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_selected_btn_states));
				} else {
					sectionWiseButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
				}
				sectionWiseButton.setTextColor(Color.WHITE);

				// The sectional fragment is always in the list even when its button is hidden, so
				// time-wise stays at index 3 and comparative at 4.
				pager.setCurrentItem(2);
				break;
			case R.id.time_wise:
				updateTabButtonStyles();
				if (sdk < 16) {
					timeWiseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_selected_btn_states));
				} else {
					timeWiseButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
				}
				timeWiseButton.setTextColor(Color.WHITE);

				pager.setCurrentItem(3);
				break;
			case R.id.comparative_btn:
				updateTabButtonStyles();
				if (sdk < 16) {
					comparativeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_selected_btn_states));
				} else {
					comparativeButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
				}
				comparativeButton.setTextColor(Color.WHITE);
				pager.setCurrentItem(4);

				break;
		}
	}

	@SuppressLint("NewApi")
	private void updateTabButtonStyles() {

		// Resets every button to the unselected background and text colour so that onClick can
		// then highlight just one.
		int sdk = android.os.Build.VERSION.SDK_INT;

		// While the tabs are locked only the brief analysis button is reset
		if (sdk < 16) {
			// The brief button is reset in both states because it is the only tab that stays
			// clickable while the others are locked.
			briefButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
			if (tabsEnabled) {
				comparativeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
				timeWiseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
				sectionWiseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
				queWiseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
			} else
				return;
		} else {
			briefButton.setBackgroundResource(R.drawable.analysis_option_selected);
			if (tabsEnabled) {
				comparativeButton.setBackgroundResource(R.drawable.analysis_option_selected);
				timeWiseButton.setBackgroundResource(R.drawable.analysis_option_selected);
				sectionWiseButton.setBackgroundResource(R.drawable.analysis_option_selected);
				queWiseButton.setBackgroundResource(R.drawable.analysis_option_selected);
			} else
				return;
		}

		// Reached only when tabsEnabled is true, because the locked branches return early, so
		// disabled buttons keep the grey text set by refreshTabState.
		briefButton.setTextColor(Color.parseColor("#0086c5"));
		queWiseButton.setTextColor(Color.parseColor("#0086c5"));
		timeWiseButton.setTextColor(Color.parseColor("#0086c5"));
		sectionWiseButton.setTextColor(Color.parseColor("#0086c5"));
		comparativeButton.setTextColor(Color.parseColor("#0086c5"));
	}

	/**
	 * Only page selection matters here; the two scroll callbacks are required by the listener
	 * interface and are left empty.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Each page loads its data when it is selected, not when the fragment is created.
		switch (position) {
			case 0:
				briefFragment.retryLoad();
				com.symeVex.android.lspPrep.utils.CommonUtil.logMessage(com.symeVex.android.lspPrep.utils.CommonUtil.LogLevel.ERROR, "briefAnalysisFragment ", "briefAnalysisFragment ");
				break;
			case 1:
				testFragment.loadAttempt();
				com.symeVex.android.lspPrep.utils.CommonUtil.logMessage(com.symeVex.android.lspPrep.utils.CommonUtil.LogLevel.ERROR, "testFrag ", "testFrag ");
				break;
			case 2:
				sectionalFragment.loadSectionalAnalysis();
				com.symeVex.android.lspPrep.utils.CommonUtil.logMessage(com.symeVex.android.lspPrep.utils.CommonUtil.LogLevel.ERROR, "sectionalAnalysisFragment ", "sectionalAnalysisFragment ");
				break;

			case 3:
				timeFragment.loadTimeAnalysis();
				com.symeVex.android.lspPrep.utils.CommonUtil.logMessage(com.symeVex.android.lspPrep.utils.CommonUtil.LogLevel.ERROR, "timeAnalysisFragment ", "timeAnalysisFragment ");
				break;
			// Reachable only when createFragments added the comparative page, since its button is
			// hidden in the same case.
			case 4:
				comparativeFragment.loadFriendsComparison();
				break;
		}

	}

	@Override
	public void onBackPressed() {
		// Sets the shared NetworkStatus flag before the normal back handling finishes the
		// activity.
		NetworkStatus.networkDialogShown = true;
		super.onBackPressed();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.general_analysis);
		// Created before createFragments runs further down, which fills it.
		testArgs = new Bundle();
		com.symeVex.android.lspPrep.utils.CommonUtil.initialize(this);
		database = com.symeVex.android.lspPrep.utils.CommonUtil.getDatabase(this);
		pager = (NonSwipeableViewPager) findViewById(R.id.analysisPager);
		toolbar = (Toolbar) findViewById(R.id.analysis_toolbar);
		LinearLayout generalAnalysisLayout = (LinearLayout) findViewById(R.id.general_analysis_page);
		setSupportActionBar(toolbar);
		// If reading the title or date fails, the error is logged and the activity carries on
		// without them.
		try {
			setTitle(getIntent().getExtras().getString("test_name"));
			toolbar.setSubtitle(getIntent().getExtras().getString("date"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
		toolbar.setSubtitleTextColor(ContextCompat.getColor(this, R.color.title_color));

		Drawable drawable = ContextCompat.getDrawable(this, R.drawable.back_arrow);
		drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(drawable);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		briefButton = (Button) findViewById(R.id.brief_analysis);

		queWiseButton = (Button) findViewById(R.id.que_wise);
		sectionWiseButton = (Button) findViewById(R.id.section_wise);
		timeWiseButton = (Button) findViewById(R.id.time_wise);
		comparativeButton = (Button) findViewById(R.id.comparative_btn);
		// The same "gen" test as in createFragments, so the button is hidden exactly when its page
		// is left out.
		if (getIntent().getExtras().getString("test_id").contains("gen"))
			comparativeButton.setVisibility(View.GONE);
		// Only the button is hidden; the sectional fragment still occupies index 2.
		if (getIntent().getExtras().getBoolean("show_sectional_analysis"))
			sectionWiseButton.setVisibility(View.VISIBLE);
		else
			sectionWiseButton.setVisibility(View.GONE);

		fragments.addAll(createFragments());
		pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(pagerAdapter);
		// With at most five pages, a limit of 5 keeps every page's fragment alive, so switching
		// tabs does not recreate them.
		pager.setOffscreenPageLimit(5);
		final ProgressDialog dialog = new ProgressDialog(this);
		briefButton.setOnClickListener(this);

		queWiseButton.setOnClickListener(this);
		sectionWiseButton.setOnClickListener(this);
		timeWiseButton.setOnClickListener(this);
		comparativeButton.setOnClickListener(this);
		// The listener is added after this call, so the initial selection does not trigger
		// onPageSelected.
		pager.setCurrentItem(0);

		pager.addOnPageChangeListener(this);
		// refreshTabState reads DTflag from this row, so it is only called when at least one row
		// matches this test and user.
		int count = database.countRows("test_info", "test_id= " + sqlLiteral(getIntent().getStringExtra("test_id")) + " AND " + "user_id= " + sqlLiteral(com.symeVex.android.lspPrep.utils.SharedPrefs.getString(this, "user_id")));
		if (count > 0)
			refreshTabState();

	}

	/**
	 * String.valueOf turns null into the text "null" before quoting, and sqlEscapeString wraps the
	 * value in single quotes and doubles any inner quote, so O'Neil becomes 'O''Neil'.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Called from onCreate and from the upload receiver; it re-reads the flag each time, so a flag
	 * changed after an upload unlocks the tabs without restarting the activity.
	 */
	public void refreshTabState() {
		String cond_query = "test_id= " + sqlLiteral(getIntent().getStringExtra("test_id")) + " AND " + "user_id= " + sqlLiteral(com.symeVex.android.lspPrep.utils.SharedPrefs.getString(this, "user_id"));
		String dtFlag = database.queryFirstString("test_info", "DTflag", cond_query);
		// "N" locks every tab except the brief analysis
		if (dtFlag.equalsIgnoreCase("N")) {
			tabsEnabled = false;
			queWiseButton.setEnabled(false);
			comparativeButton.setEnabled(false);
			sectionWiseButton.setEnabled(false);
			timeWiseButton.setEnabled(false);
			// setBackground exists from JELLY_BEAN (API 16), and older devices fall back to
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				comparativeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.analysis_btn_disabled));
				timeWiseButton.setBackground(ContextCompat.getDrawable(this, R.drawable.analysis_btn_disabled));
				sectionWiseButton.setBackground(ContextCompat.getDrawable(this, R.drawable.analysis_btn_disabled));
				queWiseButton.setBackground(ContextCompat.getDrawable(this, R.drawable.analysis_btn_disabled));
			} else {
				comparativeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_btn_disabled));
				timeWiseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_btn_disabled));
				sectionWiseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_btn_disabled));
				queWiseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_btn_disabled));
			}
			comparativeButton.setTextColor(Color.parseColor("#BEBBBA"));
			queWiseButton.setTextColor(Color.parseColor("#BEBBBA"));
			sectionWiseButton.setTextColor(Color.parseColor("#BEBBBA"));
			timeWiseButton.setTextColor(Color.parseColor("#BEBBBA"));
		} else {
			// Any value other than "N", compared without regard to case, unlocks the four tabs and
			// restores their normal background and text colour.
			tabsEnabled = true;
			queWiseButton.setEnabled(true);
			comparativeButton.setEnabled(true);
			sectionWiseButton.setEnabled(true);
			timeWiseButton.setEnabled(true);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				comparativeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
				timeWiseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
				sectionWiseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
				queWiseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
			} else {
				comparativeButton.setBackground(getResources().getDrawable(R.drawable.analysis_option_selected));
				timeWiseButton.setBackground(getResources().getDrawable(R.drawable.analysis_option_selected));
				sectionWiseButton.setBackground(getResources().getDrawable(R.drawable.analysis_option_selected));
				queWiseButton.setBackground(getResources().getDrawable(R.drawable.analysis_option_selected));
			}
			comparativeButton.setTextColor(Color.parseColor("#0086c5"));
			queWiseButton.setTextColor(Color.parseColor("#0086c5"));
			sectionWiseButton.setTextColor(Color.parseColor("#0086c5"));
			timeWiseButton.setTextColor(Color.parseColor("#0086c5"));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The result of super is returned for every item, including the two handled here.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				break;
			case R.id.action_home:
				Intent intent = new Intent(this, B2bDashboard.class);
				// CLEAR_TOP removes activities above an existing dashboard in the task, so going
				// home does not leave this screen on the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered; the catch logs it instead of crashing.
			unregisterReceiver(uploadReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and removed in onPause, so broadcasts are handled only during that
		// part of the lifecycle.
		registerReceiver(uploadReceiver, new IntentFilter("TEST_UPLOADED"));
	}

	/**
	 * Listens for the TEST_UPLOADED broadcast and re-applies the tab lock state from the database
	 * when it arrives.
	 */
	BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			CommonUtil.logMessage(com.symeVex.android.lspPrep.utils.CommonUtil.LogLevel.ERROR, "broadcast received", "received....");
			// The action is checked again even though the filter only matches TEST_UPLOADED.
			if (intent.getAction().equals("TEST_UPLOADED")) {
				refreshTabState();
			}

		}
	};
}
