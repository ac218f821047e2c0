/*
 * Looks up the ad unit of a placement and loads an interstitial for it, handing the ad, or a
 * failure, to the listener. A placement without a usable unit reports failure synchronously,
 * before the constructor returns. The dismiss callback is attached before the ad reaches the
 * listener, so a later show reports back when the ad is closed.
 */
package com.soldadex.dvpn.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.soldadex.dvpn.ads.AdsServicesWrapper;

/**
 * Loads the interstitial of a placement. The caller shows it; closing it reports
 * onInterstitialAdShowDone. The boolean argument is not used: callers show their own dialogs.
 */
public class AdmobInterstitialAds {
    private static final String TAG = "AdmobInterstitialAds";

    public interface InterstitialAdListener {
        void onInterstitialAdLoaded(boolean loaded, InterstitialAd ad);

        void onInterstitialAdShowDone();
    }

    public AdmobInterstitialAds(Context context, Activity activity, String placement, boolean unused, InterstitialAdListener listener) {
        String adUnitId = AdsServicesWrapper.getAdUnitId(placement);
        // getAdUnitId returns null when AdMob is off or the placement is disabled, missing or has
        // an empty unit id.
        if (adUnitId == null) {
            listener.onInterstitialAdLoaded(false, null);
            return;
        }
        InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // Attached here rather than by the caller, so whoever shows the ad still gets the
                // close reported.
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        listener.onInterstitialAdShowDone();
                    }
                });
                listener.onInterstitialAdLoaded(true, ad);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Load failures are only logged and reported as not loaded; no retry happens.
                Log.e(TAG, placement + ": " + error.getMessage());
                listener.onInterstitialAdLoaded(false, null);
            }
        });
    }
}
