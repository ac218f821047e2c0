/*
 * Shows a server-configured banner image in the given ImageView and opens a configured link when
 * it is tapped, reporting show and click events through ApiJobHandler. Every setting comes from
 * the custom_banner_details object of AppConfigs.APP_DATA, so that global must be filled before
 * the constructor runs. The constructor does all the work, and shouldShowCustomBanner decides
 * whether anything happens at all.
 */
package com.soldadex.dvpn.ads.custom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.soldadex.dvpn.api.ApiJobHandler;
import com.soldadex.dvpn.network.HttpRequestWrapper;
import com.soldadex.dvpn.network.NetworkUtils;
import com.soldadex.dvpn.utils.AppConfigs;

import java.util.Random;

public class CustomBanner {

    public CustomBanner(Activity activity, ImageView banner) {
        try {
            // A missing key or an unset APP_DATA lands in the empty catch below, and the banner is
            // left untouched.
            if (shouldShowCustomBanner()) {
                HttpRequestWrapper.LoadImageFromURL(activity, AppConfigs.APP_DATA.getJSONObject("custom_banner_details").getString("custom_banner_image_url"), banner);
                ApiJobHandler.setEvent(activity, "CUSTOM_BANNER_SHOW", "user sow custom banner");
                // The click URL is read again when the banner is tapped, so it follows APP_DATA as
                // it is at that moment.
                banner.setOnClickListener(v -> {
                    try {
                        ApiJobHandler.setEvent(activity, "CUSTOM_BANNER_CLICK", "user clicked os custom Banner");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(AppConfigs.APP_DATA.getJSONObject("custom_banner_details").getString("custom_banner_event_url")));
                        activity.startActivity(intent);
                    } catch (Exception ex) {
                        NetworkUtils.showToastError(activity, "Can`t load at this moments.", ex.toString());
                    }
                });
            }
        } catch (Exception ex) {

        }
    }

    private boolean shouldShowCustomBanner() {
        try {
            if (AppConfigs.APP_DATA.getJSONObject("custom_banner_details").getString("custom_banner_show_status").equals("enable")) {
                return true;
            } else if (AppConfigs.APP_DATA.getJSONObject("custom_banner_details").getString("custom_banner_show_status").equals("random")) {
                Random random = new Random();
                // nextInt(10) yields 0 to 9, and five of those (0, 2, 4, 6, 8) are even, so
                // "random" shows the banner on about half of constructions.
                if (random.nextInt(10) % 2 == 0) {
                    return true;
                } else {
                    return false;
                }

            }
        } catch (Exception ex) {
            return false;
        }
        return false;
    }


}
