/*
 * Holds a static, process-wide list of effect entries and computes the named effects directly on
 * ARGB pixel arrays. getFilters makes every entry's thumbnail, either through its library filter
 * or through applyEffect by name. getPreview applies one entry's named effect to a full bitmap.
 * applyEffect reads each pixel and its neighbours from an untouched input array and writes to a
 * separate output, so no result depends on pixels already changed.
 */
package com.briledor.gardenphotoframe.sa1.filters;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The effects list, and the named effects (Gray, Neon, Tv, Block, Sharpen, Light, Lomo, Soft Glow,
 * Sketch, Gotham) computed on a bitmap's pixels.
 */
public class FilterManager {
    private static final int THUMBNAIL_DP = 72;
    /**
     * Static, so every caller shares one list until clear. addFilter appends without checking for
     * duplicates.
     */
    private static final List<FilterItem> filters = new ArrayList<>();

    private FilterManager() {
    }

    public static void clear() {
        filters.clear();
    }

    public static void addFilter(FilterItem item) {
        filters.add(item);
    }

    /** The list, each item with its thumbnail: its photo, made small, with its effect. */
    public static List<FilterItem> getFilters(Context context) {
        // Thumbnail side in pixels. Example: 72 dp at density 3 gives 216 px.
        int size = Math.round(THUMBNAIL_DP * context.getResources().getDisplayMetrics().density);
        for (FilterItem item : filters) {
            // Scaled to a square whatever the photo's shape, then copied to a mutable ARGB_8888
            // bitmap for the effect to work on.
            Bitmap small = Bitmap.createScaledBitmap(item.image, size, size, true).copy(Bitmap.Config.ARGB_8888, true);
            item.thumbnail = item.filter != null ? item.filter.processFilter(small) : applyEffect(item.name, small);
        }
        return filters;
    }

    /** The named effect of the index-th item (counted from 1) applied to a copy of the bitmap. */
    public static Bitmap getPreview(int index, Bitmap bitmap) {
        // Example: index 3 uses the third entry, filters.get(2). An index of 0 throws
        // IndexOutOfBoundsException.
        return applyEffect(filters.get(index - 1).name, bitmap);
    }

