/*
 * Lists QuestionItem entries in a list view, with an HTML label, an HTML status line that can
 * embed drawable images, and a mark icon. getView reuses a recycled row through its ViewHolder
 * tag, or inflates a new one, then sets the fonts, both texts and the mark on every call. Images
 * in the status HTML are resolved by name from this app's drawable resources.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.testplatform.QuestionItem;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.util.ArrayList;

public class TestItemAdapter extends BaseAdapter {
    private ArrayList<QuestionItem> items;
    private LayoutInflater inflater;
    Context context;
    public TestItemAdapter(Context cont, ArrayList<QuestionItem> list) {
        items = list;
        inflater = LayoutInflater.from(cont);
        context= cont;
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
    /**
     * Static so it keeps no reference to the adapter; it caches the three child views of a row.
     */
    static class ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView markView;
    }

    @Override
    public View getView(int pos, View view, ViewGroup arg2) {
        View rowView;
        ViewHolder viewHolder;
        if (view == null) {
            rowView = inflater.inflate(R.layout.rowdialog, null);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) rowView
                    .findViewById(R.id.diagtext1);
            viewHolder.subtitleView = (TextView) rowView
                    .findViewById(R.id.diagtext2);
            viewHolder.markView = (ImageView) rowView.findViewById(R.id.markview);
            rowView.setTag(viewHolder);
        } else {
            rowView = view;
            viewHolder = (ViewHolder) view.getTag();
        }

        // Applied on every bind, not only when the row is created, so recycled rows get the same
        // font as new ones.
        CommonUtil.applyTypeface(context, viewHolder.titleView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyTypeface(context, viewHolder.subtitleView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

        // fromHtml turns the label's markup into styled text.
        viewHolder.titleView.setText(Html.fromHtml(items.get(pos).getLabel()));
       //Showing images
        viewHolder.subtitleView.setText(Html.fromHtml(items.get(pos).getStatus(),
                new Html.ImageGetter() {

                    @Override
                    public Drawable getDrawable(String source) {
                        // The HTML img source is used as a drawable resource name in this package;
                        // getIdentifier returns 0 when no such name exists.
                        int identifier = context.getResources().getIdentifier(source,
                                "drawable", context.getPackageName());
                        Drawable drawable = ContextCompat.getDrawable(context, identifier);
                        // Html draws an image only within its bounds, so they are set to the
                        // drawable's natural size.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight());
                        return drawable;
                    }
                }, null));

       // A resource id of 0 means the item has no mark. The white background then clears any icon
       // a recycled row showed before.
       if(items.get(pos).getMarkIconRes() != 0){
           viewHolder.markView.setBackgroundResource(items.get(pos).getMarkIconRes());
       }
       else
       {
           viewHolder.markView.setBackgroundColor(Color.WHITE);
       }
        return rowView;
    }

}
