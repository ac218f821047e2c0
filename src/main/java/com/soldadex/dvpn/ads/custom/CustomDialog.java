/*
 * Decides once per construction whether to show a server-defined dialog with a title, text, a link
 * button and a close button, all taken from custom_dialog_details in AppConfigs.APP_DATA. The
 * constructor first applies the timing rule, then shouldShowCustomDialog applies the enable or
 * random status, and only then does initCustomDialog build and show the dialog. initCustomDialog
 * stores the shown timing value in preferences, and the timing rule compares against that value on
 * later runs.
 */
package com.soldadex.dvpn.ads.custom;

import android.annotation.SuppressLint;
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
import com.soldadex.dvpn.utils.AppConfigs;
import com.soldadex.dvpn.utils.PreferencesUtils;

import java.util.Random;

import org.json.JSONObject;

public class CustomDialog {
    /**
     * Assigned only in initCustomDialog. The close button's listener reads it when tapped, which
     * is after it has been set.
     */
    private AlertDialog customDialog;

    public CustomDialog(Activity activity) {
        try {
            // "always" shows on every launch; otherwise the value is a time stamp shown once per new value
            if (AppConfigs.APP_DATA.getJSONObject("custom_dialog_details").getString("custom_dialog_time").equals("always")) {
                if (shouldShowCustomDialog()) {
                    initCustomDialog(activity, AppConfigs.APP_DATA.getJSONObject("custom_dialog_details"));
                }
            } else {
                // With no stored value the default "0" is used. For example, a server value of
                // "42" and a stored "0" differ, so the dialog may show and "42" is stored. On the
                // next run both are 42 and the dialog is skipped.
                long saved_custom_dialog_time = Long.parseLong(PreferencesUtils.getStringSinglePrefs("last_custom_dialog_time", "0"));
                // parseLong throws on a non-numeric value, and the constructor's catch then
                // swallows it, so no dialog is shown.
                long server_custom_dialog_time = Long.parseLong(AppConfigs.APP_DATA.getJSONObject("custom_dialog_details").getString("custom_dialog_time"));
                if (saved_custom_dialog_time != server_custom_dialog_time) {
                    if (shouldShowCustomDialog()) {
                        initCustomDialog(activity, AppConfigs.APP_DATA.getJSONObject("custom_dialog_details"));
                    }
                }
            }
        } catch (Exception ex) {

        }

    }

    private boolean shouldShowCustomDialog() {
        try {
            if (AppConfigs.APP_DATA.getJSONObject("custom_dialog_details").getString("custom_dialog_show_status").equals("enable")) {
                return true;
            } else if (AppConfigs.APP_DATA.getJSONObject("custom_dialog_details").getString("custom_dialog_show_status").equals("random")) {
                Random random = new Random();
                // Even results from 0 to 9 are five out of ten, so "random" gives roughly a
                // one-in-two chance.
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

    private void initCustomDialog(Activity activity, JSONObject jsonObject) throws Exception {
        // The timing value is appended to the event name, so shows of different dialog versions
        // are counted separately.
        ApiJobHandler.setEvent(activity, "CUSTOM_DIALOG_SHOW_" + jsonObject.getString("custom_dialog_time"),"user sow custom dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        @SuppressLint("InflateParams") final View view = activity.getLayoutInflater().inflate(R.layout.dialog_custom, null);
        builder.setView(view);

        TextView custom_dialog_title = view.findViewById(R.id.dc_title);
        TextView custom_dialog_details = view.findViewById(R.id.dc_description);
        LinearLayout custom_dialog_button_click = view.findViewById(R.id.dc_btn_click);
        TextView custom_dialog_button_text = view.findViewById(R.id.dc_tv_click);
        LinearLayout custom_dialog_cancel = view.findViewById(R.id.dc_cancel);

        custom_dialog_title.setText(jsonObject.getString("custom_dialog_title"));
        custom_dialog_details.setText(jsonObject.getString("custom_dialog_details"));
        custom_dialog_button_text.setText(jsonObject.getString("custom_dialog_button_title"));
        // Saved before show(), so the dialog counts as seen even if the user never taps anything.
        // The constructor compares this value on later runs.
        PreferencesUtils.setStringSinglePref("last_custom_dialog_time", jsonObject.getString("custom_dialog_time"));

        custom_dialog_button_click.setOnClickListener(v -> {
            try {
                ApiJobHandler.setEvent(activity, "CUSTOM_DIALOG_BUTTON_CLICK_" + jsonObject.getString("custom_dialog_time"),"user clicked os custom dialog button");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(jsonObject.getString("custom_dialog_button_event_url")));
                activity.startActivity(intent);
            } catch (Exception ex) {
                Toast.makeText(activity, "Can`t Load!", Toast.LENGTH_SHORT).show();
            }
        });


        custom_dialog_cancel.setOnClickListener(v -> customDialog.dismiss());


        // Not cancelable, so the back key or a tap outside cannot close it, and only the cancel
        // view's listener dismisses it. The link button opens the URL but leaves the dialog open.
        builder.setCancelable(false);
        customDialog = builder.create();
        customDialog.show();

    }


}
