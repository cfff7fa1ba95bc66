/*
 * Shows a topic's tests, PDFs and videos as swipeable tabs. onCreate reads the counts and the
 * starting type from the launching intent. setupViewPager adds one fragment to TabPagerAdapter for
 * each count above zero, in the order tests, PDF, videos, and picks the start page. The TabLayout
 * is then bound to the pager, and styleTabs swaps each tab for a custom icon-and-title view. A
 * page-change listener calls the shown fragment's load method, and the tabSyncPending flag makes
 * the first scroll callback load the start page.
 */
package com.symeVex.android.lspPrep.new_category_design;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.TCYClassrooms;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.new_category_design.fragments.PdfListFragment;
import com.symeVex.android.lspPrep.new_category_design.fragments.TestListFragment;
import com.symeVex.android.lspPrep.new_category_design.fragments.VideoListFragment;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class CategoryTestTab extends AppCompatActivity {

    private int selectedType;
    /**
     * These counts come from the intent extras, which default to 0, so a missing extra hides that
     * tab; a tab is created only for a count above zero.
     */
    private int totalTests;
    private int totalPdfs;
    private int totalVideos;
    private TabLayout tabLayout;
    /**
     * Set true in setupViewPager and cleared on the first onPageScrolled, after that callback has
     * loaded the start page once.
     */
    private boolean tabSyncPending;

    public CategoryTestTab() {
    }

    /**
     * Labels are matched ignoring case, so the adapter title PDF matches Pdf. An unmatched label
     * keeps the layout's icon text but still gets the category font.
     */
    private void styleTabIcon(TextView iconView, String label) {
        if (label.equalsIgnoreCase("Tests")) {
            iconView.setText(getResources().getString(R.string.category_test_icon));
        } else if (label.equalsIgnoreCase("Pdf")) {
            iconView.setText(getResources().getString(R.string.category_pdf_icon));
        } else if (label.equalsIgnoreCase("Videos")) {
            iconView.setText(getResources().getString(R.string.category_video_icon));
        }
        CommonUtil.applyTypeface(this, iconView, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.CATEGORY_FONT, Typeface.NORMAL);
    }

    /**
     * Example: totalTests 0, totalPdfs 4, totalVideos 2 gives the tabs PDF and Videos, so type 2
     * opens position 0 and type 3 opens position 1.
     */
    private void setupViewPager(final ViewPager viewPager) {
        tabSyncPending = true;
        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "CTT",
                "t=" + totalTests + " p=" + totalPdfs + " v=" + totalVideos);

        int tabCount = 0;
        if (totalTests > 0) {
            TestListFragment testListFragment = new TestListFragment();
            // Each list fragment gets the activity's full intent extras as its arguments.
            testListFragment.setArguments(getIntent().getExtras());
            adapter.addFragment(testListFragment, "Tests");
            tabCount++;
        }

        if (totalPdfs > 0) {
            PdfListFragment pdfListFragment = new PdfListFragment();
            pdfListFragment.setArguments(getIntent().getExtras());
            adapter.addFragment(pdfListFragment, "PDF");
            tabCount++;
        }

        if (totalVideos > 0) {
            VideoListFragment videoListFragment = new VideoListFragment();
            videoListFragment.setArguments(getIntent().getExtras());
            adapter.addFragment(videoListFragment, "Videos");
            tabCount++;
        }

        viewPager.setAdapter(adapter);
        // Keeps up to tabCount pages on each side of the current one, so with at most three tabs
        // no page is destroyed while swiping.
        viewPager.setOffscreenPageLimit(tabCount);
        // Type 3 opens the videos tab, always the last one; type 2 opens the PDF tab, which
        // follows the tests tab only when that tab exists.
        if (selectedType == 3) {
            viewPager.setCurrentItem(tabCount - 1);
        } else if (selectedType == 2) {
            viewPager.setCurrentItem(totalTests > 0 ? 1 : 0);
        } else {
            viewPager.setCurrentItem(0);
        }

        // The listener is added after setCurrentItem, so selecting the start page never reaches
        // onPageSelected; tabSyncPending covers that page instead.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // The first scroll callback loads the page that is shown initially
                if (tabSyncPending) {
                    onPageSelected(viewPager.getCurrentItem());
                    tabSyncPending = false;
                }
            }

            @Override
            public void onPageSelected(int i) {
                // FragmentPagerAdapter's instantiateItem returns the fragment the fragment manager
                // already holds for this position, or adds it, so the load call reaches the page
                // the pager shows.
                Object page = adapter.instantiateItem(viewPager, i);
                if (page instanceof TestListFragment) {
                    ((TestListFragment) page).loadTestList();
                } else if (page instanceof PdfListFragment) {
                    ((PdfListFragment) page).loadPdfList();
                } else if (page instanceof VideoListFragment) {
                    ((VideoListFragment) page).loadVideoList();
                }
            }
        });

    }

    /**
     * Must run after setupWithViewPager, because the tabs it styles are created from the adapter's
     * page titles.
     */
    private void styleTabs() {
        for (int index = 0; index < tabLayout.getTabCount(); index++) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            // This local shadows the tabLayout field. this.tabLayout is the parent passed to
            // inflate, with attachToRoot false, so the row is not attached to it.
            ConstraintLayout tabLayout = (ConstraintLayout) LayoutInflater.from(this)
                    .inflate(R.layout.category_custom_tab, this.tabLayout, false);
            TextView iconView = tabLayout.findViewById(R.id.tab_ic);
            TextView titleView = tabLayout.findViewById(R.id.tab_title);
            // A trailing space is added to the title and removed again by trim, so the label used
            // for the icon lookup equals the page title.
            titleView.setText(tab.getText() + " ");
            tab.setCustomView(tabLayout);
            String label = titleView.getText().toString().trim();
            styleTabIcon(iconView, label);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the activity finishes and replaces the default exit animation with a slide to
        // the bottom.
        overridePendingTransition(R.anim.stay_short, R.anim.slide_bottom_short);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_test_tab);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));

        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.white),
                PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        String categoryId = getIntent().getStringExtra("category_id");
        String categoryName = getIntent().getStringExtra("category_name");
        String topicName = getIntent().getStringExtra("topic_name");
        int examLevelId = getIntent().getIntExtra("exam_level_id", 0);
        String subCatId = getIntent().getStringExtra("sub_cat_id");
        int topicId = getIntent().getIntExtra("topic_id", 0);
        // setupViewPager reads these four fields, so they must be set before it runs.
        selectedType = getIntent().getIntExtra("type", 0);
        totalTests = getIntent().getIntExtra("total_test", 0);
        totalPdfs = getIntent().getIntExtra("total_pdf", 0);
        totalVideos = getIntent().getIntExtra("total_video", 0);

        setTitle(topicName);
        ViewPager viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);


        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        int tabCount = tabLayout.getTabCount();
        // With zero or one page there is nothing to switch between, so the tab strip is hidden;
        // styleTabs still styles a single tab.
        if (tabCount == 0 || tabCount == 1) {
            tabLayout.setVisibility(View.GONE);
        }
        styleTabs();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventConsumed = false;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The toolbar up arrow behaves like the back key, including the slide-down
                // transition.
                onBackPressed();
                eventConsumed = true;
                break;
        }
        return eventConsumed || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetworkChecker.getInstance(CategoryTestTab.this).isNetworkAvailable();
        TCYClassrooms.getInstance().logItemEvent("CategoryTestTab");
    }

    class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * fragments and titles are parallel lists that addFragment keeps the same length; a page's
         * position is the order in which it was added.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

}
