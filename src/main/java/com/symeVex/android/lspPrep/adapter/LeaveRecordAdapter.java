/*
 * Fills ListView rows with leave records from a list of PersonName items, showing the batch, the
 * date range, the status text and the month. getView inflates leave_record_row only when no view
 * is given for reuse, keeps its four text views in a LeaveRecordRowHolder stored as the view's
 * tag, and rebinds the holder on every call. The status value picks the month badge drawable and
 * the status text colour.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.model.PersonName;

import java.util.ArrayList;

public class LeaveRecordAdapter extends BaseAdapter {

    ArrayList<PersonName> items;
    LayoutInflater inflater;

    public LeaveRecordAdapter(Context context, ArrayList<PersonName> items) {
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LeaveRecordRowHolder holder;

        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // views are looked up once; reused rows get their holder back from the tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.leave_record_row, parent, false);

            holder = new LeaveRecordRowHolder();

            holder.batchView = (TextView) convertView.findViewById(R.id.batch_name);
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            holder.monthView = (TextView) convertView.findViewById(R.id.monthName);
            holder.statusView = (TextView) convertView.findViewById(R.id.status);

            // Storing the holder on the view lets later calls skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (LeaveRecordRowHolder) convertView.getTag();
        }

        holder.batchView.setText(items.get(position).getBatchName());
        // The range is the from date and the to date joined by " - ".
        holder.dateView.setText(items.get(position).getFromDate() + " - " + items.get(position).getToDate());
        holder.statusView.setText(items.get(position).getStatus());
        holder.monthView.setText(items.get(position).getMonth());

        // Status 0 uses the yellow badge, 1 the green badge and 2 the red badge, each with its own
        // text colour. Any other value sets neither, so a reused row keeps the styling from
        // whichever record it showed before.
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

        return convertView;
    }

    /**
     * Keeps the looked-up text views so that each call binds data without searching the view tree
     * again.
     */
    class LeaveRecordRowHolder {

        TextView dateView;
        TextView batchView;
        TextView monthView;
        TextView statusView;
    }
}
