/*
 * Plain holder for one effect entry. Only thumbnail changes after construction.
 */
package com.briledor.gardenphotoframe.sa1.filters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * An entry of the effects list: the photo it previews, its name and its library filter, or null
 * for an effect that FilterManager computes itself.
 */
public class FilterItem {
    /**
     * Source picture, scaled down to make the thumbnail.
     */
    public final Bitmap image;
    public final String name;
    /**
     * Decides how the thumbnail is made and which listener method a tap calls.
     */
    public final Filter filter;
    /** Made by FilterManager.getFilters. */
    public Bitmap thumbnail;

    public FilterItem(Bitmap image, String name, Filter filter) {
        this.image = image;
        this.name = name;
        this.filter = filter;
    }
}
