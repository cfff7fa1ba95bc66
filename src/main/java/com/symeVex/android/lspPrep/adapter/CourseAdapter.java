/*
 * Lists ReportHeader items by course name and reports taps to an optional OnCourseClickListener.
 * The click handler is attached once, in each holder's constructor, and reads the listener field
 * at tap time. So a listener set after rows exist still takes effect, and taps made before any
 * listener is set are ignored. The row position passed on is the holder's current adapter
 * position.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.model.ReportHeader;

import java.util.List;

/**
 * The assigned courses, one name per row; a tap goes to the listener with the row position.
 */
public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {

    private final Context context;
    private final List<ReportHeader> courses;
    /**
     * Not final and may stay null. It can be replaced at any time through
     * setOnCourseClickListener.
     */
    private OnCourseClickListener listener;

    public CourseAdapter(Context context, List<ReportHeader> courses) {
        this.context = context;
        this.courses = courses;
    }

    public void setOnCourseClickListener(OnCourseClickListener listener) {
        this.listener = listener;
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CourseViewHolder(LayoutInflater.from(context).inflate(R.layout.course_row, parent, false));
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position) {
        // Only the course name of each ReportHeader is shown.
        holder.nameView.setText(courses.get(position).getCourseName());
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    public interface OnCourseClickListener {
        void onItemClick(View view, int position);
    }

    class CourseViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        CourseViewHolder(View row) {
            super(row);
            nameView = row.findViewById(R.id.course_name);
            // The handler is set on the whole row, once per holder, so binding does not have to
            // reattach it. It looks the listener up only when tapped.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips the call while no listener is set, for example before
                    // setOnCourseClickListener has run.
                    if (listener != null) {
                        // getAdapterPosition gives the row's position at tap time. It may differ
                        // from the position the holder was last bound at.
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
