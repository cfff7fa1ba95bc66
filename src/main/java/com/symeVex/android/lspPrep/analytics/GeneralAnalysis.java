/*
 * Shows the analysis of one taken test as up to five pages in a non-swipeable pager, switched by a
 * row of buttons instead of swiping. onCreate reads the intent extras, hides buttons as needed,
 * builds the page fragments through buildFragments and attaches them with
 * FragmentListPagerAdapter. A button click restyles the buttons through updateTabStyles and moves
 * the pager; the resulting onPageSelected call then tells the fragment at that position to load
 * its data. The button-to-page indexes in onClick and onPageSelected must match the order in which
 * buildFragments adds fragments.
 */
package com.symeVex.android.lspPrep.analytics;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class GeneralAnalysis extends AppCompatActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {
    public static String tabTitle = "";
    /**
     * Public and static, so it refers to the pager of the most recently created instance of this
     * activity until that instance is destroyed.
     */
    public static NonSwipeableViewPager pager;
    FragmentListPagerAdapter pagerAdapter;
    Button briefButton, queWiseButton, sectionWiseButton, timeWiseButton, comparativeButton;
    Toolbar toolbar;
    /**
     * Filled once in onCreate; its order fixes page positions: 0 brief, 1 test, 2 sectional, 3
     * time, 4 comparative.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    Bundle testArgs;
    SectionalAnalysisFragment sectionalFragment;
    FriendsComparisonFragment comparativeFragment;
    BriefAnalysisFragment briefFragment;
    TimeAnalysisFragment timeFragment;
    TestAnalysisFragment testFragment;
    /**
     * Set to true here; when false, updateTabStyles resets only the brief button and leaves the
     * others untouched.
     */
    boolean showAllButtons = true;

    /**
     * Expects the intent to carry extras with a test_id string, since that value is read with
     * contains below. Every fragment gets test_id and ttakenId; the brief, sectional, time and
     * comparative fragments share the single Bundle b.
     */
    private List<Fragment> buildFragments() {
        List<Fragment> fragList = new ArrayList<Fragment>();
        briefFragment = new BriefAnalysisFragment();
        Bundle b = new Bundle();
        b.putString("test_id", getIntent().getStringExtra("test_id"));
        b.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
        b.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
        b.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
        b.putInt("isMock", getIntent().getExtras().getInt("isMock"));
        briefFragment.setArguments(b);

        // The test fragment gets its own Bundle because it needs extra keys: language, test mode
        // fixed at 1, boolFlag false and the no_entry_in_database flag.
        testArgs = new Bundle();
        testFragment = new TestAnalysisFragment();
        testArgs.putString("test_id", getIntent().getStringExtra("test_id"));
        testArgs.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
        testArgs.putInt("lang", getIntent().getExtras().getInt("lang"));
        testArgs.putBoolean("languageFlag", getIntent().getExtras().getBoolean("languageFlag"));
        testArgs.putInt("test_mode", 1);
        testArgs.putBoolean("boolFlag", false);
        testArgs.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
        testArgs.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
        testArgs.putInt("isMock", getIntent().getExtras().getInt("isMock"));
        testArgs.putBoolean("no_entry_in_database", getIntent().getExtras().getBoolean("no_entry_in_database"));
        testFragment.setArguments(testArgs);

        sectionalFragment = new SectionalAnalysisFragment();
        sectionalFragment.setArguments(b);

        timeFragment = new TimeAnalysisFragment();
        timeFragment.setArguments(b);

        comparativeFragment = new FriendsComparisonFragment();
        comparativeFragment.setArguments(b);

        // The sectional fragment is always added, even when its button is hidden, so positions 0
        // to 3 never shift and the fixed indexes in onClick stay correct.
        fragList.add(briefFragment);
        fragList.add(testFragment);
        fragList.add(sectionalFragment);
        fragList.add(timeFragment);
        //Hide comparative tab for General Test
        if (!getIntent().getExtras().getString("test_id").contains("gen")) {
            // Only here does position 4 exist. For a test_id such as "gen12" the list has four
            // pages and the comparative button is also hidden in onCreate.
            fragList.add(comparativeFragment);
        }
        return fragList;
    }

    /**
     * Resets the buttons to the unselected look before onClick highlights one. Levels below 16 use
     * setBackgroundDrawable because setBackgroundResource is taken from API 16 onward.
     */
    @SuppressLint("NewApi")
    private void updateTabStyles() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            briefButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
            // Returning here also skips the text colour reset below, so the brief button keeps
            // whatever text colour it had.
            if (showAllButtons == false) return;
            comparativeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
            timeWiseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
            sectionWiseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
            queWiseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
        } else {
            briefButton.setBackgroundResource(R.drawable.analysis_option_selected);
            if (showAllButtons == false) return;
            comparativeButton.setBackgroundResource(R.drawable.analysis_option_selected);
            timeWiseButton.setBackgroundResource(R.drawable.analysis_option_selected);
            sectionWiseButton.setBackgroundResource(R.drawable.analysis_option_selected);
            queWiseButton.setBackgroundResource(R.drawable.analysis_option_selected);
        }
        // Blue text is the unselected state; onClick switches only the chosen button to white.
        briefButton.setTextColor(Color.parseColor("#0086c5"));
        queWiseButton.setTextColor(Color.parseColor("#0086c5"));
        timeWiseButton.setTextColor(Color.parseColor("#0086c5"));
        sectionWiseButton.setTextColor(Color.parseColor("#0086c5"));
        comparativeButton.setTextColor(Color.parseColor("#0086c5"));

    }

    /**
     * Each case first resets all buttons, then highlights the clicked one; reversing that order
     * would let the reset wipe out the highlight. setCurrentItem then lets the pager's
     * onPageSelected callback load the page's data when the page changes.
     */
    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        int sdk = Build.VERSION.SDK_INT;
        switch (v.getId()) {
            case R.id.brief_analysis:
                updateTabStyles();
                if (sdk < 16) {
                    briefButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_selected_btn_states));
                } else {
                    briefButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
                }
                briefButton.setTextColor(Color.WHITE);
                pager.setCurrentItem(0);
                break;

            case R.id.que_wise:
                updateTabStyles();
                if (sdk < 16) {
                    queWiseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_selected_btn_states));
                } else {
                    queWiseButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
                }
                queWiseButton.setTextColor(Color.WHITE);
                pager.setCurrentItem(1);
                break;
            case R.id.section_wise:
                updateTabStyles();
                if (sdk < 16) {
                    sectionWiseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_selected_btn_states));
                } else {
                    sectionWiseButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
                }
                sectionWiseButton.setTextColor(Color.WHITE);
                pager.setCurrentItem(2);
                break;
            case R.id.time_wise:
                updateTabStyles();
                if (sdk < 16) {
                    timeWiseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_selected_btn_states));
                } else {
                    timeWiseButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
                }
                timeWiseButton.setTextColor(Color.WHITE);
                pager.setCurrentItem(3);
                break;
            case R.id.comparative_btn:
                updateTabStyles();
                if (sdk < 16) {
                    comparativeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pack_selected_btn_states));
                } else {
                    comparativeButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
                }
                comparativeButton.setTextColor(Color.WHITE);
                // Reachable only when the comparative button is visible, which matches the case
                // where buildFragments added a fifth page.
                pager.setCurrentItem(4);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_analysis);
        // Called before any fragment is built, so the shared storage path and database set up by
        // CommonUtil exist when pages start loading.
        CommonUtil.getExternalFilesDirPath(this);
        CommonUtil.getDatabase(this);

        pager = (NonSwipeableViewPager) findViewById(R.id.analysisPager);
        toolbar = findViewById(R.id.analysis_toolbar);
        LinearLayout mainLayout = findViewById(R.id.general_analysis_page);
        setSupportActionBar(toolbar);

        // Title and date come from extras; if the extras are absent the exception is printed and
        // the toolbar keeps its default title.
        try {
            setTitle(getIntent().getExtras().getString("test_name"));
            toolbar.setSubtitle(getIntent().getExtras().getString("date"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        toolbar.setSubtitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        // The back arrow is tinted white with SRC_ATOP, keeping its shape but replacing its
        // colour.
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        briefButton = (Button) findViewById(R.id.brief_analysis);
        queWiseButton = (Button) findViewById(R.id.que_wise);
        sectionWiseButton = (Button) findViewById(R.id.section_wise);
        timeWiseButton = (Button) findViewById(R.id.time_wise);
        comparativeButton = (Button) findViewById(R.id.comparative_btn);

        //hide comparative button for General Test
        if (getIntent().getExtras().getString("test_id").contains("gen")) {
            comparativeButton.setVisibility(View.GONE);
        }

        //show / hide sectional analysis
        if (getIntent().getExtras().getBoolean("show_sectional_analysis")) {
            sectionWiseButton.setVisibility(View.VISIBLE);
        } else {
            sectionWiseButton.setVisibility(View.GONE);
        }

        fragments.addAll(buildFragments());
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);
        // A limit of 5 keeps every page alive, so the fragment fields stay attached and their load
        // methods can be called from onPageSelected.
        pager.setOffscreenPageLimit(5);

        ProgressDialog progressDialog = new ProgressDialog(this);

        briefButton.setOnClickListener(this);
        queWiseButton.setOnClickListener(this);
        sectionWiseButton.setOnClickListener(this);
        timeWiseButton.setOnClickListener(this);
        comparativeButton.setOnClickListener(this);
        // The listener is registered after this call, so selecting page 0 here does not trigger
        // onPageSelected; the brief page is not asked to load through that path at startup.
        pager.setCurrentItem(0);
        pager.addOnPageChangeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Loads data lazily per page; each case calls the load method of the fragment at that list
     * position. Position 4 occurs only when the comparative fragment was added.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                briefFragment.retryLoad();
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "briefAnalysisFragment ", "briefAnalysisFragment ");
                break;

            case 1:
                testFragment.loadAttempt();
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "testFrag ", "testFrag ");
                break;

            case 2:
                sectionalFragment.loadSectionalAnalysis();
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "sectionalAnalysisFragment ", "sectionalAnalysisFragment ");
                break;

            case 3:
                timeFragment.loadTimeAnalysis();
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "timeAnalysisFragment ", "timeAnalysisFragment ");
                break;

            case 4:
                comparativeFragment.loadFriendsComparison();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The up arrow goes back one screen, while action_home jumps to the dashboard. Both use a
     * slide-left transition, and the item is then passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                //When home icon is pressed, go back to the dashboard, clearing the activities above it,
                //and start it with a slide animation
                Intent intent = new Intent(this, B2bDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * These lifecycle overrides only delegate to the superclass and add no behaviour.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (pager == findViewById(R.id.analysisPager)) {
            pager = null;
        }
        super.onDestroy();
    }
}
