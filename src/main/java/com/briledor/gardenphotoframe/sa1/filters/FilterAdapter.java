/*
 * Binds each FilterItem's precomputed thumbnail and name into a row cell and sends taps to one
 * FilterListener. The method it calls depends on whether the item carries a library filter.
 */
package com.briledor.gardenphotoframe.sa1.filters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briledor.gardenphotoframe.sa1.R;

import java.util.List;

/**
 * Row of effects, each its thumbnail and name. A tap on an item with a library filter calls
 * onFilterSelected, on one without calls onPreviewRequested with its position.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    private final List<FilterItem> items;
    private final FilterListener listener;

    public FilterAdapter(List<FilterItem> items, FilterListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.filters_thum, parent, false));
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, int position) {
        final FilterItem item = items.get(position);
        // thumbnail is filled by FilterManager.getFilters. An item that never went through it
        // shows no picture.
        holder.imageView.setImageBitmap(item.thumbnail);
        holder.labelView.setText(item.name);
        // Set on the image only and rebound for each position, so recycled cells report the item
        // they now show.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.filter != null) {
                    listener.onFilterSelected(item.filter);
                } else {
                    // Read at tap time, so the position stays right after list changes. It is
                    // NO_POSITION (-1) if the row was removed in the meantime.
                    listener.onPreviewRequested(holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Holds the effect image and its label, looked up once per row.
     */
    static class FilterViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView labelView;

        FilterViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imgEffect);
            labelView = (TextView) itemView.findViewById(R.id.imgDesc);
        }
    }
}
