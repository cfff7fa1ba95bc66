/*
 * Shows eVocket entries one per page in a ViewPager. onCreate reads the item list and the starting
 * page from the launching Intent, initViews sets up the toolbar and hint overlay, and setupPager
 * builds one VocketDetailFragment per non-header item. A page's content is fetched only when that
 * page is selected, except the first page, which setupPager loads directly. The hint overlay opens
 * from the info menu item, and once tapped it stays hidden through a saved preference flag.
 */
package com.symeVex.android.lspPrep.vocket;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import java.util.List;

public class VocketDetailPager extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    /**
     * Public so VocketDetailFragment can show or hide the overlay after a successful load.
     */
    public View hintView;
    public TextView swipeHintView;
    private List<VocketItem> vocketList;
    private VocketPagerAdapter pagerAdapter;
    /**
     * Pager index to open first, taken from the Intent extra position. It indexes pages, which
     * skip header items, not vocketList.
     */
    private int startPosition;

    View.OnClickListener hintClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saving the flag keeps the hint hidden on later loads, because VocketDetailFragment
            // checks vocket_detail_hint before showing it.
            SharedPrefs.setBoolean(VocketDetailPager.this, "vocket_detail_hint", true);
            hintView.setVisibility(View.GONE);
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide-in-left and slide-out-right animations apply to the
        // finishing activity.
        overridePendingTransition(android.R. anim.slide_in_left, android. R.anim.slide_out_right);
    }

    private void setupPager(ViewPager pager) {
        pagerAdapter = new VocketPagerAdapter(getSupportFragmentManager());

        // Header items get no page, so when headers are present page i maps to a later list index;
        // the adapter's entries keep the real item for each page.
        for (int i = 0; i < vocketList.size(); i++) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VDP", "isHeader=" + vocketList.get(i).isHeader());
            if (!vocketList.get(i).isHeader()) {
                pagerAdapter.addPage(new VocketDetailFragment(), i, vocketList.get(i));
            } else {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VDP", "else header" + i);
            }
        }

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VDP", "vocketList size" + pagerAdapter.getEntryCount());

        pager.setAdapter(pagerAdapter);

        // With no non-header item there are no pages, and nothing is loaded.
        if (pagerAdapter.getCount() > 0) {
            if (startPosition == 0) {
                // Selecting page 0 while the pager already sits on page 0 is not a change, so
                // onPageSelected would not fire; the first page is loaded here instead.
                VocketDetailFragment fragment = (VocketDetailFragment) pagerAdapter.getItem(0);
                fragment.loadDetail(VocketDetailPager.this, pagerAdapter.getEntry(0).getItem());
            }
            viewPager.setCurrentItem(startPosition);
        }
    }

    private void initViews() {
        // Retrieve toolbar from its layout id
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Attach toolbar to the existing layout
        setSupportActionBar(toolbar);

        // Enable home navigation
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //Set toolbar title text color
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        // Tint the back arrow and use it on the action bar
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // Setup initial toolbar title
        String toolbarTitle = "eVocket";
        toolbar.setTitle(toolbarTitle);
        setTitle(toolbarTitle);

        viewPager = (ViewPager) findViewById(R.id.vpVocket);
        hintView = findViewById(R.id.vocket_detail_hint);
        swipeHintView = (TextView) findViewById(R.id.tvSwipeHint);
        hintView.setOnClickListener(hintClickListener);
        viewPager.addOnPageChangeListener(this);

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VDP", "vocketList size" + vocketList.size());

        setupPager(viewPager);

        CommonUtil.applyTypeface(VocketDetailPager.this, swipeHintView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "onPageScrollStateChanged", "state=" + state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "onPageScrolled", "position=" + position);
    }

    @Override
    public void onPageSelected(int position) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "onPageSelected", "position=" + position);
        // Each selection starts a fresh load for that page's fragment. It uses the item stored
        // with the pager entry rather than vocketList, whose indexes include headers.
        if (vocketList.size() != 0) {
            VocketDetailFragment fragment = (VocketDetailFragment) pagerAdapter.getItem(position);
            fragment.loadDetail(VocketDetailPager.this, pagerAdapter.getEntry(position).getItem());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vocket_detail_pager);

        startPosition = getIntent().getIntExtra("position", 0);
        // The data extra is required: when it is missing, vocketList is null and the size call
        // below throws.
        vocketList = getIntent().getParcelableArrayListExtra("data");

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "VocketDetailPager", "position=" + startPosition + " vocketList=" + vocketList.size());

        // initViews runs only after both extras are read, because setupPager needs vocketList and
        // startPosition.
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.evocket_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.evocket_info:
                CommonUtil.hideKeyboard(VocketDetailPager.this);
                // Shows the hint overlay again even after it was dismissed; tapping it saves the
                // flag again and hides it.
                hintView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
