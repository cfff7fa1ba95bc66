/*
 * Supplies a list view with one row per Credentials entry, showing each entry's test name. getView
 * inflates the delete_tests layout only when no recycled view is passed in, keeps the found
 * TextView in a holder stored as the view's tag, and on reuse reads the holder back from the tag
 * before setting the text.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.model.Credentials;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.util.ArrayList;

public class DeleteTestsAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so getCount and getView read the caller's list directly.
     */
    ArrayList<Credentials> items;
    private LayoutInflater inflater;

    public DeleteTestsAdapter(Context context, ArrayList<Credentials> list) {
        this.items = list;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        CommonUtil.getDatabase(context);

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DeleteTestsViewHolder holder;
        // The holder must be stored as the tag in this branch, because the else branch casts
        // getTag() to DeleteTestsViewHolder for every reused view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.delete_tests, parent, false);
            holder = new DeleteTestsViewHolder();


            holder.nameText = (TextView) convertView.findViewById(R.id.testname);

            ImageView removeTestsImage = (ImageView) convertView.findViewById(R.id.remove_tests);
            convertView.setTag(holder);
        } else {
            holder = (DeleteTestsViewHolder) convertView.getTag();
        }
        // The entry is read on every call, including reuse, so a recycled row always shows the
        // name for its new position.
        Credentials entry = items.get(position);

        holder.nameText.setText((entry.getTestName()));




        return convertView;

    }


    public class DeleteTestsViewHolder {
        TextView nameText;

  }
}
