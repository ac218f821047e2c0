/*
 * Scans installed packages against a server-supplied JSON array of rules and collects matching
 * package names into the shared static REMOTE_BLOCKED_APPS list. Each rule's blocked_app_package
 * is matched either as a substring or as the exact package name, chosen by its
 * blocked_app_all_contain_with flag.
 */
package com.soldadex.dvpn.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockedAppsUtils {
    /**
     * Shared across instances, so a package that matches two rules, or the same rule in two
     * constructions, appears more than once.
     */
    public static List<String> REMOTE_BLOCKED_APPS = new ArrayList<>();

    /**
     * The list is appended to and never cleared, so each construction adds to earlier results. An
     * entry that fails ends the scan, and the matches gathered so far stay.
     */
    public BlockedAppsUtils(Activity activity, JSONArray array) {
        try {
            makeRemoteBlockedAppsList(activity, array);
        } catch (Exception ignored) {
        }
    }

    private void makeRemoteBlockedAppsList(Activity activity, JSONArray blockedAppsArray) throws Exception {
        for (int i = 0; i < blockedAppsArray.length(); i++) {
            JSONObject blockedApp = blockedAppsArray.getJSONObject(i);
            List<PackageInfo> packageList = activity.getPackageManager()
                    .getInstalledPackages(0); // get all installed app on device
            for (int c = 0; c < packageList.size(); c++) {
                PackageInfo packageInfo = packageList.get(c);
                // One fixed package name is skipped for every rule.
                if (!"com.soldadex.proxytel.gav".equals(packageInfo.applicationInfo.packageName)) {
                    // Only the exact string "true" selects substring matching; any other value,
                    // e.g. "TRUE", falls through to exact equality, and a missing key throws and
                    // stops the scan.
                    if (
                            blockedApp.getString("blocked_app_all_contain_with")
                                    .equals("true")
                    ) {
                        if (
                                packageInfo.applicationInfo.packageName
                                        .contains(blockedApp.getString("blocked_app_package"))
                        ) REMOTE_BLOCKED_APPS.add(packageInfo.applicationInfo.packageName);
                    } else {
                        if (
                                packageInfo.applicationInfo.packageName
                                        .equals(blockedApp.getString("blocked_app_package"))
                        ) REMOTE_BLOCKED_APPS.add(packageInfo.applicationInfo.packageName);
                    }
                }
            }
        }
    }
}
