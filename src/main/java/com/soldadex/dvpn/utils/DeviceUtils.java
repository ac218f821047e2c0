/*
 * Collects device, network and app details as plain strings. Static helpers read network type and
 * carrier, validate dotted IPv4 text and hide the soft keyboard; the instance methods, bound to
 * one Activity, build the map returned by getDeviceInfo, which also stores the app version in the
 * static AppVersionName as a side effect.
 */
package com.soldadex.dvpn.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class DeviceUtils {
    /**
     * Empty until getDeviceInfo runs; then holds the package version name or "unknown".
     */
    public  static  String AppVersionName="";
    private final Activity activity;

    public DeviceUtils(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("MissingPermission")
    public static String getNetworkType(Activity activity) {
        try {
            // With no active network getActiveNetworkInfo returns null, and the resulting
            // exception turns into "UNKNOWN", as does a failed service lookup.
            NetworkInfo networkInfo
                    = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                            .getActiveNetworkInfo();
            return networkInfo.getTypeName();
        } catch (Exception ignore) {
            return "UNKNOWN";
        }
    }

    public static String getNetworkProvider(Activity activity) {
        return
                "network_type: " + getNetworkType(activity) + " ; carrier_name: " + getNetworkCarrierName(activity);
    }

    @SuppressLint("MissingPermission")
    public static String getNetworkCarrierName(Activity activity) {
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager)
                            activity.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getNetworkOperatorName();
        } catch (Exception ignore) {
            return "UNKNOWN";
        }
    }

    public static boolean isValidIP(String ipAddr) {
        if (ipAddr == null || ipAddr.isEmpty()) {
            return false;
        }
        try {
            String[] ipList = ipAddr.split("\\.");
            if (ipList.length != 4) {
                return false;
            }
            for (String s : ipList) {
                int part = Integer.parseInt(s);
                if (part < 0 || part > 255) {
                    return false;
                }
            }
            // split drops trailing empty parts, so "1.2.3.4." still yields four parts; this check
            // rejects it.
            return !ipAddr.endsWith(".");
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * This function hide soft keyboard in android
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager;
        inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        // With nothing focused, a new unattached view supplies the window token, which is then
        // null.
        if (v == null)
            v = new View(activity);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * The keys are fixed; if the package lookup fails, the version fields fall back to "unknown"
     * and "-1" rather than being left out.
     */
    public Map<String, String> getDeviceInfo() {
        Map<String, String> deviceInfo = new HashMap<>();
        deviceInfo.put("device_id", getDeviceId());
        deviceInfo.put("device_name", getDeviceName());
        deviceInfo.put("display", getDeviceDisplay());
        deviceInfo.put("os", getDeviceOsVersion());
        deviceInfo.put("locale", getDeviceLocale());
        try {
            PackageInfo pInfo = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            deviceInfo.put("version_name", pInfo.versionName);
            deviceInfo.put("version_code", String.valueOf(pInfo.versionCode));
        } catch (Exception exception) {
            Log.e("ERR-0-1", exception.toString());
            deviceInfo.put("version_name", "unknown");
            deviceInfo.put("version_code", "-1");
        }
        AppVersionName=deviceInfo.get("version_name");
        deviceInfo.put("package", activity.getPackageName());
        deviceInfo.put("build_id", AppConfigs.APP_BUILD_ID);
        return deviceInfo;
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // When the model already begins with the manufacturer name, only the model is used, e.g.
        // manufacturer "Maker" and model "maker X1" on release 13 give "MAKER X1(13)", and model
        // "X1" gives the same through the other branch, where the model keeps its own case.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model.toUpperCase() + "(" + Build.VERSION.RELEASE + ")";
        } else {
            return manufacturer.toUpperCase() + " " + model + "(" + Build.VERSION.RELEASE + ")";
        }
    }

    /**
     * Returns a fresh value on every call: the random UUID's 32 hex digits without dashes,
     * upper-cased, followed by the current epoch milliseconds as decimal digits.
     */
    public String getDeviceId() {
        return (UUID.randomUUID().toString().replaceAll("-", "")
                .toUpperCase()) + System.currentTimeMillis();
    }

    public String getDeviceOsVersion() {
        int osVersion = Build.VERSION.SDK_INT;
        return "Android_" + Build.VERSION.RELEASE + " (" + osVersion + ")";
    }

    public String getDeviceLocale() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Reports pixel width by height from the default display's metrics after the Build.DISPLAY
     * label, e.g. "LABEL (1080x2400)".
     */
    public String getDeviceDisplay() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        return (Build.DISPLAY + " (" + width + "x" + height + ")");
    }

    public static String getValueOfBoolean(boolean isYes) {
        return isYes ? "true" : "false";
    }

}
