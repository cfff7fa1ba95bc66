/*
 * Binds each ContactInfo of the given list to a comment_row view. The user name, posted-on text
 * and comment go into three TextViews that are looked up once per holder. The list is read by
 * index on every bind and not copied, so changes the caller makes to it appear after the adapter
 * is notified. No click handling is set up.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.model.ContactInfo;

import java.util.List;

/**
 * Rows of CommentDialog: who wrote the comment, when, and the comment.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    Context context;
    List<ContactInfo> comments;

    public CommentAdapter(Context context, List<ContactInfo> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.comment_row, parent, false);
        return new CommentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        // Each row reads all three fields from one ContactInfo. The posted-on value is shown
        // exactly as stored, with no date formatting.
        ContactInfo comment = comments.get(position);
        holder.nameView.setText(comment.getUserName());
        holder.dateView.setText(comment.getPostedOn());
        holder.commentView.setText(comment.getComment());
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, dateView, commentView;

        CommentViewHolder(View itemView) {
            super(itemView);
            // The three views are found once, when the holder is created. Binds then only set
            // their text, which is what recycling relies on.
            nameView = itemView.findViewById(R.id.comment_name);
            dateView = itemView.findViewById(R.id.comment_date);
            commentView = itemView.findViewById(R.id.comment_text);
        }
    }
}
