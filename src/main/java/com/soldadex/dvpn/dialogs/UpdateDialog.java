/*
 * Reads update_details from the app data, stores the link for the update button in a static field
 * and shows a non-cancelable update dialog when the sent version code is higher than this build's.
 * The dialog fills title, description, version name and size from the same object. Update now
 * opens the link without closing the dialog; later closes it.
 */
package com.soldadex.dvpn.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soldadex.dvpn.BuildConfig;
import com.soldadex.dvpn.R;
import com.soldadex.dvpn.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Stores the download link of the app and offers the update when the server's version code is
 * higher than this build's. Any bad or missing value means no dialog.
 */
public class UpdateDialog {
    private static final String MARKET_LINK = "market://details?id=com.soldadex.proxytel.gav";
    /**
     * Static and read at click time, so a later UpdateDialog changes where an already open
     * dialog's button leads.
     */
    public static String UPDATE_LINK = MARKET_LINK;
    private AlertDialog updateDialog;

    public UpdateDialog(Activity activity, JSONObject appData) {
        try {
            JSONObject details = appData.optJSONObject("update_details");
            // The market link is used only when the server sends no update link at all.
            UPDATE_LINK = details != null && !details.isNull("update_link") ? details.getString("update_link") : MARKET_LINK;
            // The version code arrives as a string: "12" against a build code of 10 shows the
            // dialog, while "10", "9" or non-numeric text does not.
            if (Integer.parseInt(details.getString("update_version_code")) > BuildConfig.VERSION_CODE)
                initUpdateDialog(activity, details);
        } catch (Exception ignored) {
        }
    }

    private void initUpdateDialog(Activity activity, JSONObject details) throws Exception {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_dvpn_Dialogs);
        @SuppressLint("InflateParams") final View view = activity.getLayoutInflater().inflate(R.layout.dialog_update, null);
        builder.setView(view);
        ((TextView) view.findViewById(R.id.du_update_title)).setText(details.getString("update_title"));
        ((TextView) view.findViewById(R.id.du_update_description)).setText(details.getString("update_description"));
        ((TextView) view.findViewById(R.id.du_update_version)).setText("Version : " + details.getString("update_version_name"));
        ((TextView) view.findViewById(R.id.du_update_size)).setText("Size : " + details.getString("update_size"));
        view.findViewById(R.id.du_update_now).setOnClickListener(v -> {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UPDATE_LINK)));
            } catch (Exception e) {
                NetworkUtils.showToastError(activity, "Can`t load at this moments.", e.toString());
            }
        });
        view.findViewById(R.id.du_update_later).setOnClickListener(v -> updateDialog.dismiss());
        // Not cancelable, so only the later button closes it.
        builder.setCancelable(false);
        updateDialog = builder.create();
        updateDialog.show();
    }
}
