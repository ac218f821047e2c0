/*
 * Shows a rate-us dialog unless the saved flag says it was already asked, then saves the flag. Yes
 * opens the app's store page and shows an error toast when no app can open the link. Any exception
 * while building or showing is swallowed.
 */
package com.soldadex.dvpn.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soldadex.dvpn.R;
import com.soldadex.dvpn.network.NetworkUtils;
import com.soldadex.dvpn.utils.PreferencesUtils;

/**
 * Asks once to rate the app on Google Play; being shown is saved under "google_review_asked".
 */
public class GoogleReviewDialog {
    private AlertDialog reviewDialog;

    public GoogleReviewDialog(Context context, Activity activity) {
        try {
            // Only the exact text true skips the dialog; any other saved value, or none, lets it
            // show.
            if ("true".equals(PreferencesUtils.getStringSinglePrefs("google_review_asked", "false")))
                return;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_dvpn_Dialogs);
            @SuppressLint("InflateParams") final View view = activity.getLayoutInflater().inflate(R.layout.dialog_yes_or_no, null);
            builder.setView(view);
            ((TextView) view.findViewById(R.id.dyn_tv_description)).setText("Do you like " + context.getString(R.string.app_name) + "? Please rate us on Google Play.");
            view.findViewById(R.id.dyn_native_ads_holder).setVisibility(View.GONE);
            // The listeners read reviewDialog when clicked, after it is assigned below.
            view.findViewById(R.id.dyn_btn_yes).setOnClickListener(v -> {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.soldadex.proxytel.gav")));
                } catch (Exception e) {
                    NetworkUtils.showToastError(activity, "Can`t load at this moments.", e.toString());
                }
                reviewDialog.dismiss();
            });
            view.findViewById(R.id.dyn_btn_no).setOnClickListener(v -> reviewDialog.dismiss());
            reviewDialog = builder.create();
            reviewDialog.show();
            // Saved only after show succeeds; an exception earlier skips this line, so the dialog
            // is offered again next time.
            PreferencesUtils.setStringSinglePref("google_review_asked", "true");
        } catch (Exception ignored) {
        }
    }
}
