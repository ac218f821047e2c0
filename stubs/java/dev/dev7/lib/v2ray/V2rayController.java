/*
 * State, start time and listeners are static and shared by every caller. Each real change bumps
 * reportRun, so an older report chain stops once a newer one starts. A chain ends after one report
 * at DISCONNECTED.
 */
package dev.dev7.lib.v2ray;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the V2ray engine library, which no registry serves and which needs a tunnel device.
 * No traffic passes: a config that is a JSON object with an "outbounds" array connects, any other
 * stays connecting. Listeners hear each change and, while not disconnected, a report a second.
 */
public class V2rayController {
    private static final int CONNECTED = 3813, CONNECTING = 4309, DISCONNECTED = 4329;
    private static final List<V2rayStatsListener> listeners = new ArrayList<>();
    private static int state = DISCONNECTED;
    private static long connectedAt;
    private static int reportRun;

    public interface V2rayStatsListener {
        void onStats(int state, String duration, String downloadSpeed, String uploadSpeed, String downloadTraffic, String uploadTraffic);
    }

    public static void init(Context context, int iconResource, String appName) {
    }

    public static void StartV2ray(Context context, String config, List<String> blockedApps) {
        setState(CONNECTING);
        try {
            new JSONObject(config).getJSONArray("outbounds");
            new Handler(Looper.getMainLooper()).post(() -> {
                if (state == CONNECTING)
                    setState(CONNECTED);
            });
        } catch (Exception ignored) {
        }
    }

    public static void StopV2ray(Context context) {
        setState(DISCONNECTED);
    }

    public static int getV2rayState() {
        return state;
    }

    public static int getConnectionSeconds() {
        return state == CONNECTED ? (int) ((SystemClock.elapsedRealtime() - connectedAt) / 1000) : 0;
    }

    public static void registerV2rayStatsListener(V2rayStatsListener listener) {
        listeners.add(listener);
    }

    public static void unRegisterV2rayStatsListeners() {
        listeners.clear();
    }

    private static void setState(int newState) {
        if (newState == state)
            return;
        state = newState;
        connectedAt = SystemClock.elapsedRealtime();
        report(++reportRun);
    }

    private static void report(int run) {
        if (run != reportRun)
            return;
        int seconds = getConnectionSeconds();
        String duration = String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        for (V2rayStatsListener listener : new ArrayList<>(listeners))
            listener.onStats(state, duration, "0 B/s", "0 B/s", "0 B", "0 B");
        if (state != DISCONNECTED)
            new Handler(Looper.getMainLooper()).postDelayed(() -> report(run), 1000);
    }
}
