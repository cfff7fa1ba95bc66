/*
 * Lists per-question time analysis rows in a RecyclerView, from a list of Ranking items. Each row
 * shows the question number, the topic, the time text and a thumb icon. The item's saved value
 * picks a thumbs-down or thumbs-up image, or hides the icon for any other value.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.model.Ranking;

import java.util.ArrayList;
import java.util.List;

public class TimeAnalysisAdapter extends RecyclerView.Adapter<TimeAnalysisAdapter.TimeAnalysisViewHolder> {

    Context context;
    List<Ranking> items = new ArrayList<>();

    public TimeAnalysisAdapter(Context context, List<Ranking> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(TimeAnalysisViewHolder holder, int position) {

        // The number is concatenated onto an empty string because setText with an int would look
        // it up as a string resource id.
        holder.questionNoView.setText(""+items.get(position).getQuestionNo());
        holder.topicView.setText(items.get(position).getTopicName());
        holder.resultView.setText(items.get(position).getTime());
        // The icon is made visible first because a recycled holder may have been hidden by an
        // earlier bind; the else branch below hides it again when needed.
        holder.thumbView.setVisibility(View.VISIBLE);

        // Saved 0 shows thumbs down and 1 shows thumbs up; any other value keeps the icon's space
        // but hides it, so columns stay aligned.
        if(items.get(position).getSaved() == 0){
            holder.thumbView.setImageResource(R.drawable.thumbs_down);
        }
        else if(items.get(position).getSaved() == 1){
            holder.thumbView.setImageResource(R.drawable.thumbs_up);
        }
        else
            holder.thumbView.setVisibility(View.INVISIBLE);

    }

    @Override
    public TimeAnalysisViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The inflater comes from the stored context, and the row takes the parent's layout
        // parameters without being attached.
        View view = LayoutInflater.from(context).inflate(R.layout.time_analysis_row, parent, false);

        return new TimeAnalysisViewHolder(view);
    }

    /**
     * The four views are looked up once per holder, so binding only sets their content.
     */
    public class TimeAnalysisViewHolder extends RecyclerView.ViewHolder {

        TextView questionNoView;
        TextView topicView;
        TextView resultView;
        ImageView thumbView;

        public TimeAnalysisViewHolder(View itemView) {
            super(itemView);

            questionNoView = (TextView) itemView.findViewById(R.id.ques_no);
            topicView = (TextView) itemView.findViewById(R.id.topic_name);
            resultView = (TextView) itemView.findViewById(R.id.result);
            thumbView = (ImageView) itemView.findViewById(R.id.thumbsup_icon);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