    static Bitmap applyEffect(String name, Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] in = new int[w * h];
        bitmap.getPixels(in, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        float centreX = w / 2f;
        float centreY = h / 2f;
        // Distance from the centre to a corner, used to scale d into 0..1. It is positive for any
        // bitmap at least one pixel in size.
        float farthest = (float) Math.hypot(centreX, centreY);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = in[y * w + x];
                float r = red(c), g = green(c), b = blue(c);
                float grey = 0.299f * r + 0.587f * g + 0.114f * b;
                // 0 at the centre, 1 in the corners
                float d = (float) Math.hypot(x - centreX, y - centreY) / farthest;
                // A name that matches no case leaves the channels unchanged, so the output is a
                // plain copy.
                switch (name) {
                    case "Gray":
                        r = g = b = grey;
                        break;
                    // Neon triples each channel's edge strength. Anything above 255 is clamped
                    // when the pixel is packed.
                    case "Neon":
                        // bright edges on black
                        r = 3 * edge(in, w, h, x, y, 16);
                        g = 3 * edge(in, w, h, x, y, 8);
                        b = 3 * edge(in, w, h, x, y, 0);
                        break;
                    case "Tv":
                        // dark scan lines on every other row
                        if (y % 2 == 1) {
                            r /= 2;
                            g /= 2;
                            b /= 2;
                        }
                        break;
                    // Example: x = 13 falls in the block starting at 8, so its sample column is
                    // 12. The last partial block is clipped to w - 1 and h - 1.
                    case "Block": {
                        // 8x8 mosaic: each block takes its centre pixel's colour
                        int cc = in[Math.min(h - 1, y / 8 * 8 + 4) * w + Math.min(w - 1, x / 8 * 8 + 4)];
                        r = red(cc);
                        g = green(cc);
                        b = blue(cc);
                        break;
                    }
                    case "Sharpen":
                        // Five times the pixel minus its four neighbours. A flat area keeps its
                        // value (5 × 100 − 400 = 100), while differences grow.
                        r = 5 * r - around(in, w, h, x, y, 16);
                        g = 5 * g - around(in, w, h, x, y, 8);
                        b = 5 * b - around(in, w, h, x, y, 0);
                        break;
                    case "Light": {
                        // up to half as bright again towards the centre
                        float f = 1 + 0.5f * (1 - d);
                        // f is 1.5 at the centre (d = 0) and 1 in the corners (d = 1).
                        r *= f;
                        g *= f;
                        b *= f;
                        break;
                    }
                    case "Lomo": {
                        // stronger contrast, corners darkened
                        float f = 1 - 0.6f * d * d;
                        // f is 1 at the centre and 0.4 in the corners. The 1.2 stretch around
                        // 127.5 turns 200 into 214.5 before darkening.
                        r = ((r - 127.5f) * 1.2f + 127.5f) * f;
                        g = ((g - 127.5f) * 1.2f + 127.5f) * f;
                        b = ((b - 127.5f) * 1.2f + 127.5f) * f;
                        break;
                    }
                    case "Soft Glow":
                        // screen blend with a blurred copy
                        r = screen(r, (r + around(in, w, h, x, y, 16)) / 5);
                        // The blur is the mean of the pixel and its four neighbours. Example:
                        // screen(128, 128) = 255 − 127 × 127 / 255 ≈ 191.75, lighter than either
                        // input.
                        g = screen(g, (g + around(in, w, h, x, y, 8)) / 5);
                        b = screen(b, (b + around(in, w, h, x, y, 0)) / 5);
                        break;
                    // 3 × sum / 3 cancels in integer arithmetic, so the value is 255 minus the
                    // summed edge strengths of the three channels.
                    case "Sketch":
                        // dark strokes where the grey changes, on white
                        r = g = b = 255 - 3 * (edge(in, w, h, x, y, 16) + edge(in, w, h, x, y, 8) + edge(in, w, h, x, y, 0)) / 3;
                        break;
                    // Keeps 20% of each channel's difference from grey, stretches contrast by 1.3
                    // around 127.5, and adds 20 to blue.
                    case "Gotham":
                        // nearly grey, cooler and harder
                        r = ((grey + (r - grey) * 0.2f) - 127.5f) * 1.3f + 127.5f;
                        g = ((grey + (g - grey) * 0.2f) - 127.5f) * 1.3f + 127.5f;
                        b = ((grey + (b - grey) * 0.2f) - 127.5f) * 1.3f + 127.5f + 20;
                        break;
                }
                // The source alpha is kept. The colour channels are clamped to 0..255 and packed
                // back as ARGB.
                out[y * w + x] = (c & 0xff000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
            }
        }
        // createBitmap from an int array gives an immutable bitmap, and the copy makes the result
        // mutable.
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    private static int red(int c) {
        return (c >> 16) & 0xff;
    }

    private static int green(int c) {
        return (c >> 8) & 0xff;
    }

    private static int blue(int c) {
        return c & 0xff;
    }

    private static int clamp(float v) {
        // Rounds to the nearest integer, so 127.6 becomes 128 and −3 becomes 0.
        return v < 0 ? 0 : (v > 255 ? 255 : Math.round(v));
    }

    /** A channel (by its shift) of the pixel at x, y, the nearest edge pixel when outside. */
    private static int channel(int[] p, int w, int h, int x, int y, int shift) {
        // Coordinates outside the bitmap are clamped to the nearest edge, so border pixels repeat.
        return (p[Math.max(0, Math.min(h - 1, y)) * w + Math.max(0, Math.min(w - 1, x))] >> shift) & 0xff;
    }

    /** Sum of the channel over the four neighbours. */
    private static int around(int[] p, int w, int h, int x, int y, int shift) {
        // Example: neighbours of 90, 110, 100 and 100 sum to 400.
        return channel(p, w, h, x - 1, y, shift) + channel(p, w, h, x + 1, y, shift)
                + channel(p, w, h, x, y - 1, shift) + channel(p, w, h, x, y + 1, shift);
    }

    /** How much the channel changes to the right and downwards. */
    private static int edge(int[] p, int w, int h, int x, int y, int shift) {
        int here = channel(p, w, h, x, y, shift);
        // Example: 100 here, 130 to the right and 90 below give 30 + 10 = 40.
        return Math.abs(channel(p, w, h, x + 1, y, shift) - here) + Math.abs(channel(p, w, h, x, y + 1, shift) - here);
    }

    private static float screen(float a, float b) {
        // Screen blend, never darker than either input. An input of 0 returns the other value
        // unchanged.
        return 255 - (255 - a) * (255 - b) / 255;
    }
}
