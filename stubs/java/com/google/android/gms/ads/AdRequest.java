// Stand-in for the ad network's AdRequest (no ad network here): an empty request.
package com.google.android.gms.ads;

public class AdRequest {
    /** The code a load reports when no ad can be had. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
