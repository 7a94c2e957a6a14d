// Stand-in for the ad network's AdSize (no ad network here): the size of a banner slot.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
