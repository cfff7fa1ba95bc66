/*
 * Shows one row per NameValue and remembers which row was tapped last. The value, not the name, is
 * the row text. A tap stores the row position in selectedPosition and redraws every row, so that
 * only that row is marked selected. The position is then passed to the listener given to the
 * constructor. Nothing is selected until the first tap, because selectedPosition starts at -1.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.model.NameValue;

import java.util.ArrayList;

/**
 * The main categories of SelectMainCat; a tap marks the row chosen and reports it.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    private Context context;
    private ArrayList<NameValue> categories;
    private OnItemClickListener listener;
    /**
     * Position of the tapped row, or -1 while none has been tapped. No row has position -1, so
     * until the first tap no row is marked.
     */
    private int selectedPosition = -1;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public CategoryAdapter(Context context, ArrayList<NameValue> categories, OnItemClickListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.main_cat_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The row text is the NameValue's value; its name is not shown.
        holder.name.setText(categories.get(position).getValue());
        // The selected state is set on every bind, both true and false, so a recycled view does
        // not keep the mark from the row it showed before.
        holder.name.setSelected(position == selectedPosition);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position is read at tap time rather than using the
                // bind-time position, which can be out of date once rows have moved.
                selectedPosition = holder.getAdapterPosition();
                // Every row is redrawn so that the row selected before loses its mark and the new
                // one gets it in onBindViewHolder.
                notifyDataSetChanged();
                // The listener is called after selectedPosition is updated, so it receives the
                // same position that is now marked.
                listener.onItemClick(v, selectedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.cat_name);
        }
    }
}
