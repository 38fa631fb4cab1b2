/*
 * Supplies BannerLayout's items from a list of drawable ids, one ImageView per id, and forwards
 * taps to an optional listener. The list is read on every bind and count, so its size and order
 * are the item count and order.
 */
package com.lanrinor.mkf.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrinor.mkf.banner.BannerLayout;

import java.util.List;

/**
 * Banner items: one picture per drawable id. A tap reports the item's own index in the list.
 */
public class WebBannerAdapter extends RecyclerView.Adapter<WebBannerAdapter.BannerHolder> {
    private final Context context;
    /**
     * The reference is stored as given, not copied.
     */
    private final List<Integer> drawableIds;
    private BannerLayout.OnBannerItemClickListener onBannerItemClickListener;

    public WebBannerAdapter(Context context, List<Integer> drawableIds) {
        this.context = context;
        this.drawableIds = drawableIds;
    }

    public void setOnBannerItemClickListener(BannerLayout.OnBannerItemClickListener onBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    @NonNull
    @Override
    public BannerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // MATCH_PARENT fills the RecyclerView's area inside its padding, which BannerLayout sets
        // to half the banner width.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new BannerHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull final BannerHolder holder, int position) {
        holder.imageView.setImageResource(drawableIds.get(position));
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read on each tap, so one set after binding still applies.
                if (onBannerItemClickListener != null) {
                    // getAdapterPosition gives the item's current index rather than the bound one.
                    // It is NO_POSITION (-1) while the item is being removed.
                    onBannerItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return drawableIds.size();
    }

    static class BannerHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        BannerHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
