/*
 * Callbacks that FilterAdapter makes when an effect is tapped, one for each kind of effect.
 */
package com.briledor.gardenphotoframe.sa1.filters;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * Tap on an effect: a library filter, or an effect of FilterManager at that adapter position.
 */
public interface FilterListener {
    void onPreviewRequested(int position);

    void onFilterSelected(Filter filter);
}
