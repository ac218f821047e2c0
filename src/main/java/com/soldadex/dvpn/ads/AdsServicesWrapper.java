package com.soldadex.dvpn.ads;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

/**
 * Keeps the ad settings of the app data (ad_services_details) for the AdMob classes. A missing or
 * bad key turns AdMob, or the placement, off.
 */
public class AdsServicesWrapper {
    private static final String TAG = "AdsServicesWrapper";
    private static boolean admobEnabled = false;
    private static JSONObject admobPlacements = new JSONObject();

    public AdsServicesWrapper(Activity activity, JSONObject adServicesDetails) {
        admobEnabled = false;
        admobPlacements = new JSONObject();
        try {
            admobEnabled = adServicesDetails.getString("admob_status").equals("enable");
            admobPlacements = adServicesDetails.getJSONObject("admob_placements");
        } catch (Exception ex) {
            Log.e(TAG, "Bad ad_services_details: " + ex.getMessage());
        }
    }

    public static boolean isAdmobEnabled() {
        return admobEnabled;
    }

    // The ad unit id of an enabled placement, or null when AdMob or the placement is off or missing
    public static String getAdUnitId(String placement) {
        if (!admobEnabled)
            return null;
        JSONObject details = admobPlacements.optJSONObject(placement);
        if (details == null || !details.optString("status").equals("enable"))
            return null;
        String adUnitId = details.optString("ad_unit_id");
        return adUnitId.isEmpty() ? null : adUnitId;
    }
}
