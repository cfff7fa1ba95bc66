/*
 * Draws one circle row per BarcodeSettings entry. Type 2 entries show a numbered circle whose
 * style reflects the played state and whether the entry is the current auto-click target. Type 1
 * entries hide the circle and can fire a single automatic click. setAutoClick and markPlayed only
 * change state; nothing is redrawn until refresh calls notifyDataSetChanged. Row clicks go to
 * QuestionCircleListener and turn the tapped circle blue.
 */
package com.symeVex.android.lspPrep.barCodeScanDetail;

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
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.util.List;

public class QuestionAudioAdapter extends
		RecyclerView.Adapter<QuestionAudioAdapter.CircleViewHolder> {

    LayoutInflater inflater;
    public List<BarcodeSettings> items;
    Context context;
    /**
     * One-shot flag, cleared in onBindViewHolder just before it fires the automatic click.
     */
    boolean autoClick;
    /**
     * Defaults to 0, so position 0 is treated as the target until setAutoClick is called. Type 2
     * rows read it even when autoClick is false.
     */
    int autoClickPos;
    private QuestionCircleListener listener;

    public QuestionAudioAdapter(Context context, List<BarcodeSettings> items){
        inflater=LayoutInflater.from(context);
        this.context=context;
        this.items=items;
    }

    /**
     * Loads the drawable and text color resources and applies them. It picks setBackground or the
     * older setBackgroundDrawable depending on the API level.
     */
    private void applyCircleStyle(TextView circleView,int drawableId, int textColorId) {
        Drawable drawable;
            drawable = ContextCompat.getDrawable(context, drawableId);
        circleView.setTextColor(context.getResources().getColor(textColorId));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            circleView.setBackground(drawable);
        } else {
            circleView.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Does not redraw anything; call refresh afterwards so that onBindViewHolder reads the new
     * values.
     */
    public void setAutoClick(int pos,boolean flag){
        autoClickPos=pos;
        autoClick=flag;
    }

    public void refresh(){
        notifyDataSetChanged();
    }

    public class CircleViewHolder extends RecyclerView.ViewHolder {
        TextView circleView;

        public CircleViewHolder(final View itemView) {
            super(itemView);
            circleView = (TextView) itemView.findViewById(R.id.ques_circle);
            // Notifies the listener first and then styles the circle blue. The next rebind
            // replaces the blue style with the one derived from the data.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null){
                        listener.onCircleClick(v,getAdapterPosition());
                    }
                    applyCircleStyle(circleView, R.drawable.blue_circle, R.color.white);
                }
            });
        }

    }

    public void setListener(QuestionCircleListener listener){
        this.listener=listener;
    }

    @Override
    public void onBindViewHolder(CircleViewHolder holder, final int position) {
        BarcodeSettings settings=items.get(position);

        // Type values other than 1 and 2 leave the recycled view exactly as it was last bound.
        if (settings.getType()==2) {
            holder.circleView.setText("" + items.get(position).getNumber());
            // Disabled by default, so touches on ordinary circles do not reach the click listener.
            // Only the auto-click target that has not been played is re-enabled below.
            holder.itemView.setEnabled(false);

            if (settings.getPlayed() == 1) {
                applyCircleStyle(holder.circleView, R.drawable.green_circle, R.color.white);

            } else {
                applyCircleStyle(holder.circleView, R.drawable.grey_circle, R.color.col888);
            }

            // Overrides the played or grey style for the target. For example, with autoClickPos 3
            // and item 3 played 0, that row is enabled and drawn white with black text.
            if (autoClickPos == position && settings.getPlayed()==0) {
                holder.itemView.setEnabled(true);
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Position",position+" isSelected else");
                applyCircleStyle(holder.circleView, R.drawable.white_circle, R.color.black);
            }
            holder.circleView.setVisibility(View.VISIBLE);
        }else if(settings.getType()==1){
            holder.circleView.setVisibility(View.GONE);
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"QADA","main audio"+position+" isAutoClick="+autoClick+" autoClickPos="+autoClickPos);
            // autoClick is cleared before performClick so that a later rebind of the same row does
            // not fire again. performClick sends the click through the holder's listener to
            // onCircleClick.
            if(autoClick && autoClickPos==position && settings.getPlayed()==0) {
                autoClick=false;
                holder.itemView.performClick();
            }
        }
    }

    @Override
    public CircleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new CircleViewHolder(inflater.inflate(R.layout.question_audio_row, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Changes only the data. Call refresh for the circle to turn green.
     */
    public void markPlayed(int pos){
        items.get(pos).setPlayed(1);
    }

    public interface QuestionCircleListener {
        void onCircleClick(View v, int position);
    }
}
