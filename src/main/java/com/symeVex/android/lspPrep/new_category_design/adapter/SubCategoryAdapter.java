/*
 * Shows sub-categories as rows with a rotating icon and a title, marking one row as selected.
 * onBindViewHolder styles each row by comparing its position with selectedIndex. selectedIndex
 * starts at 0 and changes only through setSelectedIndex, which redraws every row. Row taps go
 * straight to the listener; the adapter never changes the selection itself, so the caller decides
 * whether to call setSelectedIndex.
 */
package com.symeVex.android.lspPrep.new_category_design.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.new_category_design.model.SectionInfo;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.util.List;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.SubCategoryViewHolder> {

    private final List<SectionInfo> items;
    private final Context context;
    SubCategoryClickListener listener;
    /**
     * Position of the highlighted row. It has no bounds check, so a value outside the list
     * highlights no row.
     */
    private int selectedIndex;
    /**
     * Three icon string resources that getIconRes uses in turn.
     */
    private int[] icons = {R.string.category_one_icon, R.string.category_two_icon, R.string.category_three_icon};
    private LayoutInflater inflater;

    public SubCategoryAdapter(Context context, List<SectionInfo> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedIndex = 0;
    }


    /**
     * Cycles through the icons by position modulo 3: positions 0, 3 and 6 get the first, 1, 4 and
     * 7 the second, and 2, 5 and 8 the third.
     */
    private int getIconRes(int position) {
        if (position % 3 == 0) {
            return icons[0];
        } else if (position % 3 == 1) {
            return icons[1];
        } else {
            return icons[2];
        }
    }

    @Override
    public void onBindViewHolder(SubCategoryAdapter.SubCategoryViewHolder holder, int position) {
        SectionInfo sectionInfo = items.get(position);
        holder.iconView.setText(context.getResources().getString(getIconRes(position)));
        holder.titleView.setText(sectionInfo.getName());
        boolean isSelected = position == selectedIndex;
        // mutate keeps the stroke and fill changes on this row's drawable only. The fill is reset
        // to transparent on every bind, and both branches set the stroke, the colours and the
        // indicator, so recycled rows don't keep the old state.
        GradientDrawable drawable = (GradientDrawable) holder.iconView.getBackground().mutate();
        drawable.setColor(ContextCompat.getColor(context, android.R.color.transparent));
        if (isSelected) {
            drawable.setStroke(2, ContextCompat.getColor(context, R.color.white));
            holder.iconView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.selectedIndicator.setVisibility(View.VISIBLE);
        } else {
            drawable.setStroke(2, ContextCompat.getColor(context, R.color.sub_cat_unselected));
            holder.iconView.setTextColor(ContextCompat.getColor(context, R.color.sub_cat_unselected));
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.sub_cat_unselected));
            holder.selectedIndicator.setVisibility(View.GONE);
        }
        // Only the selected title is bold; the icon keeps normal weight in both states.
        CommonUtil.applyTypeface(context, holder.titleView, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.CATEGORY_FONT, isSelected ? Typeface.BOLD : Typeface.NORMAL);
        CommonUtil.applyTypeface(context, holder.iconView, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.CATEGORY_FONT, Typeface.NORMAL);
    }

    @Override
    public SubCategoryAdapter.SubCategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View subCatRow = inflater.inflate(R.layout.category_sub_cat_row, viewGroup, false);
        return new SubCategoryAdapter.SubCategoryViewHolder(subCatRow);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setClickListener(SubCategoryAdapter.SubCategoryClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int pos) {
        selectedIndex = pos;
        // Redraws all rows, so both the old and the new selected row repaint.
        notifyDataSetChanged();
    }

    public interface SubCategoryClickListener {
        void onSubCategoryClick(View v, int position);
    }

    class SubCategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView iconView;
        private TextView titleView;
        private View selectedIndicator;

        SubCategoryViewHolder(View row) {
            super(row);
            iconView = row.findViewById(R.id.tv_sub_cat_ic);
            titleView = row.findViewById(R.id.tv_sub_cat);
            selectedIndicator = row.findViewById(R.id.v_sub_cat_selected);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setClickListener must be called before rows can be tapped, since the
                    // listener is called without a null check.
                    listener.onSubCategoryClick(v, getAdapterPosition());
                }
            });
        }
    }
}
