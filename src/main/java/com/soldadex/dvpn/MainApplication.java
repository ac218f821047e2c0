/*
 * Runs once when the app process starts, before any activity: gives the preferences helper this
 * application context, then initializes the V2ray controller with a logo drawable and a display
 * name.
 */
package com.soldadex.dvpn;

import android.app.Application;

import com.soldadex.dvpn.utils.PreferencesUtils;

import dev.dev7.lib.v2ray.V2rayController;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PreferencesUtils.setPreferenceContext(this);
        V2rayController.init(this, R.drawable.ic_logo_effected,"Sharp VPN");
    }
}
