/*
 * Single-method callback that passes the tapped view with its position, so one listener can serve
 * every row.
 */
package com.briledor.gardenphotoframe.sa1.listeners;

import android.view.View;

/**
 * Tap on an item of one of the app's adapters.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
