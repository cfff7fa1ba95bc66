/*
 * Shows a list of Headline items as rows of two text fields, placing each item's title in the
 * month label and its summary in the percentile label. The RecyclerView calls onCreateViewHolder
 * to inflate a row and look up both labels once, then calls onBindViewHolder for each position to
 * fill them from the list.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.model.Headline;

import java.util.List;

public class MonthlyAttendanceAdapter extends RecyclerView.Adapter<MonthlyAttendanceAdapter.MonthlyAttendanceViewHolder> {

    /**
     * Held by reference and never copied, so changes made to the caller's list show up on the next
     * bind; getItemCount reads its size.
     */
    List<Headline> items;
    LayoutInflater inflater;
public MonthlyAttendanceAdapter(Context ATD, List<Headline> students){
    items = students;
    inflater = (LayoutInflater) ATD.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

}
    @Override
    public void onBindViewHolder(MonthlyAttendanceViewHolder holder, int i) {
        int pos = i;
        holder.monthName.setText(items.get(pos).getTitle());
        holder.percentile.setText(items.get(pos).getSummary());

    }

    @Override
    public MonthlyAttendanceViewHolder onCreateViewHolder(ViewGroup group, int position) {

        // Passing false lets the parent supply the layout params without attaching the row; the
        // RecyclerView attaches it itself.
        View itemView = inflater.inflate(R.layout.view_monthly_attendance_list_row, group, false);
        MonthlyAttendanceViewHolder slh = new MonthlyAttendanceViewHolder(itemView);

        return slh;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so an id follows the slot, not the Headline in it.
        return arg0;
    }

    /**
     * Looks up both labels once per inflated row so that binding does no findViewById calls.
     */
    class MonthlyAttendanceViewHolder extends RecyclerView.ViewHolder
    {

        TextView percentile, monthName;

        public MonthlyAttendanceViewHolder(View itemView) {
            super(itemView);

            monthName = (TextView) itemView.findViewById(R.id.month_name);
            percentile = (TextView) itemView.findViewById(R.id.percentile);

        }
    }
}
