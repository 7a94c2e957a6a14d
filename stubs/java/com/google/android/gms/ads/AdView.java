// Stand-in for the ad network's AdView (no ad network here): a banner or native slot that stays
// empty; a load reports onAdFailedToLoad later on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements AdLoad.ListenerSource {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /** No ad is ever shown, so the size is not kept. */
    public void setAdSize(AdSize adSize) {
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

    /**
     * Unlike the real AdView, no ad ever loads here, so onAdLoaded is never called.
     */
    public void loadAd(AdRequest request) {
        AdLoad.failLater(this);
    }
}
