/*
 * Hosts a test in a single TestPlatformFragment placed in test_container under the tag "TestView",
 * and passes the launching intent's extras to it as arguments. When the activity is recreated, the
 * fragment manager's restored fragment is found by that tag and kept, so a second copy is not
 * added. Back presses open the fragment's exit dialog instead of closing the activity directly.
 */
package com.symeVex.android.lspPrep.testplatform;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.utils.CommonUtil;

public class TestPlatform extends AppCompatActivity {
    Toolbar toolbar;
    TestPlatformFragment fragment;
    int backMode = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_platform);
        toolbar = findViewById(R.id.test_actionbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        CommonUtil.logIntentExtras(getIntent().getExtras());
        // Without this lookup, the replace below would swap the restored fragment for a new one
        // built only from the intent extras, and its saved state would be lost.
        if (savedInstanceState != null) {
            fragment = (TestPlatformFragment) getSupportFragmentManager().findFragmentByTag("TestView");
            if (fragment != null)
                return;
        }
        fragment = new TestPlatformFragment();
        fragment.setArguments(getIntent().getExtras());
        FrameLayout container = findViewById(R.id.test_container);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.test_container, fragment, "TestView");
        transaction.commit();

    }

    @Override
    public void onBackPressed(){
        // When backMode is anything other than 1, a back press does nothing.
        if (backMode == 1){
            if (fragment != null)
                fragment.showExitDialog();
            else
                super.onBackPressed();
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void reset() {
    }
}
