/*
 * Keeps one static status for the whole process. start sets WAIT, and a later main-looper turn
 * sets CONNECTED. Every setStatus call zeroes the duration, and only CONNECTED starts the
 * one-second tick that refreshes SERVICE_DURATION.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Stand-in for the OpenVPN engine's service, which no registry serves and which needs a tunnel
 * device. No traffic passes: a config with a "remote" line reaches CONNECTED, any other stays
 * waiting. Each status goes out as the local broadcast "connectionState" (state, byteIn, byteOut).
 */
public class OpenVPNService {
    public static String SERVICE_DURATION = "00:00:00";
    public static int SERVICE_SECONDS_DURATION = 0;
    private static final String DEFAULT_STATUS = "NOPROCESS";
    private static String status = DEFAULT_STATUS;
    private static Context context;
    private static long connectedAt;

    public static String getStatus() {
        return status;
    }

    public static void setDefaultStatus() {
        status = DEFAULT_STATUS;
    }

    public static void start(Context ctx, String config) {
        context = ctx.getApplicationContext();
        setStatus("WAIT");
        if (Pattern.compile("(?m)^\\s*remote\\s+\\S+").matcher(config).find())
            new Handler(Looper.getMainLooper()).post(() -> {
                if (status.equals("WAIT"))
                    setStatus("CONNECTED");
            });
    }

    static void setStatus(String newStatus) {
        status = newStatus;
        connectedAt = SystemClock.elapsedRealtime();
        SERVICE_SECONDS_DURATION = 0;
        SERVICE_DURATION = "00:00:00";
        if (newStatus.equals("CONNECTED"))
            countDuration();
        if (context != null)
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("connectionState")
                    .putExtra("state", newStatus).putExtra("byteIn", "0 B | 0 B/s").putExtra("byteOut", "0 B | 0 B/s"));
    }

    private static void countDuration() {
        if (!status.equals("CONNECTED"))
            return;
        SERVICE_SECONDS_DURATION = (int) ((SystemClock.elapsedRealtime() - connectedAt) / 1000);
        SERVICE_DURATION = String.format(Locale.ROOT, "%02d:%02d:%02d", SERVICE_SECONDS_DURATION / 3600, SERVICE_SECONDS_DURATION / 60 % 60, SERVICE_SECONDS_DURATION % 60);
        new Handler(Looper.getMainLooper()).postDelayed(OpenVPNService::countDuration, 1000);
    }
}
