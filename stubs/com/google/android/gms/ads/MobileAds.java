// Stand-in for Google Mobile Ads' MobileAds (the ad service is not rebuilt here): only what ads.java calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back at once, unlike the real SDK, which calls back asynchronously.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
