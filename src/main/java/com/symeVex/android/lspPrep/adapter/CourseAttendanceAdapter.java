/*
 * Shows each Measurement as a course_attendance_row, with the label as the course name and the
 * value followed by a percent sign. The rows are held by the ArrayAdapter base class, and views
 * passed back in are reused.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.model.Measurement;

import java.util.ArrayList;

/**
 * One row per course of UserAttendance: the course name and its attendance in percent.
 */
public class CourseAttendanceAdapter extends ArrayAdapter<Measurement> {

    public CourseAttendanceAdapter(Context context, ArrayList<Measurement> items) {
        super(context, R.layout.course_attendance_row, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no recycled view; otherwise both texts are
        // simply overwritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.course_attendance_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.course_name)).setText(getItem(position).getLabel());
        ((TextView) convertView.findViewById(R.id.attendance)).setText(getItem(position).getValue() + "%");
        // For a Measurement with label "Physics" and value 85, the row reads "Physics" and "85%".
        return convertView;
    }
}
