/*
 * Shows Product notifications in notification_row views. The title is bold while readStatus is "0"
 * and normal otherwise. markRead sets readStatus to "1" on every item with the given notification
 * id and then redraws the list, which removes the bold from those titles.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.model.Product;

/**
 * Notification rows: title, message and the "dd\nMMM" date; unread rows (readStatus "0") in bold.
 */
public class NotificationAdapter extends ArrayAdapter<Product> {

    public NotificationAdapter(Context context) {
        super(context, R.layout.notification_row);
    }

    public void markRead(String notificationId) {
        for (int i = 0; i < getCount(); i++) {
            // Called on notificationId, so the id passed in must not be null. Items with a null id
            // simply never match.
            if (notificationId.equals(getItem(i).getNotificationId())) {
                // The loop does not stop at the first match; every item with this id is marked
                // "1".
                getItem(i).setReadStatus("1");
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.notification_row, parent, false);
        Product product = getItem(position);
        TextView title = (TextView) row.findViewById(R.id.title);
        title.setText(product.getTitle());
        // The typeface is set in both cases so a recycled row that was bold does not stay bold.
        // Only the exact string "0" counts as unread; null or any other value shows as normal.
        title.setTypeface(null, "0".equals(product.getReadStatus()) ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) row.findViewById(R.id.message)).setText(product.getMessage());
        ((TextView) row.findViewById(R.id.date)).setText(product.getDisplayDate());
        return row;
    }
}
