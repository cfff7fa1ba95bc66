/*
 * Lists pricing plans; each row shows a plan's name, price, a column of description lines and an
 * arrow. Row taps go to the listener set with setClickListener. onBindViewHolder fills the texts
 * and calls addDescriptionRows, which rebuilds the description container for the bound plan.
 */
package com.symeVex.android.lspPrep.new_category_design.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.new_category_design.model.CategoryOptions;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.util.List;

public class PlanPricingAdapter extends RecyclerView.Adapter<PlanPricingAdapter.PlanPricingViewHolder> {
    private final LayoutInflater inflater;
    private List<CategoryOptions> items;
    private Context context;
    /**
     * Holds only the last row that addDescriptionRows inflated; each pass of its loop overwrites
     * it.
     */
    private View currentRow;
    private PlanClickListener listener;
    public PlanPricingAdapter(Context context, List<CategoryOptions> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public PlanPricingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View planPricingRow = inflater.inflate(R.layout.category_plan_pricing_row, parent, false);
        return new PlanPricingViewHolder(planPricingRow);
    }

    /**
     * Builds one text row per tag, so a plan with three description strings gets three rows and an
     * empty array leaves the container empty. The array must not be null, because the loop
     * iterates it directly.
     */
    private void addDescriptionRows(LinearLayout descView, String[] tags) {
        // Rows are recycled, so the lines of the plan bound before are removed first; without
        // this, a reused row would keep adding lines.
        descView.removeAllViews();
        for (String tag : tags) {
            // Inflating with a null parent ignores the layout_ attributes on the row's root, and
            // addView then gives the row the container's default layout parameters.
            currentRow = LayoutInflater.from(context).inflate(R.layout.category_desc_text_row, null);
            TextView tvDesc = currentRow.findViewById(R.id.tv_desc);
            tvDesc.setText(tag);
            CommonUtil.applyTypeface(context, tvDesc, CommonUtil.WidgetType.TEXTVIEW,
                    CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
            descView.addView(currentRow);
        }
    }

    @Override
    public void onBindViewHolder(PlanPricingViewHolder holder, int position) {
        CategoryOptions pricingInfo = items.get(position);

        holder.nameView.setText(pricingInfo.getName());
        // The price text is the plan pricing with its HTML reduced to plain text.
        holder.priceView.setText(pricingInfo.getPricing());

        addDescriptionRows(holder.descContainer, pricingInfo.getDescriptions());

        // Name and price are bold, and the arrow text uses the category font.
        CommonUtil.applyTypeface(context, holder.nameView, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        CommonUtil.applyTypeface(context, holder.priceView, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        CommonUtil.applyTypeface(context, holder.arrowView, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.CATEGORY_FONT, Typeface.NORMAL);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setClickListener(PlanClickListener listener) {
        this.listener = listener;
    }

    public interface PlanClickListener {
        void onPlanClick(View v, int position);
    }


    public class PlanPricingViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView priceView;
        private LinearLayout descContainer;
        private TextView arrowView;

        public PlanPricingViewHolder(View row) {
            super(row);
            nameView = row.findViewById(R.id.tv_name);
            priceView = row.findViewById(R.id.tv_pricing);
            arrowView = row.findViewById(R.id.tv_pricing_arrow);
            descContainer = row.findViewById(R.id.ln_desc);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Taps are ignored until a listener is set. The position can be
                    // RecyclerView.NO_POSITION if the row is leaving the list.
                    if (listener != null) {
                        listener.onPlanClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
