/*
 * Loads a native ad for a placement through an AdLoader, keeps the loaded ad on the instance and
 * passes it to the listener. Without a usable ad unit the listener hears failure synchronously,
 * within the constructor. The static populate method inflates the ad layout, fills only the parts
 * the ad has, binds the ad to the view and makes it the holder's only child. destroy releases the
 * kept ad and can clear a holder.
 */
package com.soldadex.dvpn.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.soldadex.dvpn.R;
import com.soldadex.dvpn.ads.AdsServicesWrapper;

/**
 * Loads the native ad of a placement and keeps it until destroy(). The boolean argument is not
 * used.
 */
public class AdmobNativeAds {
    private static final String TAG = "AdmobNativeAds";
    /**
     * Last loaded ad, held so destroy can release it.
     */
    private NativeAd nativeAd;

    public interface NativeAdsListener {
        void onNativeAdLoaded(boolean isLoaded, NativeAd nativeAd);
    }

    public AdmobNativeAds(Activity activity, Context context, String placement, boolean unused, NativeAdsListener listener) {
        String adUnitId = AdsServicesWrapper.getAdUnitId(placement);
        if (adUnitId == null) {
            listener.onNativeAdLoaded(false, null);
            return;
        }
        new AdLoader.Builder(context, adUnitId)
                .forNativeAd(ad -> {
                    nativeAd = ad;
                    listener.onNativeAdLoaded(true, ad);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Log.e(TAG, placement + ": " + error.getMessage());
                        listener.onNativeAdLoaded(false, null);
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    // Static so that a stored ad (DisconnectDialog) can be shown without this class's instance
    public static void populateUnifiedNativeAdView(NativeAd nativeAd, FrameLayout holder) {
        // A null ad or holder leaves the holder untouched.
        if (nativeAd == null || holder == null)
            return;
        // Inflated without attaching, since the view is added to the holder only after it is
        // filled.
        NativeAdView adView = (NativeAdView) LayoutInflater.from(holder.getContext()).inflate(R.layout.container_admob_native_ads, holder, false);
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        TextView callToAction = adView.findViewById(R.id.ad_call_to_action);
        ImageView icon = adView.findViewById(R.id.ad_app_icon);
        // Parts the ad does not have are hidden
        if (setText(headline, nativeAd.getHeadline()))
            adView.setHeadlineView(headline);
        if (setText(body, nativeAd.getBody()))
            adView.setBodyView(body);
        if (setText(callToAction, nativeAd.getCallToAction()))
            adView.setCallToActionView(callToAction);
        if (nativeAd.getIcon() != null) {
            icon.setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.setIconView(icon);
        } else
            icon.setVisibility(View.GONE);
        // The ad is set after the asset views are registered on the ad view, as the SDK expects.
        adView.setNativeAd(nativeAd);
        // Clearing first keeps a single ad view in the holder when it is filled again.
        holder.removeAllViews();
        holder.addView(adView);
    }

    /**
     * Returns whether the view got text, so the caller registers only shown views; a null text
     * hides the view instead.
     */
    private static boolean setText(TextView view, String text) {
        if (text == null) {
            view.setVisibility(View.GONE);
            return false;
        }
        view.setText(text);
        return true;
    }

    /**
     * Only a ViewGroup holder is cleared; any other view is left as it is.
     */
    public void destroy(View holder) {
        destroy();
        if (holder instanceof ViewGroup)
            ((ViewGroup) holder).removeAllViews();
    }

    /**
     * Nulling the field makes a second call do nothing.
     */
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
