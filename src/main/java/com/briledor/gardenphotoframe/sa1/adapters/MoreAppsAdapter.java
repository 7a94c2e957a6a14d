/*
 * RecyclerView version of the related-app list. Each FrameItem becomes a row with its name and its
 * logo, loaded by Picasso. A tap on the row reports the row view and its current adapter position.
 */
package com.briledor.gardenphotoframe.sa1.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briledor.gardenphotoframe.sa1.R;
import com.briledor.gardenphotoframe.sa1.data.FrameItem;
import com.briledor.gardenphotoframe.sa1.listeners.ItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * List of related apps (logo and name); a tap calls onItemClick(view, position).
 */
public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.AppViewHolder> {
    private final Context context;
    private final ArrayList<FrameItem> items;
    private ItemClickListener itemClickListener;

    public MoreAppsAdapter(Context context, ArrayList<FrameItem> items) {
        this.context = context;
        this.items = items;
    }

    public ArrayList<FrameItem> getItems() {
        return items;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with attachToRoot false, because RecyclerView attaches them itself.
        return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.related_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, int position) {
        FrameItem item = items.get(position);
        holder.name.setText(item.getName());
        // into cancels any earlier Picasso load into the same ImageView, so a recycled row doesn't
        // end up with an old logo.
        Picasso.with(context).load(item.getLogo()).placeholder(R.drawable.noimg_frame).into(holder.logo);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // getAdapterPosition is read at tap time, so the position follows later
                    // inserts or moves. It is RecyclerView.NO_POSITION (-1) if the row has been
                    // removed in the meantime.
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Caches the two child views once per row, so binding doesn't search the layout again.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final TextView name;

        AppViewHolder(View itemView) {
            super(itemView);
            logo = (ImageView) itemView.findViewById(R.id.appLogo);
            name = (TextView) itemView.findViewById(R.id.appName);
        }
    }
}
