/*
 * Checks connectivity, reports errors as a custom dialog or a short toast, and fills in the user's
 * IP and country from an IP-info request. setUserCountry sends through HttpRequestWrapper and,
 * inside the response callback, writes AppConfigs.USER_IP and AppConfigs.USER_COUNTRY, static
 * fields that other screens read. Both error helpers log their details first, so the log keeps
 * them even when nothing is shown.
 */
package com.soldadex.dvpn.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.soldadex.dvpn.R;
import com.soldadex.dvpn.utils.AppConfigs;

public final class NetworkUtils {

    @SuppressLint("MissingPermission")
    public static boolean isNetworkConnected(Context context) {
        // Any exception, such as a null service or a refused permission, is reported as offline
        // rather than thrown to the caller.
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            // A network that exists but is not yet connected still counts as offline.
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Shows title and message on dialog_custom; the details are only logged. Without a retry
     * listener the dialog has no button.
     */
    public static void showNetworkError(Activity activity, String title, String message, String details, boolean cancelable, Runnable retryListener) {
        Log.e("NetworkError", title + " : " + details);
        // The log line above has already run, so an error raised while the activity is closing is
        // still recorded even though no dialog can be attached.
        if (activity.isFinishing())
            return;
        // Inflated without a parent because the dialog window becomes its container once setView
        // is applied.
        @SuppressLint("InflateParams") View view = activity.getLayoutInflater().inflate(R.layout.dialog_custom, null);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(cancelable).create();
        ((TextView) view.findViewById(R.id.dc_title)).setText(title);
        ((TextView) view.findViewById(R.id.dc_description)).setText(message);
        ((TextView) view.findViewById(R.id.dc_tv_click)).setText("Retry");
        // The cancel button is always hidden, so the user leaves either through retry or, when
        // cancelable is true, by back or an outside tap.
        view.findViewById(R.id.dc_cancel).setVisibility(View.GONE);
        if (retryListener == null)
            view.findViewById(R.id.dc_btn_click).setVisibility(View.GONE);
        else
            view.findViewById(R.id.dc_btn_click).setOnClickListener(v -> {
                // Dismissing before running the listener keeps this dialog from staying on top of
                // whatever the retry shows next.
                dialog.dismiss();
                retryListener.run();
            });
        dialog.show();
    }

    public static void showToastError(Activity activity, String message, String details) {
        Log.e("ToastError", details);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up the device's public IP and country; the listener hears whether both were set.
     */
    public static void setUserCountry(Activity activity, UserCountryListener listener) {
        HttpRequestWrapper.sendRequest(AppConfigs.IP_INFO_API_URL, null, response -> {
            try {
                // getString throws when "status" is missing, and that goes to the catch below, so
                // a malformed body also ends in a false report.
                if (response.isAPIResponseSuccess() && response.getJSONResponse().getString("status").equals("success")) {
                    // The IP is stored before the country is read, so a body that lacks "country"
                    // leaves the new USER_IP in place while the listener hears false.
                    AppConfigs.USER_IP = response.getJSONResponse().getString("query");
                    AppConfigs.USER_COUNTRY = response.getJSONResponse().getString("country");
                    listener.onUserCountrySet(true);
                    return;
                }
            } catch (Exception ex) {
                Log.e("setUserCountry", ex.toString());
            }
            listener.onUserCountrySet(false);
        });
    }

    /**
     * Called back from the request's response handler with the outcome of the lookup.
     */
    public interface UserCountryListener {
        void onUserCountrySet(boolean isSet);
    }
}
