/*
 * Binds a list of Item levels into rows that show the level name, a one-letter badge and a count
 * of tests with its number in bold. The badge colour cycles through six colours by row position,
 * not by item. Clicks on a row's layout are passed to an optional listener with the adapter
 * position. The list given to the constructor is kept by reference, and there is no method to
 * replace it.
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
import com.symeVex.android.lspPrep.model.Item;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.util.List;

public class ExamLevelAdapter extends RecyclerView.Adapter<ExamLevelAdapter.ExamLevelViewHolder> {

    List<Item> levels;
    Context context;
    /**
     * Holds only the count text of the most recently bound row; each bind overwrites it before
     * building that row's spannable.
     */
    private String testCountText;
    /**
     * Optional; while it is null, row clicks are ignored.
     */
    OnItemClickListener itemClickListener;


    public ExamLevelAdapter(Context context, List<Item> levels) {
        this.context = context;
        this.levels = levels;
    }

    public interface OnItemClickListener{
        void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        itemClickListener = listener;
    }

    @Override
    public ExamLevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the constructor's context rather than from the parent's.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.exam_lvl_id_row, parent, false);
        return new ExamLevelViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ExamLevelViewHolder holder, int position) {

        holder.levelName.setText(levels.get(position).getName());
        // An empty name, or a one-character name that starts with a non-letter, throws from
        // charAt. The exception is printed and the badge keeps whatever text the recycled view
        // last had; "Level 1" gives "L".
        try{
            // When the code does not start with a letter, its second character is used as the label
            if(Character.isLetter(levels.get(position).getName().charAt(0))){
                holder.levelLabel.setText(levels.get(position).getName().substring(0,1));
            }else{
                holder.levelLabel.setText(levels.get(position).getName().charAt(1) + "");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Rows 0 to 5 use colours l1 to l6, and row 6 starts again at l1; row 8 gives 8 % 6 = 2
        // and so colour l3. Positions are never negative, so no other case is reached.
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
        // The total is turned into a string and parsed back to choose the suffix: 0 or 1 gives
        // "Test" (for example "1 Test"), and 2 or more gives "Tests".
        String totalTests = levels.get(position).getTotalTests() +"";
        String attemptedTestCount;
        if (Integer.parseInt(totalTests) > 1) {
            attemptedTestCount = totalTests + " Tests";
        } else {
            attemptedTestCount = totalTests  + " Test";
        }

        this.testCountText= attemptedTestCount;

        final SpannableString sS = new SpannableString(this.testCountText);
        // Only the digits are bold: for "12 Tests" the span runs from index 0 to 2, the length of
        // "12".
        sS.setSpan(new StyleSpan(Typeface.BOLD), 0, totalTests.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.testCount.setText(sS);

        // Fonts are applied on every bind, with the icon font going to the attempt icon.
        holder.levelName.setFont(CommonUtil.FontType.CALIBRI, 0);
        holder.attemptCount.setFont(CommonUtil.FontType.CALIBRI, 0);
        holder.testCount.setFont(CommonUtil.FontType.CALIBRI, 0);
        holder.attemptIcon.setFont(CommonUtil.FontType.ICON_FONT, 0);

    }

    @Override
    public int getItemCount() {
        return levels.size();
    }

    /**
     * Looks up the five text views and the row layout once for each inflated view, so binds do not
     * need to search the layout again.
     */
    class ExamLevelViewHolder extends RecyclerView.ViewHolder{

        CustomTextviews levelName, testCount, attemptCount, attemptIcon, levelLabel;
        RelativeLayout row;

        public ExamLevelViewHolder(View itemView) {
            super(itemView);
            levelName = itemView.findViewById(R.id.exam_levels_name);
            testCount = itemView.findViewById(R.id.test_count);
            attemptCount = itemView.findViewById(R.id.attempt_count);
            attemptIcon = itemView.findViewById(R.id.attempt_icon);
            levelLabel = itemView.findViewById(R.id.txt_level);
            row = itemView.findViewById(R.id.mRow);
            // Only the row layout carries the click listener. Reading getAdapterPosition at click
            // time reports the row's current index even after rows move.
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
