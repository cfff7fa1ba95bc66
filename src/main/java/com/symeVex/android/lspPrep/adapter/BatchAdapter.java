package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter of batch names, filled one name at a time by FacultyActivity.
 */
public class BatchAdapter extends ArrayAdapter<String> {

    public BatchAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public void addItem(String name) {
        add(name);
    }
}
