/*
 * Renders a RecyclerView of numbered circles, one per Titled item, labelled by position. One
 * position can be shown as selected: onBindViewHolder highlights the row whose position equals
 * selectedPosition while hasSelection is true, and setSelectedPosition turns selection on and
 * rebinds every row. Clicks on a circle go through each holder to the single listener set by
 * setOnItemClickListener, if one is set.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.model.Titled;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.util.List;

public class QuestionNumbersAdapter extends RecyclerView.Adapter<QuestionNumbersAdapter.QuestionViewHolder> {
    List<Titled> items;
    Context context;
    Drawable backgroundDrawable;
    LayoutInflater inflater;

    /**
     * Starts at 0, so an adapter built with hasSelection true highlights the first number before
     * any call to setSelectedPosition.
     */
    private int selectedPosition = 0;
    private boolean hasSelection;




    public QuestionNumbersAdapter(Context context,List<Titled> items, boolean hasSelection) {
        this.items = items;
        this.hasSelection = hasSelection;
        this.context=context;
        inflater = LayoutInflater.from(context);
    }





    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    QuestionNumbersAdapter.OnItemClickListener listener;

    public void setOnItemClickListener(QuestionNumbersAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final QuestionViewHolder holder, final int position) {

        // Both conditions are needed: with hasSelection false no row is highlighted, even at
        // position 0. The item's isSelected flag is only logged here and does not decide the
        // styling.
        if (position==selectedPosition&&hasSelection) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Position",position+" isSelected if="+items.get(position).isSelected());

            // The selected row gets white text on the selected circle drawable; other rows get a
            // drawable and a colour state list, so their look follows the view's state.
            backgroundDrawable=ContextCompat.getDrawable(context, R.drawable.question_selected_circle);
            holder.numberText.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Position",position+" isSelected else="+items.get(position).isSelected());

            backgroundDrawable=ContextCompat.getDrawable(context, R.drawable.question_no_selector);

            holder.numberText.setTextColor(ContextCompat.getColorStateList(context, R.drawable.question_no_text_selector));
        }

        // setBackground exists only from API 16, so older devices use setBackgroundDrawable with
        // the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.numberText.setBackground(backgroundDrawable);
        } else {
            holder.numberText.setBackgroundDrawable(backgroundDrawable);
        }



        // The label is one-based: position 0 shows "1" and position 9 shows "10".
        holder.numberText.setText(position+1 + "");

    }



    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.question_numbers_row, parent, false);
        return new QuestionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectedPosition(int selectedPosition) {

        // Highlighting is turned on here even if the adapter was created with hasSelection false.
        hasSelection = true;

        this.selectedPosition = selectedPosition;
        // Rebinds all rows so the old highlight is cleared and the new one drawn; moving from 2 to
        // 5 restyles both rows.
        notifyDataSetChanged();
    }
    public class QuestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView numberText;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.ques_circle);
            numberText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The reported position comes from getAdapterPosition(), read at click time rather than captured at
                // bind time.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

}
