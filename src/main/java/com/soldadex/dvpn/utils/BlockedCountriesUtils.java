/*
 * Decides whether the user's country is in a server-configured block list, reports the answer
 * through BlockedCountryQueryListener and, when blocked, shows a dialog that cannot be dismissed.
 * The constructor first checks the blocked_countries_enabled flag, then fills
 * AppConfigs.USER_COUNTRY through NetworkUtils.setUserCountry if it is not yet set, and only then
 * compares it with blocked_countries_list. An exception along the way is reported to the listener
 * as not blocked.
 */
package com.soldadex.dvpn.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldadex.dvpn.R;
import com.soldadex.dvpn.api.ApiJobHandler;
import com.soldadex.dvpn.network.NetworkUtils;

import org.json.JSONObject;

public class BlockedCountriesUtils {

    public BlockedCountriesUtils(
            Activity activity, JSONObject jsonGlobalSetting,
            BlockedCountryQueryListener blockedCountryQueryListener
    ) {
        try {
            // Only the exact string "true" enables the check; anything else reports not blocked
            // right away.
            if (jsonGlobalSetting.getString("blocked_countries_enabled").equals("true")) {
                // A country is only looked up while USER_COUNTRY holds fewer than two characters.
                // When it already holds a value, that value is checked against the list.
                if (AppConfigs.USER_COUNTRY.length() < 2) { // USER_COUNTRY is not set yet
                    // The country lookup answers through a callback; the comparison runs only when
                    // it reports success, otherwise the listener gets false.
                    NetworkUtils.setUserCountry(activity, isSetJson -> {
                        if (isSetJson) {
                            checkUserCountry(
                                    activity, jsonGlobalSetting,
                                    blockedCountryQueryListener
                            );
                        } else
                            blockedCountryQueryListener.OnBlockedCountryQueryResult(false);
                    });
                } else
                    checkUserCountry(activity, jsonGlobalSetting, blockedCountryQueryListener);
            } else
                blockedCountryQueryListener.OnBlockedCountryQueryResult(false);
        } catch (Exception ignored) {
            blockedCountryQueryListener.OnBlockedCountryQueryResult(false);
        }
    }

    /**
     * Compares USER_COUNTRY with each entry of blocked_countries_list by exact, case-sensitive
     * string equality, stopping at the first match. The dialog is shown before the listener hears
     * true, and if building the dialog throws, the listener gets false instead.
     */
    private void checkUserCountry(
            Activity activity, JSONObject jsonGlobalSetting,
            BlockedCountryQueryListener blockedCountryQueryListener
    ) {
        try {
            boolean
                    isCountryBlocked = false;
            for (int i = 0; i < jsonGlobalSetting.getJSONArray("blocked_countries_list").length(); i++) {
                if (
                        jsonGlobalSetting
                                .getJSONArray("blocked_countries_list")
                                .getString(i)
                                .equals(AppConfigs.USER_COUNTRY)
                ) {
                    isCountryBlocked = true;
                    break;
                }
            }
            if (isCountryBlocked) {
                showBlockedCountryDialog(activity, jsonGlobalSetting);
            }
            blockedCountryQueryListener.OnBlockedCountryQueryResult(isCountryBlocked);
        } catch (Exception ignore) {
            blockedCountryQueryListener.OnBlockedCountryQueryResult(false);
        }
    }

    /**
     * Fills the dialog_custom layout with the title, details and button text from the settings;
     * with the cancel row hidden and setCancelable(false), neither back nor an outside tap closes
     * it. A missing settings key throws before the dialog is shown.
     */
    private void showBlockedCountryDialog(Activity activity, JSONObject jsonGlobalSetting) throws Exception {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater()
                .inflate(R.layout.dialog_custom, null);
        dialog.setView(dialogView);
        TextView
                dcTitle = dialogView.findViewById(R.id.dc_title),
                dcDescription = dialogView.findViewById(R.id.dc_description),
                dcTvClick = dialogView.findViewById(R.id.dc_tv_click);
        LinearLayout
                dcBtnClick = dialogView.findViewById(R.id.dc_btn_click),
                dcCancelBtn = dialogView.findViewById(R.id.dc_cancel)
        ; // can cancel dialog if user clicked
        dcCancelBtn.setVisibility(LinearLayout.GONE); // hide this btn
        dcTitle.setText(jsonGlobalSetting.getString("blocked_countries_title"));
        dcDescription
                .setText(jsonGlobalSetting.getString("blocked_countries_details"));
        dcTvClick.setText(
                jsonGlobalSetting.getString("blocked_countries_button_title")
        );
        // The button logs an event, then opens blocked_countries_button_event_url in whatever app
        // handles ACTION_VIEW; the dialog stays up, and a missing URL or no handling app shows a
        // short toast.
        dcBtnClick.setOnClickListener(v -> {
            try {
                ApiJobHandler.setEvent(
                        activity, "BLOCKED_COUNTRY_DIALOG_CLICK",
                        "user clicked os country Blocked dialog button"
                );

                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setData(Uri.parse(
                        jsonGlobalSetting.getString("blocked_countries_button_event_url")
                ));
                activity.startActivity(in);
            } catch (Exception ex) {
                Toast.makeText(activity, "Can`t Load!", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.setCancelable(false);
        dialog.create().show();
    }

    /**
     * Receives the result of the check; false is also sent for failed lookups and when checking is
     * disabled.
     */
    public interface BlockedCountryQueryListener {
        void OnBlockedCountryQueryResult(boolean isBlocked);
    }

}
