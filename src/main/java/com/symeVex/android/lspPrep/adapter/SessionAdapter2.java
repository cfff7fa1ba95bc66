/*
 * Binds ScoreSheet items to past_session_list_row views. Each row shows a date line, made of the
 * session_calender string, a space and the item's date, plus the topic. The timer and join button
 * in the layout are hidden. Rows have no click handling.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.model.ScoreSheet;

import java.util.List;

/**
 * Lists past sessions from ScoreSheet rows: the date and the topic, without countdown or join.
 */
public class SessionAdapter2 extends RecyclerView.Adapter<SessionAdapter2.PastSessionViewHolder> {

    List<ScoreSheet> items;
    Context context;

    public SessionAdapter2(Context context, List<ScoreSheet> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public PastSessionViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        // Inflates from the parent's context, while the stored context is used only to look up the
        // date prefix string.
        return new PastSessionViewHolder(LayoutInflater.from(group.getContext()).inflate(R.layout.past_session_list_row, group, false));
    }

    @Override
    public void onBindViewHolder(PastSessionViewHolder holder, int position) {
        // For a date of "12-03" the text is the session_calender string, a space, then "12-03".
        // The date value is shown as stored.
        holder.dateView.setText(context.getResources().getString(R.string.session_calender) + " " + items.get(position).getDate());
        holder.topicView.setText(items.get(position).getTopic());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class PastSessionViewHolder extends RecyclerView.ViewHolder {

        TextView dateView, topicView;

        PastSessionViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_date);
            topicView = itemView.findViewById(R.id.tv_topic);
            // The timer and join views are hidden once, in the holder's constructor. Binds never
            // make them visible again, so recycled holders need no reset.
            itemView.findViewById(R.id.tv_timer).setVisibility(View.GONE);
            itemView.findViewById(R.id.btn_joinNow).setVisibility(View.GONE);
        }
    }
}
