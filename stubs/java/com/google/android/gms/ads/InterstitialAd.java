// Stand-in for the ad network's InterstitialAd (no ad network here): never loaded; a load reports
// onAdFailedToLoad later on the main thread.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd implements AdLoad.ListenerSource {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /** There is no ad network to send the id to. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
        AdLoad.failLater(this);
    }

    /**
     * Always false, whereas the real InterstitialAd reports true once an ad has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {
    }
}
