/*
 * Shows one RecyclerView list that mixes section header rows and post rows, both taken from a
 * single list of Address items. The constructor walks the list once and records in headerFlags
 * whether each item has a heading. getItemViewType turns that flag into view type 1 for a header
 * or 0 for a post, onCreateViewHolder inflates the matching layout, and the holder looks up only
 * the views for its type and attaches click handling. Taps are passed to the OnItemClickListener
 * with a type code, 1 for "View All" and 2 for a post row, so a listener must be set before rows
 * can be tapped.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.customViews.CustomTextviews;
import com.symeVex.android.lspPrep.model.Address;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class GkListAdapter extends RecyclerView.Adapter<GkListAdapter.GkViewHolder> {

    /**
     * Starts as null and is set only by setOnItemClickListener; both click handlers call it with
     * no null check, so a tap before it is set throws.
     */
    OnItemClickListener listener;
    Context context;
    /**
     * Parallel to items: entry i is true when item i has a heading. It is filled only in the
     * constructor, so it must keep the same length and order as items.
     */
    List<Boolean> headerFlags = new ArrayList<>();
    List<Address> items = new ArrayList<>();
    LayoutInflater inflater;
    /**
     * On header rows, 1 shows the "View All" link and any other value hides it.
     */
    int layoutType;

    public GkListAdapter(Context context, List<Address> items, int layoutType) {
        this.context = context;
        this.items = items;
        this.layoutType = layoutType;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Builds one flag per item, in order, so that getItemViewType and onBindViewHolder can
        // look up a position in headerFlags and in items with the same index.
        for(int i = 0; i< items.size(); i++) {
            if(items.get(i).getHeading() != null) {
                headerFlags.add(true);
            }else {
                headerFlags.add(false);
            }
        }
    }

    public void setOnItemClickListener(GkListAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }
    @Override
    public void onBindViewHolder(GkViewHolder holder, int position) {

        // Header rows are bound only to headingView and viewAllView, the only views a type 1
        // holder looks up.
        if(headerFlags.get(position)) {
            holder.headingView.setText(items.get(position).getHeading().getHeadingTitle());
            holder.headingView.setFont(CommonUtil.FontType.CALIBRI, 0);
            holder.viewAllView.setText("View All");
            holder.viewAllView.setFont(CommonUtil.FontType.CALIBRI, 0);
            if(layoutType == 1) {
                holder.viewAllView.setVisibility(View.VISIBLE);
            }else {
                holder.viewAllView.setVisibility(View.GONE);
            }
        }else {
            // ss is the first character of the post title, so an empty title throws here.
            String ss = "" + items.get(position).getPostTitle().charAt(0);
            holder.gkHeadingView.setText(items.get(position).getPostTitle());
            holder.gkHeadingView.setFont(CommonUtil.FontType.CALIBRI, 0);
            // Badge character: the first one if it is a digit, otherwise the second one
            String headingChar = (ss.matches("") || ss.matches("") || ss.matches(".*[0-9].*")) ? "" + items.get(position).getPostTitle().charAt(0) : "" + items.get(position).getPostTitle().charAt(1);
            holder.txtHeadingView.setText(headingChar);
            // Cycles the badge colour through six strip colours by position. Header positions
            // count too, so position 7 gives 7 % 6 = 1 and takes strip2.
            switch (position%6){
                case 0:
                    holder.txtHeadingView.setBackgroundColor(ContextCompat.getColor(context, R.color.strip1));
                    break;
                case 1:
                    holder.txtHeadingView.setBackgroundColor(ContextCompat.getColor(context, R.color.strip2));
                    break;
                case 2:
                    holder.txtHeadingView.setBackgroundColor(ContextCompat.getColor(context, R.color.strip3));
                    break;
                case 3:
                    holder.txtHeadingView.setBackgroundColor(ContextCompat.getColor(context, R.color.strip4));
                    break;
                case 4:
                    holder.txtHeadingView.setBackgroundColor(ContextCompat.getColor(context, R.color.strip5));
                    break;
                case 5:
                    holder.txtHeadingView.setBackgroundColor(ContextCompat.getColor(context, R.color.strip6));
                    break;
            }
            holder.txtHeadingView.setFont(CommonUtil.FontType.CALIBRI, 0);
        }

    }
    @Override
    public GkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.gk_list_row, parent, false);
        // viewType comes from getItemViewType: 0 inflates the post row layout and 1 inflates the
        // header layout.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.gk_list_row, parent, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.gklistheader, parent, false);
                break;
        }
        return new GkViewHolder(view, viewType);
    }

    /**
     * Only the fields for its own view type are assigned and the others stay null, so binding must
     * touch only the fields that match the flag for that position.
     */
    class GkViewHolder extends RecyclerView.ViewHolder {

        CustomTextviews headingView, viewAllView, gkHeadingView, txtHeadingView;
        public GkViewHolder(final View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case 0:
                    // The whole row is the click target for a post.
                    final LinearLayout containerView = (LinearLayout) itemView.findViewById(R.id.container);
                    gkHeadingView = (CustomTextviews) itemView.findViewById(R.id.gk_heading);
                    txtHeadingView = (CustomTextviews) itemView.findViewById(R.id.txt_heading);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // getAdapterPosition is read at click time, so the listener receives
                            // the row's current position and not the position it had when it was
                            // bound.
                            listener.onItemClick(view, getAdapterPosition(), 2);
                        }
                    });
                    break;
                case 1:
                    headingView = (CustomTextviews) itemView.findViewById(R.id.categoryheading);
                    viewAllView = (CustomTextviews) itemView.findViewById(R.id.categoryViewAll);
                    // The header is forced to full parent width, with its height wrapping its
                    // content.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    itemView.setLayoutParams(layoutParams);
                    // On headers only the "View All" text is clickable; the rest of the header row
                    // ignores taps.
                    viewAllView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onItemClick(view, getAdapterPosition(), 1);
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the precomputed flag to a view type: 1 for a header, 0 for a post.
        return headerFlags.get(position) ? 1: 0;
    }

    public interface OnItemClickListener {
        /**
         * type is 1 when "View All" on a header is tapped and 2 when a post row is tapped.
         */
        public void onItemClick(View view, int position, int type);
    }

}
