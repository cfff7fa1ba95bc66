/*
 * Feeds a ListView with two row kinds, section headers and clickable word rows, and can bring its
 * item list in step with a new list. updateItems removes items absent from the new list, inserts
 * missing ones, then moves each into place, and every single change refreshes the list. Row clicks
 * reach the OnItemClickListener with the position and the item.
 */
package com.symeVex.android.lspPrep.vocket;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.util.List;

public class VocketRowAdapter extends BaseAdapter {
    OnItemClickListener listener;
    private List<VocketItem> items;
    private Context context;

    public interface OnItemClickListener {
        void onItemClick(View v, int pos, VocketItem item);
    }

    /**
     * The given list is kept by reference, so insert, move and remove also change the caller's
     * list.
     */
    VocketRowAdapter(Context context, List<VocketItem> items, OnItemClickListener listener) {
        this.context=context;
        this.items=items;
        this.listener = listener;
    }

    /**
     * This runs after removeStaleItems, so every earlier new item is already present before index
     * i and the insertion at i stays in range. For example, items [A, C] with new [A, B, C]
     * inserts B at 1.
     */
    private void addMissingItems(List<VocketItem> newItems) {
        final int newSize = newItems.size();
        for (int i = 0; i < newSize; i++) {
            final VocketItem item = newItems.get(i);
            if (!items.contains(item)) {
                insertItem(i, item);
            }
        }
    }

    /**
     * Fills positions from the end backward; a move only disturbs indexes up to its target, so the
     * tail already placed stays put. For example, with items [B, A] and new [A, B], B moves from 0
     * to 1, then A is already at 0.
     */
    private void reorderItems(List<VocketItem> newItems) {
        for (int toPosition = newItems.size() - 1; toPosition >= 0; toPosition--) {
            final VocketItem item = newItems.get(toPosition);
            final int fromPosition = items.indexOf(item);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    private void removeStaleItems(List<VocketItem> newItems) {
        // Walks backward so removing index i does not shift the indexes still to be checked.
        for (int i = items.size() - 1; i >= 0; i--) {
            final VocketItem item = items.get(i);
            if (!newItems.contains(item)) {
                removeItem(i);
            }
        }
    }

    public VocketItem removeItem(int position) {
        final VocketItem item = items.remove(position);
        notifyDataSetChanged();
        return item;
    }

    public void moveItem(int fromPosition, int toPosition) {
        final VocketItem item = items.remove(fromPosition);
        items.add(toPosition, item);
        notifyDataSetChanged();
    }

    public void insertItem(int position, VocketItem item) {
        items.add(position, item);
        notifyDataSetChanged();
    }

    public void updateItems(List<VocketItem> newItems) {
        // Order matters: adding relies on stale items being gone, and reordering relies on both
        // lists holding the same items.
        removeStaleItems(newItems);
        addMissingItems(newItems);
        reorderItems(newItems);
    }

    public void replaceItems(List<VocketItem> rowList) {
        items = rowList;
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "notifyOriginalData", "rowList=" + items.size());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public VocketItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever items move.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Type 1 marks headers and type 0 word rows. Two view types let ListView recycle a
        // convertView only into a row of the same kind, so the two layouts never mix.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isHeader() ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 0) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = (LinearLayout) inflater.inflate(R.layout.vocket_rowitem, parent, false);
            }
            LinearLayout l = (LinearLayout) convertView.findViewById(R.id.row);
            final String str = getItem(position).getTitle();
            TextView textView = (TextView) convertView.findViewById(R.id.textView1);
            textView.setText(str);
            // The listener is set again on every bind because a recycled row may have shown
            // another position; the item is looked up at click time.
            l.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position, getItem(position));
                }
            });

            CommonUtil.applyTypeface(context, textView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        } else {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = (LinearLayout) inflater.inflate(R.layout.vocket_rowsection, parent, false);
            }
            final String str = getItem(position).getTitle();
            TextView textView = (TextView) convertView.findViewById(R.id.textView1);
            textView.setText(str);
            CommonUtil.applyTypeface(context, textView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        }
        return convertView;
    }
}
