/*
 * Shows scheduled sessions as rows with a date line, a topic, a live countdown and a join button.
 * Each row owns one SessionCountdownTimer, held in its view holder, that redraws the countdown and
 * join state every second. Binding cancels the row's old timer and starts a new one. Detaching a
 * row from the window cancels and clears its timer, and reattaching starts one only when none is
 * set. SessionCountdownTimer and TimerJoinClickListener reach back into this adapter's items,
 * context and timerText.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.model.ScoreSheet;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.util.List;

public class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.SessionViewHolder> {

    // Last formatted countdown text
    String timerText;

    /**
     * Read by position both here and by SessionCountdownTimer and TimerJoinClickListener, so the
     * order must match the positions the RecyclerView reports.
     */
    List<ScoreSheet> items;

    Context context;
    public SessionAdapter(Context ATD, List<ScoreSheet> lstScoreSheets) {
        items = lstScoreSheets;
        context = ATD;


    }

    @Override
    public void onBindViewHolder(SessionViewHolder holder, int i) {
        int pos = i;

        // Joins a calendar label, the session date, a separator and a watch label into one line.
        String meetingDate = context.getResources().getString(R.string.session_calender) + " " +items.get(pos).getDate() + " | " +  context.getResources().getString(R.string.session_watch) +" ";
        CommonUtil.applyTypeface(context,holder.dateView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.SESSION_FONT, Typeface.NORMAL);
        CommonUtil.applyTypeface(context,holder.timerView, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.SESSION_FONT, Typeface.NORMAL);
        holder.dateView.setText(meetingDate);
        holder.topicView.setText(items.get(pos).getTopic());
        // activateTo is the session end time and activateFrom its start time, both in epoch
        // seconds as compared in the timer.
        long eventTime = items.get(pos).getActivateTo();
        long currentTime= items.get(pos).getActivateFrom();
        // A recycled holder may still run the timer of its previous item. Without this cancel, two
        // timers would write to the same row.
        if(holder.timer != null ){

            holder.timer.cancel();
                    }
        // The 1000 ms interval gives one tick per second.
        holder.timer= new SessionCountdownTimer(this, eventTime , 1000, eventTime, holder, currentTime, pos).start();

        // Logs whatever text the last tick of any row left, since all timers share one timerText
        // field.
        Log.d("HELLO22","onTick: " + timerText);
    }

    @Override
    public SessionAdapter.SessionViewHolder onCreateViewHolder(ViewGroup group, int position) {

        // Inflated with a null parent, so the root layout params in the XML are not applied.
        View view = LayoutInflater.from(group.getContext())
                .inflate(R.layout.past_session_list_row, null);

        return new SessionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class SessionViewHolder extends RecyclerView.ViewHolder {

        TextView dateView, timerView, topicView;
        Button joinButton;
        /**
         * Public so SessionCountdownTimer can cancel the timer stored here when the countdown
         * reaches zero.
         */
        public CountDownTimer timer;

        public SessionViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_date);
            timerView = itemView.findViewById(R.id.tv_timer);
            topicView = itemView.findViewById(R.id.tv_topic);
            joinButton = itemView.findViewById(R.id.btn_joinNow);
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    int pos = getAdapterPosition();
                    // Only rebuilds a timer that the detach handler cleared. NO_POSITION means the
                    // holder is not tied to an item right now.
                    if (timer == null && pos != RecyclerView.NO_POSITION) {
                        long eventTime = items.get(pos).getActivateTo();
                        timer = new SessionCountdownTimer(SessionAdapter.this, eventTime, 1000, eventTime,
                                SessionViewHolder.this, items.get(pos).getActivateFrom(), pos).start();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Stops ticks for a row that is off screen, and nulls the field so the attach
                    // handler knows to restart it.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            });

        }



    }
}
