// Stand-in for the photo-filter library's native bridge (not served here). The methods work in
// place on ARGB pixels and keep alpha; the C side is stubs/native/NativeImageProcessor.c, built by
// the build into libNativeImageProcessor, which the app loads itself (System.loadLibrary).
package com.zomato.photofilters;

/**
 * The library's methods also take the image width and height; these take only the pixel array.
 */
public final class NativeImageProcessor {
    private NativeImageProcessor() {
    }

    /** Adds value to each colour channel. */
    public static native void doBrightness(int[] pixels, int value);

    /** Spreads each channel away from the middle grey by the factor. */
    public static native void doContrast(int[] pixels, float factor);

    /** Mixes depth (0..100) percent of the colour (channels 0..1) into each pixel. */
    public static native void doColorOverlay(int[] pixels, int depth, float red, float green, float blue);

    /** Moves each channel away from the pixel's grey by the level (0 gives grey, 1 keeps it). */
    public static native void doSaturation(int[] pixels, float level);
}
