/*
 * Adapts a list of FrameItem entries to grid cells, loading each logo with Picasso behind a
 * placeholder. Taps are reported with the tapped cell view and its position.
 */
package com.briledor.gardenphotoframe.sa1.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briledor.gardenphotoframe.sa1.R;
import com.briledor.gardenphotoframe.sa1.data.FrameItem;
import com.briledor.gardenphotoframe.sa1.listeners.ItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid of related apps: each cell shows the app's logo and name; a tap goes to the listener.
 */
public class ExitAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<FrameItem> items;
    /**
     * Optional. Taps are dropped while it is null.
     */
    private ItemClickListener itemClickListener;

    public ExitAdapter(Context context, ArrayList<FrameItem> items) {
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
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled cell when there is one, and inflates a new one only otherwise.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.related_app_item, parent, false);
        FrameItem item = items.get(position);
        ((TextView) view.findViewById(R.id.appName)).setText(item.getName());
        Picasso.with(context).load(item.getLogo()).placeholder(R.drawable.noimg_frame)
                .into((ImageView) view.findViewById(R.id.appLogo));
        // A fresh listener is set on every bind, so a recycled cell reports its current position
        // rather than the one it was first made for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Passes the cell view itself, unlike FrameAdapter, which passes null.
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
        return view;
    }
}
