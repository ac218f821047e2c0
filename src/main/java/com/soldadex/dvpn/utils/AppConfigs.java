/*
 * Holds process-wide constants and mutable static state that other classes read and overwrite,
 * such as the loaded app data, the filtered server list, the user's IP and country, and the chosen
 * protocol.
 */
package com.soldadex.dvpn.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfigs {
    public static final String API_URL = "https://api.vpn-service.example/app/";
    public static final String APP_BUILD_ID = "FIRST_BUILD";
    public static final String IP_INFO_API_URL = "http://ip-api.com/json";
    public static final String CSK = "REPLACE_WITH_KEY";
    public static JSONObject APP_DATA;

    public static JSONArray FREE_SERVERS_LIST;

    public static String USER_IP = "";
    public static String USER_COUNTRY = "";

    public static long APPLICATION_LOAD_TIME= 1000;

    public static final Long SAVE_DATA_LIFE_TIME = 86400L;

    /**
     * DEFAULT_PROTOCOL and its name start at the V2Ray pair, and ServersUtils replaces them from
     * the server settings.
     */
    public static int OPENVPN_CONNECT = 1;
    public static int V2RAY_CONNECT = 2;
    public static int DEFAULT_PROTOCOL = V2RAY_CONNECT;
    public static String DEFAULT_PROTOCOL_NAME = "v2ray";

}
