/*
 * Gives category screens a fixed setup order: onCreate sets the layout from getLayoutResId, then
 * calls initContent with the saved state, then setUpViews, so both run after the views exist.
 */
package com.symeVex.android.lspPrep.new_category_design;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class CategoryBaseActivity extends AppCompatActivity {

    protected abstract int getLayoutResId();
    protected abstract void initContent(Bundle savedInstanceState);
    protected abstract void setUpViews();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        initContent(savedInstanceState);
        setUpViews();
    }

}
