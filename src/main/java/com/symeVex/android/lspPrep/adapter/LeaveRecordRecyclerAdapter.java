/*
 * Shows the same leave records as the ListView adapter, but in a RecyclerView that uses the same
 * leave_record_row layout. onCreateViewHolder inflates a row and the holder looks up its four text
 * views once. onBindViewHolder then writes the batch, the "from - to" date range, the status and
 * the month, and picks the month badge and status colour from the record's status value.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.model.PersonName;

import java.util.List;

public class LeaveRecordRecyclerAdapter extends RecyclerView.Adapter<LeaveRecordRecyclerAdapter.LeaveRecordViewHolder> {

    LayoutInflater inflater;
    List<PersonName> items;

    public LeaveRecordRecyclerAdapter(Context context, List<PersonName> items) {
        // The inflater is created once here and reused for every row that onCreateViewHolder
        // makes.
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public void onBindViewHolder(LeaveRecordViewHolder holder, int position) {

        // The date range is the from date and the to date joined by " - ".
        String dateList = items.get(position).getFromDate() + " - " + items.get(position).getToDate();
        String status = items.get(position).getStatus();
        String batch = items.get(position).getBatchName();

        holder.dateView.setText(dateList);
        holder.statusView.setText(status);
        holder.monthView.setText(items.get(position).getMonth());
        holder.batchView.setText(batch);

        // Status 0 selects the yellow badge, 1 the green badge and 2 the red badge, each with its
        // own status text colour. Other values change neither, so a recycled holder keeps its
        // earlier styling.
        if (items.get(position).getStatusValue() == 0) {
            holder.monthView.setBackgroundResource(R.drawable.yellow_state);
            holder.statusView.setTextColor(Color.parseColor("#FFA000"));
        } else if (items.get(position).getStatusValue() == 1) {
            holder.monthView.setBackgroundResource(R.drawable.green_state);
            holder.statusView.setTextColor(Color.parseColor("#2E7D32"));
        } else if (items.get(position).getStatusValue() == 2) {
            holder.monthView.setBackgroundResource(R.drawable.red_state);
            holder.statusView.setTextColor(Color.parseColor("#C62828"));
        }
    }

    @Override
    public LeaveRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row is inflated with its parent for layout parameters but not attached, since
        // RecyclerView adds it itself.
        View view = inflater.inflate(R.layout.leave_record_row, parent, false);
        return new LeaveRecordViewHolder(view);
    }

    /**
     * The views are looked up once per holder, so binding only sets text and styling.
     */
    class LeaveRecordViewHolder extends RecyclerView.ViewHolder {

        TextView dateView;
        TextView statusView;
        TextView monthView;
        TextView batchView;

        public LeaveRecordViewHolder(View view) {

            super(view);

            dateView = (TextView) view.findViewById(R.id.date);
            statusView = (TextView) view.findViewById(R.id.status);
            batchView = (TextView) view.findViewById(R.id.batch_name);
            monthView = (TextView) view.findViewById(R.id.monthName);
        }
    }

    @Override
    public int getItemCount() {
        // The count reads the list this adapter was given, so changes to that list show up once
        // the adapter is notified.
        return items.size();
    }
}
