/*
 * Builds and shows at once a yes/no dialog asking to disconnect. The static stored ad, when set,
 * fills the ad area; otherwise the area is hidden. Yes calls the listener, clears the stored ad
 * and closes the dialog; no only closes it.
 */
package com.soldadex.dvpn.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.nativead.NativeAd;
import com.soldadex.dvpn.R;
import com.soldadex.dvpn.ads.admob.AdmobNativeAds;

/**
 * Asks whether to disconnect; yes runs the listener. Shows the native ad stored after connecting,
 * if any.
 */
public class DisconnectDialog {
    /**
     * Static and shared, so each new dialog shows whatever ad is stored here at the moment it is
     * built.
     */
    public static NativeAd disconnectNativeAds;
    private final AlertDialog disconnectDialog;

    public interface DisconnectListener {
        void onDisconnect();
    }

    public DisconnectDialog(Activity activity, DisconnectListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_dvpn_Dialogs);
        @SuppressLint("InflateParams") final View view = activity.getLayoutInflater().inflate(R.layout.dialog_yes_or_no, null);
        builder.setView(view);
        ((TextView) view.findViewById(R.id.dyn_tv_description)).setText("Do you want to disconnect?");
        FrameLayout adsHolder = view.findViewById(R.id.dyn_native_ads_holder);
        if (disconnectNativeAds != null)
            AdmobNativeAds.populateUnifiedNativeAdView(disconnectNativeAds, adsHolder);
        else
            adsHolder.setVisibility(View.GONE);
        // Created before any click can happen; both button listeners read this field to dismiss.
        disconnectDialog = builder.create();
        view.findViewById(R.id.dyn_btn_yes).setOnClickListener(v -> {
            listener.onDisconnect();
            // The listener destroys the stored ad, so it must not be shown again.
            disconnectNativeAds = null;
            disconnectDialog.dismiss();
        });
        view.findViewById(R.id.dyn_btn_no).setOnClickListener(v -> disconnectDialog.dismiss());
        disconnectDialog.show();
    }
}
