/*
 * Shows a list of BarcodeItem rows in a RecyclerView. Each row shows the item's title and a
 * colored strip that cycles through six colors. It then shows either a menu icon, when the item
 * has a transcript, or a done icon that reflects the local track and played state. Row taps and
 * audio-icon taps reach BarcodeItemListener.onItemClick, and menu-icon taps reach onMenuClick.
 * updatePlayed and markDone change the items list in place and then rebind every row, and the
 * caller holds the same list reference.
 */
package com.symeVex.android.lspPrep.barCodeScanDetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.util.List;

public class BarcodeAudioAdapter extends
		RecyclerView.Adapter<BarcodeAudioAdapter.BarcodeViewHolder> {

    /**
     * Created once in the constructor and reused by every onCreateViewHolder call.
     */
    LayoutInflater inflater;
    /**
     * Stored by reference, so the caller and the adapter share one list. getItemCount reads its
     * size directly, so outside changes are drawn only after a notify call.
     */
    public List<BarcodeItem> items;
    Context context;
    /**
     * Holds exactly six entries, indexed by position % 6 in onBindViewHolder. Changing the array
     * length requires changing that modulus too.
     */
    private Drawable[] stripDrawables;
    /**
     * Stays null until setItemListener is called. The row click checks for null; the menu click
     * calls it directly.
     */
    private BarcodeItemListener itemListener;//for recyclerview item click


    /**
     * Builds the strip drawables from color resources once, so binding only looks them up by
     * index.
     */
    public BarcodeAudioAdapter(Context context, List<BarcodeItem> items) {
            this.context=context;
            this.items=items;
        inflater = LayoutInflater.from(context);
        stripDrawables = new Drawable[]{
                ContextCompat.getDrawable(context, R.color.strip_color_first),
                ContextCompat.getDrawable(context, R.color.strip_color_second),
                ContextCompat.getDrawable(context, R.color.strip_color_third),
                ContextCompat.getDrawable(context, R.color.strip_color_fourth),
                ContextCompat.getDrawable(context, R.color.strip_color_fifth),
                ContextCompat.getDrawable(context, R.color.strip_color_sixth)
        };


    }

    /**
     * Writes the played value into the item at pos, logging it before and after. It then rebinds
     * every row so that onBindViewHolder picks the done icon from the new value. pos must be a
     * valid index or items.get throws.
     */
    public void updatePlayed(int pos,int played){
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"BA"," updatePlayed pos="+pos+" played="+played+"b list="+items.get(pos).getPlayed());
        items.get(pos).setPlayed(played);
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"BA"," updatePlayed pos="+pos+" played="+played+"a list="+items.get(pos).getPlayed());
        notifyDataSetChanged();

    }

    public void setItemListener(BarcodeItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public class BarcodeViewHolder extends RecyclerView.ViewHolder {
        TextView questionName;
        View columnView;
        ImageButton menuButton;
        ImageButton audioButton;
       ImageButton doneButton;

        /**
         * Looks up the row's views once and attaches click listeners that report the holder's
         * current adapter position.
         */
        public BarcodeViewHolder(final View itemView) {
            super(itemView);
            RelativeLayout ha =(RelativeLayout)itemView.findViewById(R.id.rl);
            columnView = itemView.findViewById(R.id.col_view);
            questionName = (TextView) itemView.findViewById(R.id.ques_name);
            audioButton=(ImageButton)itemView.findViewById(R.id.audio_ic);
            doneButton=(ImageButton)itemView.findViewById(R.id.ib_done);
            menuButton = (ImageButton) itemView.findViewById(R.id.menu_ic);

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onMenuClick(v, getAdapterPosition());
                }
            });

            // tapping the audio icon acts like tapping the row
            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // performClick runs the itemView listener set below, so an audio tap reaches
                    // onItemClick with the same position as a row tap.
                    itemView.performClick();
                }
            });


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItemClick(v, getAdapterPosition());

                    }

                }
            });
        }

    }


    @Override
    public void onBindViewHolder(BarcodeViewHolder holder, int position) {
        holder.questionName.setText(items.get(position).getQuesTitle());
        // Cycles the strip color by row. For example, position 7 gives 7 % 6 = 1, the second
        // color, so rows 0 to 5 differ and row 6 repeats row 0.
        int colorPos = position % 6;
        // setBackground exists from API 16. Older devices fall back to the deprecated
        // setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            holder.columnView.setBackground(stripDrawables[colorPos]);
        } else {
            holder.columnView.setBackgroundDrawable(stripDrawables[colorPos]);
        }

        // Rows are recycled, so every branch below sets visibility and image explicitly; otherwise
        // a reused row would keep the previous item's icons. TextUtils.isEmpty treats both null
        // and a zero-length transcript as missing.
        if (TextUtils.isEmpty(items.get(position).getTranscript())){
            holder.menuButton.setVisibility(View.GONE);

            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "adapter", "BALA t=" + items.get(position).getLocalTrack()+" p="+items.get(position).getPlayed());
            if (items.get(position).getLocalTrack()==0){
                // INVISIBLE hides the icon but keeps its space in the layout, unlike the GONE used
                // for rows with a transcript.
                holder.doneButton.setVisibility(View.INVISIBLE);

            }else {
                holder.doneButton.setVisibility(View.VISIBLE);
                holder.doneButton.setImageResource(R.drawable.ic_done_all);
                // A played value of 1 keeps the full icon set just above. Any other value switches
                // to the gray variant.
                if (items.get(position).getPlayed() == 1) {


                    holder.doneButton.setImageResource(R.drawable.ic_done_all);

                } else {

                    holder.doneButton.setImageResource(R.drawable.ic_done_all_gray);
                }
            }
        }else{
            // With a transcript present, the done icon is removed and the menu icon shows whether
            // the item is pending. markDone sets pending to true.
            holder.doneButton.setVisibility(View.GONE);
        holder.menuButton.setVisibility(View.VISIBLE);
            if (items.get(position).isPending()) {
                holder.menuButton.setImageResource(R.drawable.ic_barcode_trans);
            }else{
                holder.menuButton.setImageResource(R.drawable.ic_barcode_trans_dull);
            }
        }

        CommonUtil.applyTypeface(context, holder.questionName, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
    }

    @Override
    public BarcodeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passes false for attachToRoot because RecyclerView attaches the row itself.
        return new BarcodeViewHolder(inflater.inflate(R.layout.barcode_audio_row_new, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Sets the pending flag and redraws every row; pos must be in range.
     */
    public void markDone(int pos){
        // The changed flag is only visible in rows with a non-empty transcript, since only those
        // show the menu icon.
        items.get(pos).setPending(true);
        notifyDataSetChanged();
    }

    /**
     * Both callbacks receive the clicked view and the holder's adapter position.
     */
    public interface BarcodeItemListener {
        void onItemClick(View v, int position);

        void onMenuClick(View v, int position);
    }



}
