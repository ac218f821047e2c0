/*
 * Builds the server state from AppConfigs.APP_DATA: it sets the default protocol, keeps only
 * servers whose vpn_server_protocol contains that protocol name, picks the server to use and reads
 * reconnect settings into static fields. The constructor's order matters, since filtering reads
 * DEFAULT_PROTOCOL_NAME and the choice reads FREE_SERVERS_LIST. Selection goes through
 * PreferencesUtils, so its context must already be set, and a missing free_servers or protocol
 * key, or a non-numeric retry or timeout value, throws out of the constructor.
 */
package com.soldadex.dvpn.utils;

import de.blinkt.openvpn.core.OpenVPNService;

import dev.dev7.lib.v2ray.V2rayController;

import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServersUtils {
    /**
     * Replaced on every construction; when a tunnel already counts as up, it is simply the saved
     * server.
     */
    public static JSONObject SELECTED_SERVER;
    public static int TRY_TO_CONNECT_STEPS;
    public static int TRY_TO_CONNECT_TIMEOUT;
    public static boolean AUTO_SELECT_SERVER_ON_TIMEOUT;

    public ServersUtils() throws Exception {
        // set default protocol 
        String dProtocol = AppConfigs.APP_DATA.getJSONObject("server_setting_details")
                .getString("default_protocol").toLowerCase(Locale.ROOT).trim();
        // Matching is by substring after lower-casing, so "OpenVPN-UDP" selects OpenVPN; a value
        // naming neither keeps the previous protocol.
        if (dProtocol.contains("openvpn")) {
            AppConfigs.DEFAULT_PROTOCOL = AppConfigs.OPENVPN_CONNECT;
            AppConfigs.DEFAULT_PROTOCOL_NAME = "openvpn";
        } else if (dProtocol.contains("v2ray")) {
            AppConfigs.DEFAULT_PROTOCOL = AppConfigs.V2RAY_CONNECT;
            AppConfigs.DEFAULT_PROTOCOL_NAME = "v2ray";
        }
        makeFreeServersList();
        chooseDefaultServer(AppConfigs.APP_DATA.getJSONObject("server_setting_details"),
                AppConfigs.FREE_SERVERS_LIST);
        // The settings hold these numbers as strings; a non-numeric value throws
        // NumberFormatException from the constructor.
        TRY_TO_CONNECT_STEPS = Integer.parseInt(AppConfigs.APP_DATA
                .getJSONObject("server_setting_details")
                .getString("try_to_reconnect_server"));
        TRY_TO_CONNECT_TIMEOUT = Integer.parseInt(AppConfigs.APP_DATA
                .getJSONObject("server_setting_details")
                .getString("try_to_connect_timeout"));
        AUTO_SELECT_SERVER_ON_TIMEOUT = AppConfigs.APP_DATA
                .getJSONObject("server_setting_details")
                .getString("change_server_on_timeout_enabled").equals("true");
    }

    private void makeFreeServersList() throws Exception {
        JSONArray all_servers_list
                = AppConfigs.APP_DATA.getJSONArray("free_servers");
        // The list is rebuilt from scratch on each construction.
        AppConfigs.FREE_SERVERS_LIST = null;
        AppConfigs.FREE_SERVERS_LIST = new JSONArray();

        for (int i = 0; i < all_servers_list.length(); i++) {
            if (
                    all_servers_list.getJSONObject(i)
                            .getString("vpn_server_protocol")
                            .contains(AppConfigs.DEFAULT_PROTOCOL_NAME)
            ) {

                AppConfigs.FREE_SERVERS_LIST
                        .put(all_servers_list.getJSONObject(i));
            }
        }
    }

    private void chooseDefaultServer(JSONObject globalSetting, JSONArray serverList) throws Exception {
        SELECTED_SERVER = PreferencesUtils.getSavedServer();
        // The choice is only made and saved when the V2Ray state is not 3813 and OpenVPN does not
        // report CONNECTED; otherwise the saved server is kept as is.
        if (
                V2rayController.getV2rayState() != 3813 &&
                        !Objects.equals(OpenVPNService.getStatus(), "CONNECTED")
        ) {
            // An empty saved server ({} from getSavedServer) gets a random pick; a saved server
            // for the current protocol is kept unless default_server_selection is exactly
            // "random", and one for another protocol is replaced.
            if (SELECTED_SERVER == null || SELECTED_SERVER.toString().equals("{}")) {
                // NO SERVER SELECTED/SAVED
                SELECTED_SERVER = getRandomServer(globalSetting, serverList);
            } else {
                // SERVER SELECTED/SAVED
                if (SELECTED_SERVER.getString("vpn_server_protocol").contains(AppConfigs.DEFAULT_PROTOCOL_NAME)) {                    // user selected a server and protocol is
                    // same as default_protocol

                    // now wanna check if default random server choose enabled
                    if (globalSetting.getString("default_server_selection").
                            equals("random")) {
                        SELECTED_SERVER = getRandomServer(globalSetting, serverList);
                    } // fixed server choose with selected server.
                } else {
                    // user selected a server but protocol is not same
                    // as default_protocol.
                    // we must choose a random server.
                    SELECTED_SERVER = getRandomServer(globalSetting, serverList);
                }
            }
            // Saved whichever way it was chosen, so the next construction reads this server back.
            PreferencesUtils.saveServer(SELECTED_SERVER);
        }
    }

    /**
     * Picks an index in [min, max) after clamping both to 0..list length, e.g. min 2, max 10 and
     * five servers give max 5 and an index of 2, 3 or 4. A negative max becomes 1.
     */
    private JSONObject getRandomServer(JSONObject globalSetting, JSONArray serverList) throws Exception {
        try {
            int
                    min = Integer.parseInt(globalSetting.getString("min_random_server_id")),
                    max = Integer.parseInt(globalSetting.getString("max_random_server_id"));
            if (min < 0) {
                min = 0;
            }
            if (max < 0) {
                max = 1;
            }
            if (min > serverList.length()) {
                min = serverList.length();
            }
            if (max > serverList.length()) {
                max = serverList.length();
            }
            // When max is not above min, nextInt throws and the catch returns the first server;
            // with an empty list that fallback throws too.
            int selectedID = new Random().nextInt(max - min)
                    + min;
            if (
                    serverList.getJSONObject(selectedID)
                            .getString("vpn_server_protocol")
                            .contains(AppConfigs.DEFAULT_PROTOCOL_NAME)
            ) {
                return serverList.getJSONObject(selectedID);
            } else {
                // A pick whose protocol does not match draws again.
                return getRandomServer(globalSetting, serverList);
            }
        } catch (Exception ignored) {
            return serverList.getJSONObject(0);
        }
    }

}
