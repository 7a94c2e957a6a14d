/*
 * A process-wide singleton tied to the application context. getInstance must run once before the
 * static shouldShowAd can count anything, because the counter lives on the instance. Ad unit ids
 * and the interstitial frequency are read from the QuickFrameShared preferences on every call, so
 * newly stored settings take effect without rebuilding the manager. Banner and native slots share
 * one helper that replaces whatever the layout held.
 */
package com.briledor.gardenphotoframe.sa1.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads the app's ads with the ad unit ids stored from the server settings, and counts the
 * actions between interstitials.
 */
public class AdManager {
    /**
     * The single shared instance; it is replaced when a different application context arrives,
     * which also resets actionCount to zero.
     */
    private static AdManager instance;

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Actions counted by this instance; it only advances while ad_count is positive, so a zero
     * setting leaves it untouched.
     */
    private int actionCount;

    private AdManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("QuickFrameShared", Context.MODE_PRIVATE);
    }

    public static synchronized AdManager getInstance(Context context) {
        // Storing the application context rather than the caller's keeps the singleton from
        // holding on to an activity.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AdManager(app);
        }
        return instance;
    }

    /**
     * Counts one action and tells whether it is every "ad_count"-th one. With no stored count (or
     * 0), or before any AdManager exists, no interstitial is shown.
     */
    public static synchronized boolean shouldShowAd() {
        if (instance == null) {
            return false;
        }
        int every = instance.prefs.getInt("ad_count", 0);
        if (every <= 0) {
            return false;
        }
        instance.actionCount++;
        // With ad_count 3, the third, sixth and ninth calls return true and all others return
        // false.
        return instance.actionCount % every == 0;
    }

    /** Fills the layout with a native ad slot; the caller listens to the returned view. */
    public AdView loadNative(RelativeLayout layout) {
        return loadInto(layout, AdSize.SMART_BANNER, prefs.getString("admob_native_id", ""));
    }

    public AdView loadBanner(AdSize size, RelativeLayout layout) {
        return loadInto(layout, size, prefs.getString("admob_banner_id", ""));
    }

    public InterstitialAd loadInterstitial() {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(prefs.getString("admob_interstitial_id", ""));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        return interstitialAd;
    }

    private AdView loadInto(RelativeLayout layout, AdSize size, String unitId) {
        AdView adView = new AdView(layout.getContext());
        adView.setAdSize(size);
        adView.setAdUnitId(unitId);
        // Clearing first keeps a single ad view in the layout when the same slot is loaded again.
        layout.removeAllViews();
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }
}
