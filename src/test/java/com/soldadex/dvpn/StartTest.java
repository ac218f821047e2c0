/*
 * Covers the start-up path: loading app data, the cache when the backend fails, the no-network
 * retry, the blocked device and country dialogs, and stored preferences. Several tests start the
 * app twice, so state saved by the first start, such as the app-data save time, shapes the second
 * start.
 */
package com.soldadex.dvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.soldadex.dvpn.fragments.HomeFragment;
import com.soldadex.dvpn.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestBase {

    /**
     * Only the latest dialog is compared, by its exact title text.
     */
    private static Dialog awaitDialog(String title) {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dc_title) != null
                && title.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dc_title)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void startOpensHomeWithTheSelectedServer() {
        HomeFragment home = startToHome();
        assertEquals("Germany 1", text(home, R.id.fh_tv_server_name));
        // App data is the first request a start sends to the backend.
        assertEquals("app_data", backend.requests.get(0).get("action"));
    }

    @Test
    public void startClosedBeforeHomeOpensLeavesNothingScheduled() {
        start();
        // The activity is destroyed before Home appears, and the loading that was already running
        // still saves its data.
        controllers.remove(0).pause().stop().destroy();
        waitUntil(() -> !PreferencesUtils.getStringSinglePrefs("app_data_save_time", "").isEmpty());
        idle(5000);
        // After five more seconds of looper time, the test expects no task to be left pending on
        // the main looper.
        assertEquals(java.time.Duration.ZERO, shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void noNetworkShowsRetryDialogThatLoadsOnceNetworkIsBack() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the real network can be restored once the retry dialog has been checked.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        Dialog dialog = awaitDialog("Network Error");
        // While offline, the start sends nothing to the backend.
        assertTrue(backend.requests.isEmpty());
        shadowOf(cm).setActiveNetworkInfo(network);
        dialog.findViewById(R.id.dc_btn_click).performClick();
        waitUntil(() -> isShown("HomeFragment"));
    }

    @Test
    public void failingBackendUsesFreshCacheElseShowsServerError() {
        startToHome();
        backend.failStatus = 500;
        start();
        // The second start reaches Home even though the backend fails, because the first start's
        // data was saved just before.
        waitUntil(() -> isShown("HomeFragment"));

        // Without a save time the cached data no longer counts, so a failing backend leads to the
        // error dialog and no Home.
        PreferencesUtils.removeSinglePref("app_data_save_time");
        start();
        awaitDialog("Server Error");
        assertNull(fragment("HomeFragment"));
    }

    @Test
    public void blockedDeviceGetsDialogWithoutRetry() throws Exception {
        // The data file is replaced by a blocked-device body, which the next test's reset
        // overwrites.
        java.nio.file.Files.write(backend.dataFile, "{\"status\":\"device_blocked\",\"message\":\"blocked\"}".getBytes());
        start();
        Dialog dialog = awaitDialog("your device is blocked");
        // A blocked device gets no retry button.
        assertEquals(View.GONE, dialog.findViewById(R.id.dc_btn_click).getVisibility());
        idle(3000);
        assertNull(fragment("HomeFragment"));
    }

    @Test
    public void blockedCountryGetsDialogAndNoHomeOnEveryStart() {
        backend.country = "Blockistan";
        // The check runs on two starts to show that the block is not remembered as dismissed.
        for (int i = 0; i < 2; i++) {
            start();
            awaitDialog("Not available in your country").dismiss();
            idle(3000);
            assertNull(fragment("HomeFragment"));
        }
    }

    @Test
    public void storedPreferencesSurviveAndPlainDefaultsComeBackUnchanged() {
        start();
        // A non-ASCII value must survive the store-and-read round trip.
        PreferencesUtils.setStringSinglePref("key", "value ü");
        assertEquals("value ü", PreferencesUtils.getStringSinglePrefs("key", "x"));
        // Each default is returned exactly as given when the key is missing.
        for (String plain : new String[]{"{}", "0", "100000", "8.8.8.8", "false"})
            assertEquals(plain, PreferencesUtils.getStringSinglePrefs("missing", plain));
    }
}
