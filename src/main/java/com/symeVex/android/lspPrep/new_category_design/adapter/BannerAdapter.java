/*
 * Binds CategoryItem entries to banner image rows and passes row taps on to an optional listener.
 * onCreateViewHolder inflates the row, and onBindViewHolder loads each item's image with Glide.
 * Each BannerViewHolder's click handler reads the adapter's listener at tap time, so a listener
 * set after the rows exist still gets clicks.
 */
package com.symeVex.android.lspPrep.new_category_design.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.new_category_design.model.CategoryItem;

import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {
    public List<CategoryItem> items;
    Context context;
    private LayoutInflater inflater;
    BannerClickListener listener;


    public BannerAdapter(Context context, List<CategoryItem> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public BannerAdapter.BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.category_type_banner_row, parent, false);
        return new BannerViewHolder(view);
    }


    @Override
    public void onBindViewHolder(BannerAdapter.BannerViewHolder holder, int position) {
        CategoryItem item = items.get(position);
        // Load the banner image with the default picture as placeholder and error image
        DrawableTypeRequest<String> request = Glide.with(context).load(item.getTitle());
        request.placeholder(R.drawable.bt_centre_default);
        request.error(R.drawable.bt_centre_default);
        request.into(holder.bannerImage);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setClickListener(BannerClickListener listener) {
        this.listener = listener;
    }

    public interface BannerClickListener {
        void onBannerClick(View v, int position);
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView bannerImage;

        public BannerViewHolder(View row) {
            super(row);
            bannerImage = row.findViewById(R.id.banner_ic);
           row.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    // The listener is read from the enclosing adapter when the tap happens. Taps
                    // are ignored while it is null.
                    BannerClickListener listener = outerAdapter().listener;
                    if (listener != null) {
                        // getAdapterPosition is RecyclerView.NO_POSITION (-1) if the row is being
                        // removed or the data changed before the next layout. That value is passed
                        // on unchanged.
                        listener.onBannerClick(v, getAdapterPosition());
                    }
               }
           });
        }

        final BannerAdapter outerAdapter() {
            return BannerAdapter.this;
        }
    }
}
