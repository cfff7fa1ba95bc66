/*
 * Binds TopicItem names into category_topic_row rows, coloring the one at selectedIndex white and
 * the rest with the unselected color. Clicks go out through OnTopicClickListener. A click alone
 * changes nothing here; the owner must call setSelectedIndex to move the highlight.
 */
package com.symeVex.android.lspPrep.new_category_design.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.new_category_design.model.TopicItem;

import java.util.List;

/**
 * Horizontal row of sub-category chips; the selected one is drawn in white.
 */
public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {

    private List<TopicItem> items;
    private final Context context;
    private OnTopicClickListener listener;
    /**
     * Defaults to 0, so the first chip is highlighted until another index is set. An index past
     * the end highlights none.
     */
    private int selectedIndex;

    public TopicAdapter(Context context, List<TopicItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopicViewHolder(LayoutInflater.from(context).inflate(R.layout.category_topic_row, parent, false));
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        holder.nameView.setText(items.get(position).getSubCatName());
        // The color is set on every bind because rows are recycled; a reused row would otherwise
        // keep the white of an earlier selected chip.
        holder.nameView.setTextColor(ContextCompat.getColor(context, position == selectedIndex ? R.color.white : R.color.sub_cat_unselected));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<TopicItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setClickListener(OnTopicClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int position) {
        selectedIndex = position;
        // Redraws every row so that both the old and the new selection change color.
        notifyDataSetChanged();
    }

    public interface OnTopicClickListener {
        void onItemClick(View view, int position);
    }

    class TopicViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        TopicViewHolder(View row) {
            super(row);
            nameView = row.findViewById(R.id.tv_topic);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before a listener is set are dropped, and the position may be -1
                    // while the layout is changing.
                    if (listener != null) {
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
