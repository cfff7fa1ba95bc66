/*
 * Lists Tag labels, one text row per Tag, in a list view. getView reuses a recycled row through
 * the SimpleTextViewHolder stored in its tag, or inflates a new row and looks up its text view
 * once.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.model.Tag;

import java.util.List;

public class SimpleTextAdapter extends BaseAdapter {
    List<Tag> tags;
    LayoutInflater inflater;
    public SimpleTextAdapter(Context ctx, List<Tag> tagss){
        tags = tagss;
        // The inflater is fetched once here and reused for every new row.
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int i) {
        return tags.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View rowView;
        SimpleTextViewHolder holder;
        // A null view means there is no recycled row to reuse, so one is inflated and its holder
        // is kept in the tag.
        if (view == null) {
            rowView = inflater.inflate(R.layout.simple_text, null);
            holder = new SimpleTextAdapter.SimpleTextViewHolder();

            holder.text = (TextView) rowView
                    .findViewById(R.id.text);

            rowView.setTag(holder);
        } else {
            rowView = view;
            holder = (SimpleTextAdapter.SimpleTextViewHolder) view.getTag();
        }
        // Set on every call, so a recycled row never keeps the label of the Tag it showed before.
        holder.text.setText(tags.get(position).getLabel());


        return rowView;
    }
    class SimpleTextViewHolder {
        TextView text;
    }
}
