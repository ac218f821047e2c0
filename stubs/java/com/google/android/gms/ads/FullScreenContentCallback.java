// Stand-in for the Google Mobile Ads SDK: same names as the members the app calls; it serves no ads.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
