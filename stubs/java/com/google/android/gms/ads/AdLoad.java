// Stand-in for the ad network (there is none here): every load fails, reported on the main thread
// after the caller's code has run, so a listener set right after loadAd still hears it.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class AdLoad {
    private AdLoad() {
    }

    interface ListenerSource {
        AdListener getAdListener();
    }

    static void failLater(final ListenerSource source) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = source.getAdListener();
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
