/*
 * Checks three app rules directly, without an activity: the order of FrameStore's history lists,
 * how often AdManager allows an interstitial given the stored ad_count, and FilterManager's
 * preview index and two of its effects.
 */
package com.briledor.gardenphotoframe.sa1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.briledor.gardenphotoframe.sa1.data.FrameStore;
import com.briledor.gardenphotoframe.sa1.filters.FilterItem;
import com.briledor.gardenphotoframe.sa1.filters.FilterManager;
import com.briledor.gardenphotoframe.sa1.utils.AdManager;
import com.zomato.photofilters.imageprocessors.Filter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void historyListsComeOldestFirstWithFramesAndThumbsInStep() {
        FrameStore store = new FrameStore(context);
        // Frame ids 7 then 3 come back in save order, not sorted by id, and each frame's path and
        // thumb stay at the same index.
        store.saveFrame(7, "f7", "t7");
        store.saveFrame(3, "f3", "t3");
        store.saveSticker(5, "s5");
        store.saveSticker(1, "s1");
        assertEquals(Arrays.asList("f7", "f3"), store.getRecentPaths());
        assertEquals(Arrays.asList("t7", "t3"), store.getRecentFrames());
        assertEquals(Arrays.asList("s5", "s1"), store.getRecentStickers());
        assertEquals(1, store.getFrameCount(3));
        // Id 5 was saved only as a sticker, so it counts no frames.
        assertEquals(0, store.getFrameCount(5));
    }

    @Test
    public void interstitialComesEveryAdCountthActionAndNeverWithoutACount() {
        AdManager.getInstance(context);
        // With no ad_count stored, no ad is due.
        assertFalse(AdManager.shouldShowAd());
        context.getSharedPreferences("QuickFrameShared", 0).edit().putInt("ad_count", 2).apply();
        // With a count of 2 the calls alternate false, true: every second action gets an ad.
        assertFalse(AdManager.shouldShowAd());
        assertTrue(AdManager.shouldShowAd());
        assertFalse(AdManager.shouldShowAd());
        assertTrue(AdManager.shouldShowAd());
    }

    @Test
    public void previewIndexCountsFromOneAndNamedEffectsWorkOnThePixels() {
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 100, 50));
        // The filter list is static, so it is cleared first to keep indexes from shifting.
        FilterManager.clear();
        FilterManager.addFilter(new FilterItem(photo, "Original", new Filter()));
        FilterManager.addFilter(new FilterItem(photo, "Gray", null));
        FilterManager.addFilter(new FilterItem(photo, "Tv", null));
        // Index 2 is the second filter added, Gray, so indexes count from one.
        int grey = FilterManager.getPreview(2, photo).getPixel(0, 0);
        assertEquals(Color.rgb(124, 124, 124), grey);
        Bitmap tv = FilterManager.getPreview(3, photo);
        assertEquals(Color.rgb(200, 100, 50), tv.getPixel(0, 0));
        // Tv keeps row 0 and halves row 1 to (100, 50, 25).
        assertEquals(Color.rgb(100, 50, 25), tv.getPixel(0, 1));
        // The source photo keeps its colour, so previews work on a copy.
        assertEquals(Color.rgb(200, 100, 50), photo.getPixel(0, 1));
    }
}
