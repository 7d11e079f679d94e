/*
 * Static helpers that start the ad and push libraries and show ads inside an activity. init starts
 * Mobile Ads with an empty completion listener. showBan adds a new banner to the activity's llad
 * layout on each call. showFull loads an interstitial that shows itself as soon as it has loaded,
 * and pushe starts PushPole.
 */
package com.evrario.sasy;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.pushpole.sdk.PushPole;

public class ads {
    public static void init(Context context) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    public static void showBan(Context context, Activity act) {
        // The activity's layout must contain a LinearLayout with id llad; both ad unit ids come
        // from string resources.
        LinearLayout ll = act.findViewById(R.id.llad);
        AdView adView = new AdView(act);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(context.getResources().getString(R.string.adbanner));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        ll.addView(adView);
    }
    public static void showFull(Context context) {
        final InterstitialAd mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.adinter));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        // show runs only from onAdLoaded, so when loading fails nothing appears and no error is
        // reported.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }


        });
    }
    public static void pushe(Context context){
        PushPole.initialize(context, true);
    }
}
