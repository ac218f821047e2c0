/*
 * Covers the connection screen in its connected and not-connected states, an ad placement that is
 * disabled in the app data, and the timer after the screen is left. Each test reaches Home through
 * the base class and then drives views or constructs helpers directly.
 */
package com.soldadex.dvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soldadex.dvpn.ads.admob.AdmobInterstitialAds;
import com.soldadex.dvpn.fragments.ConnectionFragment;
import com.soldadex.dvpn.fragments.HomeFragment;
import com.soldadex.dvpn.utils.AppConfigs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ConnectionTest extends AppTestBase {

    @Test
    public void connectedScreenShowsServerAndBoostWithoutAdCannotBoost() {
        startToHome();
        connect();
        Fragment connection = fragment("ConnectionFragment");
        assertEquals("IP : 127.0.0.2", text(connection, R.id.fc_tv_ip));
        assertEquals("Location : Germany 1", text(connection, R.id.fc_tv_location));
        assertEquals("YOU ARE CONNECTED!", text(connection, R.id.fc_tv_connection_status));
        view(connection, R.id.fc_btn_boost).performClick();
        // With no ad loaded, boosting is refused, and the only visible sign of that is the toast
        // text.
        waitUntil(() -> "Can`t boost up!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void notConnectedScreenLooksUpIpAndCountry() {
        HomeFragment home = startToHome();
        // Cleared after Home has opened, so the screen has to run its own country lookup and pick
        // up the changed backend country.
        AppConfigs.USER_COUNTRY = "";
        backend.country = "France";
        // The screen is opened directly without connecting, which shows its not-connected branch.
        activity.changeFragment(home, new ConnectionFragment(), "ConnectionFragment", false);
        waitUntil(() -> isShown("ConnectionFragment"));
        Fragment connection = fragment("ConnectionFragment");
        waitUntil(() -> text(connection, R.id.fc_tv_location).equals("Location : France"));
        assertEquals("IP : 127.0.0.1", text(connection, R.id.fc_tv_ip));
        assertEquals("CONNECTION NOT SECURE.", text(connection, R.id.fc_tv_connection_status));
    }

    @Test
    public void placementTurnedOffAnswersWithoutTheSdk() throws Exception {
        setAppData(data -> data.getJSONObject("ad_services_details").getJSONObject("admob_placements")
                .getJSONObject("main_after_connect").put("status", "disable"));
        startToHome();
        List<String> answers = new ArrayList<>();
        AdmobInterstitialAds.InterstitialAdListener listener = new AdmobInterstitialAds.InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoaded(boolean loaded, com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                answers.add(loaded + " " + ad);
            }

            @Override
            public void onInterstitialAdShowDone() {
            }
        };
        new AdmobInterstitialAds(activity, activity, "main_after_connect", false, listener);
        // The disabled placement answers synchronously, during the constructor, with false and no
        // ad.
        assertEquals("false null", answers.get(0));
        new AdmobInterstitialAds(activity, activity, "main_before_disconnect", false, listener);
        // This placement's answer is not there yet; it arrives only once the looper runs, as the
        // count of 2 after idle shows.
        assertEquals(1, answers.size());
        idle(100);
        assertEquals(2, answers.size());
    }

    @Test
    public void leftConnectionScreenStopsUpdatingItsTimer() throws Exception {
        useOpenVpn();
        startToHome();
        connect();
        TextView timer = view(fragment("ConnectionFragment"), R.id.fc_tv_connection_timer);
        // Leaving the screen must cancel its timer updates.
        activity.onBackPressed();
        String shown = timer.getText().toString();
        // Three seconds of looper time would have changed the text if the updates were still
        // running.
        idle(3000);
        assertEquals(shown, timer.getText().toString());
    }
}
