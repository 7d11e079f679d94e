// Stand-in for Google Mobile Ads' banner AdView (the ad service is not rebuilt here): an empty frame
// that takes its place in the layout and loads no ad, so it stays as small as an unloaded banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Ignores the request and loads nothing, whereas the real banner fetches an ad and calls its
     * listener.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
