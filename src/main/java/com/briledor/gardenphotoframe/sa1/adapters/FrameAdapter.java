/*
 * Adapts two parallel URL lists to grid cells. thumbs supplies the count and the image that
 * Picasso loads into each cell, and urls supplies getItem. Only a tap on a cell's image reaches
 * the listener, with the cell's position.
 */
package com.briledor.gardenphotoframe.sa1.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.briledor.gardenphotoframe.sa1.R;
import com.briledor.gardenphotoframe.sa1.listeners.ItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid of downloadable thumbnails. A tap calls onItemClick(null, position): the null view tells
 * the listener that the tap came from this grid.
 */
public class FrameAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Indexed in step with thumbs. It must be at least as long, since getItem reads it at any
     * position below the thumbs count.
     */
    private final ArrayList<String> urls;
    private final ArrayList<String> thumbs;
    private ItemClickListener itemClickListener;

    public FrameAdapter(Context context, ArrayList<String> urls, ArrayList<String> thumbs) {
        this.context = context;
        this.urls = urls;
        this.thumbs = thumbs;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        // Counted from thumbs, not from urls.
        return thumbs.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.frame_thum, parent, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.framethumbimage);
        // The placeholder shows while the thumbnail loads.
        Picasso.with(context).load(thumbs.get(position)).placeholder(R.drawable.noimg_frame).into(imageView);
        // The listener is set on the image, not on the whole cell. It is replaced on every bind,
        // so recycled cells report their current position.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(null, position);
                }
            }
        });
        return view;
    }
}
