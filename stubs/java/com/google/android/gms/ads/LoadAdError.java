// Stand-in for the Google Mobile Ads SDK: same names as the members the app calls; it serves no ads.
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    public LoadAdError(int code, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
