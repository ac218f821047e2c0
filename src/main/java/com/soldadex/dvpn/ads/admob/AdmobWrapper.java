package com.soldadex.dvpn.ads.admob;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.soldadex.dvpn.ads.AdsServicesWrapper;
import com.soldadex.dvpn.api.APIJobListener;

public class AdmobWrapper {
    // The listener is called once: after the SDK is ready, or at once when AdMob is off.
    public static void initAdmobWrapper(Activity activity, Context context, APIJobListener listener) {
        if (AdsServicesWrapper.isAdmobEnabled())
            MobileAds.initialize(context, status -> listener.OnJobDone());
        else
            listener.OnJobDone();
    }
}
