/*
 * Shows a list of Links entries as tab rows, each labelled with its set name, with one row drawn
 * as selected. The selected index lives in the adapter and changes only through
 * setSelectedPosition. A row click only reports its position to the registered listener, so the
 * highlight moves only when the caller then calls setSelectedPosition. Both setters redraw every
 * row, because a change can affect the old selected row as well as the new one.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.model.Links;

import java.util.List;

public class EbookTabAdapter extends RecyclerView.Adapter<EbookTabAdapter.CategoryViewHolder> {
    private Context context;
    private List<Links> categories;
    private OnCategoryClickListener listener;
    private final LayoutInflater inflater;
    /**
     * Not range-checked: a value outside 0 to size-1 leaves no row highlighted.
     */
    private int selectedPosition; // Keep track of the selected position

    public EbookTabAdapter(Context context, List<Links> categories) {
        this.context = context;
        this.categories = categories;
        // The inflater is fetched once from the context's system service and reused for every row.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedPosition = 0; // Set the default selected position to 0
    }

    @Override
    public EbookTabAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.ebook_tab_list_row, parent, false);
        return new EbookTabAdapter.CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EbookTabAdapter.CategoryViewHolder holder, int position) {
        Log.e("vategoryName", categories.toString());
        Links category = categories.get(position);
        holder.categoryName.setText(category.getSetName());

        Log.e("vategoryName", category.getSetName().toString());
        // The same comparison picks both the shape and the text colour, so with selectedPosition 2
        // only row 2 gets the selected shape and white text. Both are set on every bind because a
        // recycled view keeps the styling of the row it last showed.
        int background = position == selectedPosition ? R.drawable.ebook_tab_list_shape_selected : R.drawable.ebook_tab_list_shape;
        holder.categoryName.setBackground(ContextCompat.getDrawable(context,background));

        int textColor = position == selectedPosition ? R.color.white : R.color.header_color;
        holder.categoryName.setTextColor(ContextCompat.getColor(context, textColor));

    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView categoryName;

        public CategoryViewHolder(View view) {
            super(view);
            ConstraintLayout mRow = view.findViewById(R.id.constraint_layout);
            categoryName = view.findViewById(R.id.ebook_tab);

            // The listener sits on the whole row and reads getAdapterPosition at click time, so it
            // reports the row's current index; with no listener set, the click does nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    public interface OnCategoryClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Keeps the given list by reference and redraws all rows; selectedPosition is left unchanged,
     * so it may now point at a different item.
     */
    public void setCategories(List<Links> categories) {
        this.categories = categories;
        this.notifyDataSetChanged(); // Notify the adapter that data has changed
    }


    /**
     * Redrawing every row is what clears the highlight from the previously selected row.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.notifyDataSetChanged(); // Notify the adapter to update the views
    }
}
