/*
 * Loads a rewarded ad for a placement and shows it on the given activity right after reporting it
 * loaded. The reward callback sets an instance flag and tells the listener; closing the ad passes
 * that flag, so a user who closes before earning gets false. Without a usable ad unit the listener
 * hears failure synchronously.
 */
package com.soldadex.dvpn.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.soldadex.dvpn.ads.AdsServicesWrapper;

/**
 * Loads the rewarded ad of a placement and shows it as soon as it loads. Closing it reports
 * whether the reward was earned. The boolean argument is not used.
 */
public class AdmobRewardedAds {
    private static final String TAG = "AdmobRewardedAds";
    /**
     * Starts false, is set only by the reward callback and is read when the ad closes.
     */
    private boolean rewardEarned = false;

    public interface RewardedAdListener {
        void onRewardedAdLoaded(boolean loaded, RewardedAd ad);

        void onRewardEarned();

        void onRewardedAdShowDone(boolean fullyWatched);
    }

    public AdmobRewardedAds(Context context, Activity activity, String placement, boolean unused, RewardedAdListener listener) {
        String adUnitId = AdsServicesWrapper.getAdUnitId(placement);
        if (adUnitId == null) {
            listener.onRewardedAdLoaded(false, null);
            return;
        }
        RewardedAd.load(context, adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                // Set before show so the close of this showing is reported.
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        listener.onRewardedAdShowDone(rewardEarned);
                    }
                });
                listener.onRewardedAdLoaded(true, ad);
                ad.show(activity, rewardItem -> {
                    rewardEarned = true;
                    listener.onRewardEarned();
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Failure is logged and reported as not loaded; nothing is shown.
                Log.e(TAG, placement + ": " + error.getMessage());
                listener.onRewardedAdLoaded(false, null);
            }
        });
    }
}
