/*
 * Shared base for the app's Robolectric tests: each test launches MainActivity, steps the main
 * looper until a UI condition holds, and then checks what reached the local backend. The backend
 * is started once and kept in a static field. Before each test, its data file is rewritten from
 * stubs/app_data.json, its failure status, country and request log are reset, and the VPN engines
 * and static screen flags go back to a disconnected state. Every started activity is kept in
 * controllers so that the @After method can tear all of them down.
 */
package com.soldadex.dvpn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soldadex.dvpn.fragments.HomeFragment;
import com.soldadex.dvpn.fragments.SpeedUpFragment;
import com.soldadex.dvpn.stubs.BackendReplacement;
import com.soldadex.dvpn.utils.AppConfigs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;
import dev.dev7.lib.v2ray.V2rayController;

/**
 * Starts the app as its launcher does, against the backend replacement on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendReplacement backend;
    protected MainActivity activity;
    protected final List<ActivityController<MainActivity>> controllers = new ArrayList<>();

    /**
     * Unlike a plain Consumer, this lets edits throw the checked JSONException that JSONObject
     * methods declare.
     */
    public interface DataEdit {
        void edit(JSONObject data) throws Exception;
    }

    @Before
    public void resetAppAndBackend() throws Exception {
        // Started lazily on the first test and then reused, together with its temporary data file,
        // by every later test.
        if (backend == null)
            backend = BackendReplacement.start(Files.createTempFile("app_data", ".json"));
        // The empty edit still rewrites the file from the stub, which wipes anything a previous
        // test wrote, such as a blocked-device body.
        setAppData(data -> {
        });
        backend.failStatus = 0;
        backend.country = "Germany";
        backend.requests.clear();
        V2rayController.unRegisterV2rayStatsListeners();
        V2rayController.StopV2ray(null);
        OpenVPNThread.stop();
        OpenVPNService.setDefaultStatus();
        // Static fields outlive the activity, so without this reset a connected state from one
        // test would leak into the next.
        HomeFragment.VPN_CONNECTION_STATE = HomeFragment.LAST_VPN_CONNECTION_STATE = HomeFragment.VPN_DISCONNECTED;
        HomeFragment.LAST_V2RAY_CONNECTION_STATE = 2331;
        AppConfigs.USER_COUNTRY = "";
        SpeedUpFragment.IS_SPEED_UP = false;
        // A null prepare result means VpnService.prepare needs no user consent, so a connect goes
        // straight ahead without a permission screen.
        ShadowVpnService.setPrepareResult(null);
    }

    @After
    public void closeActivities() {
        // Covers every start of the test, because several tests launch the app more than once.
        for (ActivityController<MainActivity> controller : controllers)
            controller.pause().stop().destroy();
    }

    protected static void setAppData(DataEdit dataEdit) throws Exception {
        // Each call starts again from the stub, so edits do not add up: a useOpenVpn followed by
        // another setAppData loses the protocol change.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/app_data.json")), StandardCharsets.UTF_8));
        dataEdit.edit(data);
        Files.write(backend.dataFile, data.toString().getBytes(StandardCharsets.UTF_8));
    }

    protected static void useOpenVpn() throws Exception {
        setAppData(data -> data.getJSONObject("server_setting_details").put("default_protocol", "openvpn"));
    }

    protected MainActivity start() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        // setup() takes the activity through create, start and resume; the newest controller
        // becomes the current activity.
        controllers.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
        activity = controllers.get(controllers.size() - 1).get();
        return activity;
    }

    protected HomeFragment startToHome() {
        start();
        waitUntil(() -> isShown("HomeFragment"));
        return (HomeFragment) fragment("HomeFragment");
    }

    protected static String text(Fragment fragment, int id) {
        return ((TextView) view(fragment, id)).getText().toString();
    }

    /**
     * Taps Home's button and waits for the connection screen that follows a connect.
     */
    protected HomeFragment connect() {
        // Home must already be added, otherwise the cast result is null and requireView fails.
        HomeFragment home = (HomeFragment) fragment("HomeFragment");
        view(home, R.id.fh_iv_connection).performClick();
        waitUntil(() -> isShown("ConnectionFragment"));
        assertEquals("Connection Secure", text(home, R.id.tv_connection_toggle));
        return home;
    }

    protected static Dialog awaitDialog(int id) {
        // Only the latest dialog is checked, so a matching dialog hidden behind a newer one is not
        // found.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    protected Intent nextStartedIntent() {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected boolean isShown(String tag) {
        Fragment fragment = fragment(tag);
        return fragment != null && fragment.isVisible();
    }

    protected static <T extends View> T view(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    /**
     * Runs the main looper, with the app's clock, until the condition holds.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        // The 20 s limit is wall-clock time, while each round advances the looper's own clock by
        // 20 ms. A task delayed by 3000 ms therefore needs about 150 rounds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not reached");
            idle(20);
            try {
                // The short real sleep gives background threads, such as the backend's HTTP
                // handling, time to post their results.
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static Map<String, String> awaitRequest(String action, String key, String value) {
        waitUntil(() -> findRequest(action, key, value) != null);
        // The request is searched for again rather than captured inside the lambda, and once found
        // it stays in the log, so the second search finds it too.
        return findRequest(action, key, value);
    }

    private static Map<String, String> findRequest(String action, String key, String value) {
        // A null key matches the first request of that action; with a key given, value must not be
        // null because equals is called on it.
        for (Map<String, String> request : backend.requests)
            if (action.equals(request.get("action")) && (key == null || value.equals(request.get(key))))
                return request;
        return null;
    }
}
