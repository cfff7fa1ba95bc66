/*
 * Shows PDF section items in a list. onCreateViewHolder inflates a row, and onBindViewHolder
 * writes the name and draws the icon as locked or open. PdfViewHolder passes row taps, with their
 * adapter position, to the listener set through setOnPdfClickListener. setItems swaps the backing
 * list and redraws every row.
 */
package com.symeVex.android.lspPrep.new_category_design.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.new_category_design.model.SectionItem;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists PDF items; an item with locked 1 is drawn as locked with a dull name and no icon border.
 */
public class PdfAdapter extends RecyclerView.Adapter<PdfAdapter.PdfViewHolder> {

    private List<SectionItem> items;
    private LayoutInflater inflater;
    private Context context;


    private PdfClickListener listener;

    public PdfAdapter(Context context, List<SectionItem> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public PdfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.category_pdf_row, parent, false);
        return new PdfViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PdfViewHolder holder, int position) {
        SectionItem item = items.get(position);
        holder.nameView.setText(item.getName());
        // Both branches set the stroke, the icon text and the name colour, so a recycled row never
        // keeps the look of the item it showed before.
        if (item.getLocked() == 1) {
            // mutate gives this row's background its own drawable state, so changing its stroke
            // width doesn't change other rows built from the same resource. The cast requires the
            // icon background to be a GradientDrawable.
            GradientDrawable drawable = (GradientDrawable) holder.iconView.getBackground().mutate();
            drawable.setStroke(0, Color.parseColor("#ff6969"));
            holder.iconView.setText(context.getResources().getString(R.string.category_locked_icon));
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.category_locked_dull_col));
        } else {
            GradientDrawable drawable = (GradientDrawable) holder.iconView.getBackground().mutate();
            // Open items get a border 2 pixels wide and the PDF glyph instead of the lock glyph.
            drawable.setStroke(2, Color.parseColor("#ff6969"));
            holder.iconView.setText(context.getResources().getString(R.string.category_pdf_icon));
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
        // Both the icon glyph and the name get their typefaces on every bind, whatever the locked
        // state.
        CommonUtil.applyTypeface(context, holder.iconView, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.CATEGORY_FONT, Typeface.NORMAL);
        CommonUtil.applyTypeface(context, holder.nameView, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
    }

    public void setOnPdfClickListener(PdfClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list reference rather than its contents and redraws all rows; from then on the
     * adapter reads the list it was given.
     */
    public void setItems(ArrayList<SectionItem> marks) {
        this.items = marks;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface PdfClickListener {
        void onPdfClick(View v, int position);
    }

    public class PdfViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView iconView;

        public PdfViewHolder(View row) {
            super(row);
            nameView = row.findViewById(R.id.test_name);
            iconView = row.findViewById(R.id.icon);
            ImageView backImage = row.findViewById(R.id.back_image);
            RelativeLayout parent = row.findViewById(R.id.parent);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps before a listener is set are ignored.
                    if (listener != null) {
                        listener.onPdfClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }
}
