/*
 * Builds and shows at once a yes/no dialog with the ad area hidden; yes closes the dialog and
 * finishes the activity, no only closes it.
 */
package com.soldadex.dvpn.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soldadex.dvpn.R;

/**
 * Asks whether to leave the app; yes finishes the activity.
 */
public class ExitDialog {
    private final AlertDialog exitDialog;

    public ExitDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_dvpn_Dialogs);
        @SuppressLint("InflateParams") final View view = activity.getLayoutInflater().inflate(R.layout.dialog_yes_or_no, null);
        builder.setView(view);
        ((TextView) view.findViewById(R.id.dyn_tv_description)).setText("Do you want to exit the app?");
        view.findViewById(R.id.dyn_native_ads_holder).setVisibility(View.GONE);
        exitDialog = builder.create();
        view.findViewById(R.id.dyn_btn_yes).setOnClickListener(v -> {
            // Dismissed first so the dialog does not stay attached to the finishing activity's
            // window.
            exitDialog.dismiss();
            activity.finish();
        });
        view.findViewById(R.id.dyn_btn_no).setOnClickListener(v -> exitDialog.dismiss());
        exitDialog.show();
    }
}
