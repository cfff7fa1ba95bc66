/*
 * Shows each test question as a numbered circle in an adapter-backed view, using the state held in
 * QuestionItem objects. getView reuses recycled row views through a ViewHolder kept in the view's
 * tag. It strips the "Question " prefix from the label to get the number, then sets the circle's
 * background and text colour through a fixed series of checks, where each later match overwrites
 * the earlier one.
 */
package com.symeVex.android.lspPrep.testplatform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.util.ArrayList;

public class QuestionAdapter extends BaseAdapter {
    Context context;
    private ArrayList<QuestionItem> items;
    private LayoutInflater inflater;
    public QuestionAdapter(Context mainActivity,
                           ArrayList<QuestionItem> items) {
        this.items = items;
        inflater = LayoutInflater.from(mainActivity);
        this.context = mainActivity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its three child views are looked up only when no recycled view is
        // passed in; otherwise the holder stored in the view's tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rowdialog_design, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For example, the label "Question 12" becomes "12", and a label without that prefix is
        // shown unchanged.
        String question = items.get(position).getLabel().replaceAll("Question ","");
        CommonUtil.logMessage(CommonUtil.LogLevel.e,"adapter ","number "+question);
        if (position == 0){
            // result unused; a non-numeric first label is ignored
            try {
                Integer.parseInt(question);
            } catch (NumberFormatException ignored) {
            }
        }
        CommonUtil.applyTypeface(context,holder.numberText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.BEBAS,0);
        holder.numberText.setText(question);
        // The flag icon is hidden first because a recycled row may still show it from an earlier
        // question; only the flagged check below makes it visible again.
        holder.showImage.setVisibility(View.GONE);
        // Any status that does not contain "unattempted", including the empty default, gets the
        // green attempted style.
        if (items.get(position).getStatus().contains("unattempted")){
            holder.numberText.setTextColor(ContextCompat.getColor(context,R.color.black));
            holder.attemptLayout.setBackgroundResource(R.drawable.circle_border_blank);
        }
        else{
            holder.numberText.setTextColor(ContextCompat.getColor(context,R.color.white));
            holder.attemptLayout.setBackgroundResource(R.drawable.circle_border_green);
        }
        // The checks run red, then marked, then flagged, so the last one equal to 1 decides the
        // background; any other value leaves the earlier style. A flagged question uses the same
        // background as a marked one and differs only by the visible icon.
        if (items.get(position).getRed() == 1){
            holder.numberText.setTextColor(ContextCompat.getColor(context,R.color.white));
            holder.attemptLayout.setBackgroundResource(R.drawable.circle_border_red);
        }

        if (items.get(position).getMarked() == 1){
            holder.numberText.setTextColor(ContextCompat.getColor(context,R.color.white));
            holder.attemptLayout.setBackgroundResource(R.drawable.circle_border_mark);
        }

        if (items.get(position).getFlagged() == 1){
            holder.numberText.setTextColor(ContextCompat.getColor(context,R.color.white));
            holder.attemptLayout.setBackgroundResource(R.drawable.circle_border_mark);
            holder.showImage.setVisibility(View.VISIBLE);
        }

        return convertView;
    }



    static class ViewHolder {
        RelativeLayout attemptLayout;
        TextView numberText;
        ImageView showImage;
        public ViewHolder(View convertView) {
            attemptLayout = (RelativeLayout)convertView.findViewById(R.id.relative_attempt);
            numberText = (TextView)convertView.findViewById(R.id.diagtext2);
            showImage = (ImageView)convertView.findViewById(R.id.showimage);
        }
    }
}
