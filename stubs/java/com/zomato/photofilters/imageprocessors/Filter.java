// Stand-in for the photo-filter library's Filter (not served here): a list of per-pixel steps
// done by NativeImageProcessor. A Filter with no steps returns the bitmap as it is.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {
    /** One per-pixel step over a bitmap's ARGB pixels. */
    public interface Step {
        void process(int[] pixels);
    }

    private final List<Step> steps = new ArrayList<>();

    /**
     * The library's Filter takes SubFilter objects through addSubFilter; steps here are plain
     * lambdas over the pixel array.
     */
    public Filter addStep(Step step) {
        steps.add(step);
        return this;
    }

    /** Works on the bitmap itself when it is mutable, else on a mutable copy. */
    public Bitmap processFilter(Bitmap bitmap) {
        if (steps.isEmpty()) {
            return bitmap;
        }
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = out.getWidth();
        int height = out.getHeight();
        int[] pixels = new int[width * height];
        out.getPixels(pixels, 0, width, 0, 0, width, height);
        for (Step step : steps) {
            step.process(pixels);
        }
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }
}
