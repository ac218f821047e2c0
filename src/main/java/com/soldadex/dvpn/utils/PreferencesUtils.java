/*
 * Wraps one private SharedPreferences file, passing string values through CryptoUtils on the way
 * in and out, and stores the selected server as JSON text. setPreferenceContext must run before
 * any other method, since every other method uses the static preference fields it sets.
 */
package com.soldadex.dvpn.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public final class PreferencesUtils {
    private static SharedPreferences MainPreference;
    private static SharedPreferences.Editor MainPreferenceEditor;

    private static final String APP_DEFAULT_PREFS_NAME = "main_prefs";

    public static void setPreferenceContext(Context ctx) {
        MainPreference = ctx.getSharedPreferences(
                APP_DEFAULT_PREFS_NAME, Context.MODE_PRIVATE);
        MainPreferenceEditor = MainPreference.edit();
    }

    public static void setStringSinglePref(String prefKey, String prefValue) {
        MainPreferenceEditor.putString(
                prefKey,
                CryptoUtils.EncryptThis(prefValue)
        );
        MainPreferenceEditor.apply();
    }

    /**
     * The default is passed through DecryptThis too, not returned directly.
     */
    public static String getStringSinglePrefs(String prefKey, String defValue) {
        return CryptoUtils.DecryptThis(
                MainPreference.getString(
                prefKey,
                defValue
        ));
    }

    public static void removeSinglePref(String prefKey) {
        MainPreferenceEditor.remove(prefKey).apply();
    }

    /**
     * Checks the raw key only; the stored value is not read or decrypted here.
     */
    public static boolean isExistPref(String prefKey) {
        return MainPreference.contains(prefKey);
    }

    public static void saveServer(JSONObject SelectedServer) {
        setStringSinglePref("selected_server", SelectedServer.toString());
    }

    /**
     * Any failure to read or parse yields an empty JSONObject, not null.
     */
    public static JSONObject getSavedServer() {
        try {
            return new JSONObject(
                    getStringSinglePrefs("selected_server", "{}")
            );
        } catch (Exception ignored) {
            return new JSONObject();
        }
    }


}
