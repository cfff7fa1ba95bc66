/*
 * Shows one numbered circle per QuestionItem in a RecyclerView, labelled from 1, and highlights at
 * most one position while selection is on. A tap on a circle is passed to the registered
 * ItemClickListener with the row's adapter position, and selectPosition moves the highlight and
 * rebinds every row.
 */
package com.symeVex.android.lspPrep.test_solution.adapter;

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
import com.symeVex.android.lspPrep.test_solution.model.QuestionItem;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.CommonUtil.LogLevel;

import java.util.List;

public class QuestionNumbersAdapter extends RecyclerView.Adapter<QuestionNumbersAdapter.QuestionViewHolder>
{

    Context context;
    List<QuestionItem> items;
    LayoutInflater inflater;
    ItemClickListener listener;
    /**
     * With hasSelection passed as true, position 0 is highlighted until selectPosition picks
     * another one.
     */
    private int selectedPosition = 0;
    private boolean hasSelection = false;
    /**
     * Shared by all binds and reassigned on each one before it is applied to that row.
     */
    Drawable background;


    // data is passed into the constructor
    public QuestionNumbersAdapter(Context context, List<QuestionItem> items, boolean hasSelection){
        this.items = items;
        this.hasSelection = hasSelection;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    // inflates the row layout from xml when needed
    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.question_numbers_row, parent, false);
        return new QuestionViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position)
    {
        // Only the stored position decides the highlight; the item's own selected flag is logged
        // but does not change the look.
        if(position == selectedPosition && hasSelection)
        {
            CommonUtil.logMessage(LogLevel.ERROR,"Position", position +" isSelected if="+items.get(position).isSelected());
            background = ContextCompat.getDrawable(context, R.drawable.question_selected_circle);
            holder.numberText.setTextColor(context.getResources().getColor(R.color.white));
        }
        else
        {
            CommonUtil.logMessage(LogLevel.ERROR,"Position", position +" isSelected else="+items.get(position).isSelected());
            background = ContextCompat.getDrawable(context, R.drawable.question_no_selector);
            holder.numberText.setTextColor(ContextCompat.getColorStateList(context, R.drawable.question_no_text_selector));
        }
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            holder.numberText.setBackground(background);
        else
            holder.numberText.setBackgroundDrawable(background);

        // Labels count from 1, so position 0 shows "1".
        holder.numberText.setText("" + (position + 1));
    }

    // total number of rows
    @Override
    public int getItemCount()
    {
        // The items list must not be null; there is one row per item.
        return items.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class QuestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView numberText;

        public QuestionViewHolder(View itemView)
        {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.ques_circle);
            numberText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            // Clicks are dropped when no listener is set; the position can be
            // RecyclerView.NO_POSITION while the adapter is being updated.
            if (listener != null)
                listener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    public void setOnItemClickListener(ItemClickListener itemClickListener)
    {
        this.listener = itemClickListener;
    }

    // implemented to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public void selectPosition(int position)
    {
        // Turning selection on here also enables highlighting for adapters built with hasSelection
        // false.
        hasSelection = true;
        selectedPosition = position;
        // Rebinds every row so the previously highlighted circle goes back to the normal style.
        notifyDataSetChanged();
    }
}
