package com.soldadex.dvpn.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.soldadex.dvpn.R;

/**
 * Blocking "please wait" dialog. Created hidden; show() does nothing on a finishing activity
 * or when already shown, dismiss() nothing when not shown or the activity is destroyed.
 */
public class ProcessDialog {
    private final Activity activity;
    private final AlertDialog processDialog;

    public ProcessDialog(Activity activity) {
        this.activity = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_dvpn_ProcessDialog);
        @SuppressLint("InflateParams") final View view = activity.getLayoutInflater().inflate(R.layout.dialog_process, null);
        builder.setView(view);
        builder.setCancelable(false);
        processDialog = builder.create();
    }

    public void show() {
        if (!activity.isFinishing() && !processDialog.isShowing())
            processDialog.show();
    }

    public void dismiss() {
        // A finishing activity may still dismiss; only a destroyed one has lost its window.
        if (processDialog.isShowing() && !activity.isDestroyed())
            processDialog.dismiss();
    }
}
