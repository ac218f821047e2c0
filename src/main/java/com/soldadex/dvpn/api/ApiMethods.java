/*
 * Builds POST requests to the app's backend, each tagged by an "action" value in a shared, static
 * parameter map that starts as the device information from DeviceUtils. Every method writes its
 * fields into that same map and passes it to HttpRequestWrapper.POSTRequest with the caller's
 * listener. initialize must therefore run before any other method, or the map is null and the
 * first put throws.
 */
package com.soldadex.dvpn.api;

import android.app.Activity;

import com.soldadex.dvpn.network.HTTPRequestListener;
import com.soldadex.dvpn.network.HttpRequestWrapper;
import com.soldadex.dvpn.utils.DeviceUtils;

import java.util.Map;

public final class ApiMethods {

    /**
     * Never cleared, so fields set by one call, such as event_name or email, stay in the map and
     * are part of every later request's parameters. Any key a call sets overwrites the earlier
     * value.
     */
    private static Map<String, String> DeviceInfo;

    public static void initialize(Activity activity) {
        DeviceInfo = new DeviceUtils(activity).getDeviceInfo();
    }

    public static void getAppData(Activity activity, HTTPRequestListener HTTPRequestListener) {
        // The three data queries differ only in their action value, and the rest of the map is
        // passed unchanged.
        DeviceInfo.put("action", "app_data");
        HttpRequestWrapper.POSTRequest(activity, "https://api.backend.example/app/", DeviceInfo, HTTPRequestListener);
    }

    public static void getFreeServers(Activity activity, HTTPRequestListener HTTPRequestListener) {
        DeviceInfo.put("action", "free_servers");
        HttpRequestWrapper.POSTRequest(activity, "https://api.backend.example/app/", DeviceInfo, HTTPRequestListener);
    }

    public static void getSpecialServers(Activity activity, HTTPRequestListener HTTPRequestListener) {
        DeviceInfo.put("action", "special_servers");
        HttpRequestWrapper.POSTRequest(activity, "https://api.backend.example/app/", DeviceInfo, HTTPRequestListener);
    }

    public static void setEvent(Activity activity, String event_name, String event_description, HTTPRequestListener HTTPRequestListener) {
        DeviceInfo.put("action", "events");
        DeviceInfo.put("event_name", event_name);
        DeviceInfo.put("event_description", event_description);
        HttpRequestWrapper.POSTRequest(activity, "https://api.backend.example/app/", DeviceInfo, HTTPRequestListener);
    }

    public static void setConnectionState(Activity activity, String conn_state, String server_ip, String server_name, String conn_duration, String conn_reason, boolean isSuccess, HTTPRequestListener HTTPRequestListener) {
        DeviceInfo.put("action", "connections");
        DeviceInfo.put("connection_state", conn_state);
        DeviceInfo.put("server_name", server_name);
        DeviceInfo.put("server_ip", server_ip);
        DeviceInfo.put("connection_duration", conn_duration);
        DeviceInfo.put("reason", conn_reason);
        DeviceInfo.put("is_success", String.valueOf(isSuccess));
        // The network provider is looked up on each call rather than at initialize, so it reflects
        // the connection at report time.
        DeviceInfo.put("internet_info", DeviceUtils.getNetworkProvider(activity));
        HttpRequestWrapper.POSTRequest(activity, "https://api.backend.example/app/", DeviceInfo, HTTPRequestListener);
    }

    public static void setUserContact(Activity activity, boolean speed_issue, boolean connection_issue, boolean admob_issue, boolean servers_issue, boolean app_issue, String description, String email, HTTPRequestListener HTTPRequestListener) {
        DeviceInfo.put("action", "contact");
        // Each flag is turned into a string by DeviceUtils.getValueOfBoolean, while
        // setConnectionState uses String.valueOf for is_success.
        DeviceInfo.put("speed_issue", DeviceUtils.getValueOfBoolean(speed_issue));
        DeviceInfo.put("connection_issue", DeviceUtils.getValueOfBoolean(connection_issue));
        DeviceInfo.put("ads_issue", DeviceUtils.getValueOfBoolean(admob_issue));
        DeviceInfo.put("servers_issue", DeviceUtils.getValueOfBoolean(servers_issue));
        DeviceInfo.put("application_issue", DeviceUtils.getValueOfBoolean(app_issue));
        DeviceInfo.put("description", description);
        DeviceInfo.put("email", email);
        HttpRequestWrapper.POSTRequest(activity, "https://api.backend.example/app/", DeviceInfo, HTTPRequestListener);
    }

}
