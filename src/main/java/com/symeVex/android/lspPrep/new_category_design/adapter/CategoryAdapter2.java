/*
 * Binds a list of VideoCategory items into category_pdf_row rows, setting the title and choosing a
 * lock or video icon string from each item's locked value. Clicks go out through
 * OnCategoryClickListener with the view and adapter position. The owner sets the listener and
 * replaces the list through setCategories.
 */
package com.symeVex.android.lspPrep.new_category_design.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.new_category_design.model.VideoCategory;

import java.util.ArrayList;

/**
 * Grid of videos: the title with a video glyph, or a lock glyph when the video is locked.
 */
public class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.VideoViewHolder> {

    /**
     * Not final because setCategories swaps in a new list. The adapter reads the list directly, so
     * changing it from outside needs a notify call.
     */
    private ArrayList<VideoCategory> categories;
    private final Context context;
    private OnCategoryClickListener listener;

    public CategoryAdapter2(Context context, ArrayList<VideoCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.category_pdf_row, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        VideoCategory video = categories.get(position);
        holder.nameView.setText(video.getTitle());
        // Only a locked value of exactly 1 shows the lock glyph; 0 or any other number shows the
        // video glyph.
        holder.iconView.setText(context.getString(video.getLocked() == 1 ? R.string.category_locked_icon : R.string.category_video_icon));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public void setCategories(ArrayList<VideoCategory> categories) {
        this.categories = categories;
        // notifyDataSetChanged rebinds every row, because nothing here tracks which items changed.
        notifyDataSetChanged();
    }

    public void setClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    public interface OnCategoryClickListener {
        void onItemClick(View view, int position);
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, iconView;

        VideoViewHolder(View row) {
            super(row);
            nameView = row.findViewById(R.id.test_name);
            iconView = row.findViewById(R.id.icon);
            // The listener is looked up at click time. A listener set after rows were created
            // still receives clicks, and clicks before any listener is set are ignored.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition can return NO_POSITION (-1) while a row is being
                        // removed or the data is reloading, so the listener must check it before
                        // indexing.
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
