/*
 * Lists the sections of a test, one row per TestInfo2 in a list view, with a name, three value
 * columns and an optional time line. getView reuses a recycled row through its SectionViewHolder
 * tag, or inflates a new one, then fills it from the item at that position. The mode passed to the
 * constructor decides whether the time line is shown. When there is more than one section, each
 * row starts collapsed and a tap on its brief part expands or collapses its detail part. With a
 * single section the brief part is hidden.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.customViews.CustomTextviews;
import com.symeVex.android.lspPrep.testplatform.TestInfo2;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.util.ArrayList;

public class SectionAdapter extends BaseAdapter {
    /**
     * Overwritten on every getView call, so after a pass it holds whichever row was bound last;
     * the click listener uses the holder instead.
     */
    TestInfo2 selectedItem;
    /**
     * A value of 0 shows each row's section time, and any other value hides it with GONE.
     */
    private int sectionMode;
    ArrayList<TestInfo2> items;
    Context context;
    LayoutInflater inflater;
    public SectionAdapter(Context consultStudentsTest, ArrayList<TestInfo2> sectionList,int mode) {
        this.sectionMode = mode;
        items = sectionList;
        context = consultStudentsTest;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    class SectionViewHolder {
        RelativeLayout briefLayout, detailLayout;
        ImageView expandIndicator;
        CustomTextviews colVal1,colVal2,colVal3, sectionName, titleCol1,sectionTime;
        CustomTextviews titleCol2, titleCol3;


    }

    @Override
    public View getView(final int pos, View view, ViewGroup arg2) {

        View rowView;
        final SectionViewHolder holder;

        // A null view means there is no recycled row, so the layout is inflated and its views are
        // looked up once and kept in the tag.
        if (view == null) {
            holder = new SectionViewHolder();
            rowView = inflater.inflate(R.layout.multiple_sections, null);

            holder.expandIndicator = rowView.findViewById(R.id.expand_indicator);
            holder.briefLayout = rowView.findViewById(R.id.section_brief);
            holder.detailLayout = rowView.findViewById(R.id.section_detail);
            holder.sectionName = rowView.findViewById(R.id.section_name);
            holder.titleCol1 = rowView.findViewById(R.id.title_col1);
            holder.titleCol2 = rowView.findViewById(R.id.title_col2);
            holder.titleCol3 = rowView.findViewById(R.id.title_col3);
            holder.colVal1 = rowView.findViewById(R.id.col_val1);
            holder.colVal2 = rowView.findViewById(R.id.col_val2);
            holder.colVal3 = rowView.findViewById(R.id.col_val3);
            holder.sectionTime = rowView.findViewById(R.id.custTvsectionTime);

            // These fonts are set only when a row is created. The name and the three value fields
            // are switched to CALIBRI on every bind below, so only the column titles keep BEBAS.
            holder.titleCol1.setFont(CommonUtil.FontType.BEBAS, Typeface.NORMAL);
            holder.titleCol2.setFont(CommonUtil.FontType.BEBAS, Typeface.NORMAL);
            holder.titleCol3.setFont(CommonUtil.FontType.BEBAS, Typeface.NORMAL);
            holder.sectionName.setFont(CommonUtil.FontType.BEBAS, Typeface.NORMAL);
            holder.colVal1.setFont(CommonUtil.FontType.BEBAS, Typeface.NORMAL);
            holder.colVal2.setFont(CommonUtil.FontType.BEBAS, Typeface.NORMAL);
            holder.colVal3.setFont(CommonUtil.FontType.BEBAS, Typeface.NORMAL);
            holder.sectionTime.setFont(CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
            rowView.setTag(holder);
        } else {
            rowView = view;
            holder = (SectionViewHolder) view.getTag();
        }
        selectedItem = items.get(pos);
        holder.sectionName.setFont(CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        holder.colVal1.setFont(CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        holder.colVal2.setFont(CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        holder.colVal3.setFont(CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

        holder.sectionName.setText((selectedItem.getSectionName()));
        holder.colVal1.setText(selectedItem.getQuestionCount());
        holder.colVal2.setText(selectedItem.getSectionMarks());

        int sectionVisibility;


        // GONE rather than INVISIBLE, so a hidden time line takes no space in the row.
        if(sectionMode==0){
            sectionVisibility= View.VISIBLE;
        }else {
            sectionVisibility=View.GONE;
        }
        holder.sectionTime.setVisibility(sectionVisibility);
        holder.sectionTime.setText(selectedItem.getTime());
        holder.colVal3.setText(selectedItem.getNegativeMarking());
        rowView.setBackgroundColor(Color.WHITE);

        // With two or more sections, each bind resets the row to collapsed. This keeps a recycled
        // row that was expanded from showing this item already open.
        if (items.size() > 1) {
            holder.detailLayout.setVisibility(View.GONE);
            holder.expandIndicator.setVisibility(View.VISIBLE);
            // setOnClickListener replaces any earlier listener, so a recycled row toggles only its
            // current holder's views.
            holder.briefLayout
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // isShown checks this view and its ancestors, so a detail part that is
                            // visible inside a hidden parent counts as collapsed.
                            if (holder.detailLayout.isShown()) {
                                holder.expandIndicator.setVisibility(View.VISIBLE);
                                CommonUtil.collapseView(holder.detailLayout);
                            } else {
                                holder.expandIndicator.setVisibility(View.GONE);
                                CommonUtil.expandView(holder.detailLayout);
                            }

                        }
                    });
        } else {
            holder.briefLayout.setVisibility(View.GONE);
        }
        return rowView;
    }

}
