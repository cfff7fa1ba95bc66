/*
 * Binds Tally entries into the same row layout as the exam level list, showing the name, a
 * first-letter badge coloured by row position, and a "N Tests" count with the number in bold. The
 * attempt count and the checkmark icon are filled in and styled, then hidden at the end of each
 * bind. Clicks on a row's layout go to an optional listener together with the adapter position.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.customViews.CustomTextviews;
import com.symeVex.android.lspPrep.model.Tally;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.util.List;

public class ExamSummaryAdapter extends RecyclerView.Adapter<ExamSummaryAdapter.ExamSummaryViewHolder> {

    List<Tally> items;
    Context context;
    OnItemClickListener itemClickListener;


    /**
     * The list is held by reference and has no setter, so changes to it appear only after a notify
     * call on this adapter.
     */
    public ExamSummaryAdapter(Context context, List<Tally> levels) {
        this.context = context;
        this.items = levels;
    }

    public interface OnItemClickListener{
        void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(ExamSummaryViewHolder holder, int position) {

        holder.levelName.setText(items.get(position).getName());
        holder.levelName.setFont(CommonUtil.FontType.CALIBRI, 0);

        // Appending "" turns the count into text; passing a bare int to setText would instead look
        // up a string resource id.
        holder.attemptCount.setText(items.get(position).getTotalAttempted()+"");
        holder.attemptCount.setFont(CommonUtil.FontType.CALIBRI, 0);

        // The checkmark string resource is drawn with the exam-prep icon font that is set further
        // down.
        holder.attemptIcon.setText(this.context.getString(R.string.checkmark_icon));

        holder.levelLabel.setFont(CommonUtil.FontType.CALIBRI, 0);
        // An empty name makes substring(0,1) throw. The exception is printed and the badge keeps
        // the recycled view's previous letter. Unlike the level list, a leading digit is used as
        // it is: "2nd Tier" gives "2".
        try{
            holder.levelLabel.setText(items.get(position).getName().substring(0,1));
        }catch(Exception e){
            e.printStackTrace();
        }

        // Uses the same six-colour cycle as the exam level list: row 7 gives 7 % 6 = 1, so colour
        // l2.
        switch (position % 6) {
            case 0:
                holder.levelLabel.setBackgroundColor(ContextCompat.getColor(context, R.color.l1));
                break;
            case 1:
                holder.levelLabel.setBackgroundColor(ContextCompat.getColor(context, R.color.l2));
                break;
            case 2:
                holder.levelLabel.setBackgroundColor(ContextCompat.getColor(context, R.color.l3));
                break;
            case 3:
                holder.levelLabel.setBackgroundColor(ContextCompat.getColor(context, R.color.l4));
                break;
            case 4:
                holder.levelLabel.setBackgroundColor(ContextCompat.getColor(context, R.color.l5));
                break;
            case 5:
                holder.levelLabel.setBackgroundColor(ContextCompat.getColor(context, R.color.l6));
                break;
        }
        String totalTests = items.get(position).getTotalTests()+"";
        // The text is always "<count> Tests". The bold span below covers just the count's digits,
        // so "5 Tests" is bold from index 0 to 1.
        String attemptedTestCount = totalTests + " Tests";



        final SpannableString sS = new SpannableString(attemptedTestCount);
        sS.setSpan(new StyleSpan(Typeface.BOLD), 0, totalTests.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.testCount.setText(sS);

        // Fonts are applied on every bind, some of them a second time within this method.
        holder.levelName.setFont(CommonUtil.FontType.CALIBRI, 0);
        holder.attemptCount.setFont(CommonUtil.FontType.CALIBRI, 0);
        holder.testCount.setFont(CommonUtil.FontType.CALIBRI, 0);
        holder.attemptIcon.setFont(CommonUtil.FontType.ICON_FONT_EXAMPREP, 0);
        holder.levelLabel.setFont(CommonUtil.FontType.CALIBRI, 0);


        // Set to GONE on every bind, so recycled rows stay hidden too, and summary rows show only
        // the name, badge and test count.
        holder.attemptCount.setVisibility(View.GONE);
        holder.attemptIcon.setVisibility(View.GONE);

    }

    @Override
    public ExamSummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context and attachToRoot false, because RecyclerView adds the
        // row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_lvl_id_row, parent, false);
        return new ExamSummaryViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ExamSummaryViewHolder extends RecyclerView.ViewHolder{

        CustomTextviews levelName, testCount, attemptCount, attemptIcon, levelLabel;
        RelativeLayout row;

        public ExamSummaryViewHolder(View itemView) {
            super(itemView);
            levelName = itemView.findViewById(R.id.exam_levels_name);
            testCount = itemView.findViewById(R.id.test_count);
            attemptCount = itemView.findViewById(R.id.attempt_count);
            attemptIcon = itemView.findViewById(R.id.attempt_icon);
            levelLabel = itemView.findViewById(R.id.txt_level);
            row = itemView.findViewById(R.id.mRow);
            // getAdapterPosition is read at click time; nothing happens while no listener is set.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener!= null){
                        itemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
