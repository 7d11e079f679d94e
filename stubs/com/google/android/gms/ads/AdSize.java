// Stand-in for Google Mobile Ads' AdSize (the ad service is not rebuilt here): only BANNER.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * BANNER carries no width or height here, unlike the real 320×50.
     */
    public static final AdSize BANNER = new AdSize();
}
