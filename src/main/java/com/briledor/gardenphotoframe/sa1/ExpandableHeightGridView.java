/*
 * Makes the grid measure itself at the full height of all its rows when the flag is on. It
 * replaces the height limit in onMeasure with the largest AT_MOST size and then pins its layout
 * height to the result.
 */
package com.briledor.gardenphotoframe.sa1;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * A GridView that, once expanded, is as tall as all its rows, so that it can sit inside a
 * scrolling layout.
 */
public class ExpandableHeightGridView extends GridView {
    /**
     * Read only by onMeasure. False keeps plain GridView measuring.
     */
    private boolean expanded = false;

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // The largest height a MeasureSpec can carry, so the grid measures every row.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            ViewGroup.LayoutParams params = getLayoutParams();
            // Pins the layout height to that full height, so later layout passes keep every row.
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
