/*
 * Loads the app's remote configuration at startup and applies it, using a copy cached in
 * preferences as a fallback, and wraps ApiMethods for event and connection reports whose responses
 * are ignored. getAppData checks connectivity and requests data. On a failed or unparseable
 * response it falls back to getAppDataFromSave when the cache is young enough, and otherwise shows
 * an error whose retry action restarts getAppData. parse_app_data fills AppConfigs.APP_DATA and
 * builds the feature helpers from it. Only after the country check passes does it cache the
 * response and start AdMob, which is handed the listener. setConstructors must run first so that
 * ApiMethods has its device map.
 */
package com.soldadex.dvpn.api;

import android.app.Activity;
import android.content.Context;

import com.soldadex.dvpn.ads.AdsServicesWrapper;
import com.soldadex.dvpn.ads.admob.AdmobWrapper;
import com.soldadex.dvpn.ads.custom.CustomDialog;
import com.soldadex.dvpn.dialogs.UpdateDialog;
import com.soldadex.dvpn.network.NetworkUtils;
import com.soldadex.dvpn.utils.AppConfigs;
import com.soldadex.dvpn.utils.BlockedAppsUtils;
import com.soldadex.dvpn.utils.BlockedCountriesUtils;
import com.soldadex.dvpn.utils.PreferencesUtils;
import com.soldadex.dvpn.utils.ServersUtils;

import org.json.JSONObject;

public final class ApiJobHandler {

    public static void setConstructors(Activity activity) {
        ApiMethods.initialize(activity);
    }

    public static void getAppData(Activity activity, Context context, APIJobListener api_job_listener) {
        if (!NetworkUtils.isNetworkConnected(activity)) {
            // The retry action re-enters getAppData from the top and repeats the connectivity
            // check.
            NetworkUtils.showNetworkError(activity, "Network Error", "No internet connetion , please check your connection and retry.", "NETWORK_ERROR", false, () -> {
                getAppData(activity, context, api_job_listener);
            });
        } else {
            ApiMethods.getAppData(activity, wrapper -> {
                if (!wrapper.isAPIResponseSuccess()) {
                    // A failed request prefers a still-fresh cached response over an error dialog.
                    // The failure event is sent only when no cache is usable.
                    if (isSaveDataOk()) {
                        getAppDataFromSave(activity, context, api_job_listener);
                    } else {
                        NetworkUtils.showNetworkError(activity, "Server Error", "Application can`t connect to server, please retry.", wrapper.getHTTPResponse(), false, () -> {
                            getAppData(activity, context, api_job_listener);
                        });
                        setEvent(activity, "Network_Exception", wrapper.getHTTPResponse());
                    }
                } else {
                    try {
                        parse_app_data(activity, context, wrapper.getJSONResponse(), api_job_listener);
                    } catch (Exception ex) {
                        setEvent(activity, "Network_Exception", ex.toString());
                        if (isSaveDataOk()) {
                            getAppDataFromSave(activity, context, api_job_listener);
                        } else {
                            NetworkUtils.showNetworkError(activity, "Invalid Server Response", "Application can`t validate server responses, retry later.", ex.toString(), false, () -> {
                                getAppData(activity, context, api_job_listener);
                            });
                        }
                    }
                }
            });
        }
    }

    public static void getAppDataFromSave(Activity activity, Context context, APIJobListener api_job_listener) {
        try {
            // An empty store parses as {}, which has no status key, so getString throws and the
            // error dialog with retry is shown.
            parse_app_data(activity, context, new JSONObject(PreferencesUtils.getStringSinglePrefs("app_data", "{}")), api_job_listener);
        } catch (Exception ex) {
            NetworkUtils.showNetworkError(activity, "Invalid Server Response", "Application can`t validate server responses, retry later.", ex.toString(), false, () -> {
                getAppData(activity, context, api_job_listener);
            });
        }
    }

    private static void parse_app_data(Activity activity, Context context, JSONObject jsonObject, APIJobListener api_job_listener) throws Exception {
        if (jsonObject.getString("status").equals("success")) {
            // APP_DATA must be set before the helpers below are built, because CustomDialog reads
            // it from this global rather than from a parameter.
            AppConfigs.APP_DATA = jsonObject.getJSONObject("result");
            AppConfigs.APPLICATION_LOAD_TIME = AppConfigs.APP_DATA.getLong("app_load_timeout");
            new AdsServicesWrapper(activity, AppConfigs.APP_DATA.getJSONObject("ad_services_details"));
            new UpdateDialog(activity, AppConfigs.APP_DATA);
            new BlockedAppsUtils(activity, AppConfigs.APP_DATA.getJSONArray("blocked_apps_details"));
            new ServersUtils();
            new CustomDialog(activity);
            // Caching and the AdMob start happen only in this callback, and only when the device's
            // country is not blocked. When it is blocked, nothing is saved and OnJobDone is not
            // reached from here.
            new BlockedCountriesUtils(activity, AppConfigs.APP_DATA.getJSONObject("blocked_countries_details"), is_blocked -> {
                if (!is_blocked) {
                    PreferencesUtils.setStringSinglePref("app_data", jsonObject.toString());
                    PreferencesUtils.setStringSinglePref("app_data_save_time", String.valueOf(System.currentTimeMillis() / 1000));
                    AdmobWrapper.initAdmobWrapper(activity, context, api_job_listener::OnJobDone);
                }
            });
        } else if (jsonObject.getString("status").equals("device_blocked")) {
            // A block response is cached as well, so later startups that fall back to the cache
            // show the block again.
            PreferencesUtils.setStringSinglePref("app_data", jsonObject.toString());
            PreferencesUtils.setStringSinglePref("app_data_save_time", String.valueOf(System.currentTimeMillis() / 1000));
            NetworkUtils.showNetworkError(activity, "your device is blocked", "Your device has been permanently blocked due to suspicious activity. Contact support for more information.", jsonObject.getString("message"), false, null);
        } else {
            throw new Exception(jsonObject.getString("message"));
        }
    }

    private static boolean isSaveDataOk() {
        try {
            // Times are in epoch seconds. With nothing saved, the default 100000 makes the age
            // nearly the whole current epoch time, so the cache counts as usable only if
            // SAVE_DATA_LIFE_TIME exceeds that. A non-numeric stored value returns false.
            long savedTime = Long.parseLong(PreferencesUtils.getStringSinglePrefs("app_data_save_time", "100000"));
            long currentTime = System.currentTimeMillis() / 1000;
            return ((currentTime - savedTime) < AppConfigs.SAVE_DATA_LIFE_TIME);
        } catch (Exception ex) {
            return false;
        }
    }

    public static void setEvent(Activity activity, String event_name, String event_description) {
        ApiMethods.setEvent(activity, event_name, event_description, response -> {
        });
    }

    /**
     * from_free_server is passed in ApiMethods' isSuccess slot, so it becomes the is_success field
     * of the request.
     */
    public static void setConnectionStatus(Activity activity, String conn_state, String server_ip, String server_name, String conn_duration, String reason, boolean from_free_server) {
        ApiMethods.setConnectionState(activity, conn_state, server_ip, server_name, conn_duration, reason, from_free_server, response -> {
        });
    }

}
