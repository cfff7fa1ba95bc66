/*
 * Shows a list of Triple items as rows, each with a name and a cover image loaded by Glide, and
 * opens the tapped item's link in WebViewClass. The adapter keeps the list it is given by
 * reference, and updateBooks swaps in a new list and redraws every row. Each view holder handles
 * its own clicks, and a click does something only after setOnItemClickListener has stored a
 * listener. The link comes from the Triple at the holder's current adapter position, not from the
 * position it had when bound.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.classes.WebViewClass;
import com.symeVex.android.lspPrep.model.Triple;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.util.List;

public class EbookAdapter extends RecyclerView.Adapter<EbookAdapter.EbookViewHolder>
{

    private List<Triple> books;
    private OnBookClickListener listener;

    Context context;

    /**
     * Shared by all rows. onBindViewHolder overwrites it with each bound book's link and a click
     * overwrites it with the tapped book's link, so outside a click it holds whichever link was
     * set last.
     */
    private String selectedLink = "";

    public EbookAdapter(Context context,List<Triple> books)
    {
        CommonUtil.getDatabase(context);
        this.context = context;
        this.books = books;
    }

    public class EbookViewHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        RelativeLayout rowView;

        ImageView logoView;

        String selectedTitle;

        EbookViewHolder(View v){
            super(v);

            nameView = (TextView) v.findViewById(R.id.book_name);

            rowView = (RelativeLayout) v.findViewById(R.id.book_row);

            logoView = (ImageView)  v.findViewById(R.id.book_logo);

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens on a click until setOnItemClickListener has been given a
                    // non-null listener, even though the listener's own methods are never called.
                    if(listener != null){
                        // getAdapterPosition is read at click time, so the Triple used matches the
                        // row as it stands now rather than when it was bound.
                        Triple current = books.get(getAdapterPosition());

                        selectedLink =current.getBookLink();
                        selectedTitle = current.getBookName();

                        // A link that contains ".pdf" or ".doc" anywhere, for example
                        // "files/notes.docx", is wrapped in the viewer URL. Any other link is
                        // passed on as it is.
                        Intent intent = new Intent(context, WebViewClass.class);

                        // PDF and DOC files are opened through the Google Docs viewer
                        intent.putExtra("link", selectedLink.contains(".pdf")||selectedLink.contains(".doc")?"https://docs.google.com/viewer?embedded=true&url="+selectedLink:selectedLink);
                        intent.putExtra("for_video", false);
                        intent.putExtra("headertitle",current.getBookName());
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public EbookAdapter.EbookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem= LayoutInflater.from(context).inflate(R.layout.ebook_row_final, parent, false);

        return new EbookViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(EbookAdapter.EbookViewHolder holder, int position) {
        Triple book = books.get(position);

        holder.nameView.setText(book.getBookName());
        Log.e("bookName",book.getBookName());
        // Loads the cover from getCoverUrl, with splash_loading as the placeholder, and caches every
        // variant.
        DrawableTypeRequest<String> d = Glide.with(context).load(book.getCoverUrl());
        d.placeholder(R.drawable.splash_loading);
        d.diskCacheStrategy(DiskCacheStrategy.ALL);
        d.crossFade();
        d.into(holder.logoView);

        selectedLink = book.getBookLink();
    }

    public interface OnBookClickListener{

    }

    /**
     * Passing null turns row clicks off again.
     */
    public void setOnItemClickListener(OnBookClickListener bookListener){
        this.listener = bookListener;
    }

    /**
     * Replaces the list reference instead of copying items, then notifyDataSetChanged rebinds
     * every row, and getItemCount reads the new list from then on.
     */
    public void updateBooks(List<Triple> newBooks){
        books = newBooks;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return books.size();
    }
}
