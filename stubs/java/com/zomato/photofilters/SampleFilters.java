// Stand-in for the photo-filter library's SampleFilters (not served here): five ready filters,
// each a mix of NativeImageProcessor's brightness, contrast, colour overlay and saturation.
package com.zomato.photofilters;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * These fixed brightness, contrast, saturation and overlay steps give different images from the
 * library's same-named filters, which rest mainly on tone curves.
 */
public final class SampleFilters {
    private SampleFilters() {
    }

    public static Filter getStarLitFilter() {
        return new Filter()
                .addStep(pixels -> NativeImageProcessor.doContrast(pixels, 1.3f))
                .addStep(pixels -> NativeImageProcessor.doBrightness(pixels, 15));
    }

    public static Filter getBlueMessFilter() {
        return new Filter()
                .addStep(pixels -> NativeImageProcessor.doColorOverlay(pixels, 30, 0.2f, 0.4f, 0.9f))
                .addStep(pixels -> NativeImageProcessor.doBrightness(pixels, 10));
    }

    public static Filter getAweStruckVibeFilter() {
        return new Filter()
                .addStep(pixels -> NativeImageProcessor.doSaturation(pixels, 1.6f))
                .addStep(pixels -> NativeImageProcessor.doContrast(pixels, 1.2f));
    }

    public static Filter getLimeStutterFilter() {
        return new Filter()
                .addStep(pixels -> NativeImageProcessor.doColorOverlay(pixels, 40, 0.6f, 1.0f, 0.2f));
    }

    public static Filter getNightWhisperFilter() {
        return new Filter()
                .addStep(pixels -> NativeImageProcessor.doBrightness(pixels, -30))
                .addStep(pixels -> NativeImageProcessor.doSaturation(pixels, 0.5f))
                .addStep(pixels -> NativeImageProcessor.doColorOverlay(pixels, 20, 0.3f, 0.3f, 0.6f));
    }
}
