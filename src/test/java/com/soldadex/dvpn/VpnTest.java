/*
 * Drives the connect flow through the home screen and checks it two ways: by what home shows, and
 * by the form fields the app posts to the backend under the connections action with a
 * connection_state of connect, disconnect or change. The tests cover a plain connect and
 * disconnect over V2ray and over OpenVPN, the VPN permission prompt, home being destroyed while
 * connected or connecting, a server that never connects, and a new start while a V2ray connection
 * is up.
 */
package com.soldadex.dvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldadex.dvpn.fragments.HomeFragment;
import com.soldadex.dvpn.utils.PreferencesUtils;
import com.soldadex.dvpn.utils.ServersUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.util.Map;

import dev.dev7.lib.v2ray.V2rayController;

public class VpnTest extends AppTestBase {

    /**
     * Used by both engine tests. The connect must be posted with the given server name. The
     * disconnect then needs a tap on the home button plus the yes button of the confirm dialog,
     * and only after that must the toggle read Not Connected and a disconnect be posted.
     */
    private void connectAndDisconnect(String serverName) {
        startToHome();
        HomeFragment home = connect();
        assertEquals(serverName, awaitRequest("connections", "connection_state", "connect").get("server_name"));
        // Leaves the screen shown after connecting, so that home's connection button can be tapped
        // again.
        activity.onBackPressed();
        view(home, R.id.fh_iv_connection).performClick();
        awaitDialog(R.id.dyn_btn_yes).findViewById(R.id.dyn_btn_yes).performClick();
        assertEquals("Not Connected", text(home, R.id.tv_connection_toggle));
        awaitRequest("connections", "connection_state", "disconnect");
    }

    @Test
    public void connectsAndDisconnectsOverV2ray() {
        connectAndDisconnect("Germany 1");
        // 4329 is DISCONNECTED in V2rayController, so the engine itself must be stopped, not just
        // the label.
        assertEquals(4329, V2rayController.getV2rayState());
    }

    @Test
    public void connectsAndDisconnectsOverOpenVpn() throws Exception {
        // Chosen before the start, so the same flow must report the OpenVPN server name instead.
        useOpenVpn();
        connectAndDisconnect("Netherlands 1");
    }

    @Test
    public void tapAsksForVpnPermissionFirstAndEitherAnswerLetsTheNextTapConnect() {
        // VpnService.prepare now returns this intent, so a tap asks for permission instead of
        // connecting until the result is set back to null below.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        HomeFragment home = startToHome();
        view(home, R.id.fh_iv_connection).performClick();
        Intent permission = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.net.vpn.PREPARE", permission.getAction());
        // Asking for permission must not start the V2ray engine.
        assertEquals(4329, V2rayController.getV2rayState());
        // A refused permission must show the toast and leave home disconnected.
        shadowOf(activity).receiveResult(permission, Activity.RESULT_CANCELED, null);
        assertEquals("Permission not granted.", ShadowToast.getTextOfLatestToast());
        assertEquals("Not Connected", text(home, R.id.tv_connection_toggle));
        // The second tap asks again. It is granted, and prepare is cleared, so connect() can then
        // succeed.
        view(home, R.id.fh_iv_connection).performClick();
        shadowOf(activity).receiveResult(permission, Activity.RESULT_OK, null);
        ShadowVpnService.setPrepareResult(null);
        connect();
    }

    @Test
    public void destroyedHomeStopsUpdatingItsDuration() throws Exception {
        useOpenVpn();
        HomeFragment home = startToHome();
        connect();
        TextView duration = view(home, R.id.fh_tv_connection_duration);
        // Destroys the first activity controller, and with it home, while the OpenVPN duration
        // keeps counting. Any timer home still ran would change the text during the 3 s idle.
        controllers.remove(0).pause().stop().destroy();
        String shown = duration.getText().toString();
        idle(3000);
        assertEquals(shown, duration.getText().toString());
    }

    @Test
    public void homeDestroyedWhileConnectingDropsItsTimeout() throws Exception {
        // Random selection between ids 3 and 4 lets the tap pick a server by itself. Home is
        // destroyed right after, and the 16 s idle runs past the 15 s after which a stuck server
        // is reported, so no change request may be posted.
        setAppData(data -> data.getJSONObject("server_setting_details").put("default_server_selection", "random")
                .put("min_random_server_id", "3").put("max_random_server_id", "4"));
        HomeFragment home = startToHome();
        view(home, R.id.fh_iv_connection).performClick();
        controllers.remove(0).pause().stop().destroy();
        idle(16000);
        assertEquals(0, backend.requests.stream().filter(r -> "change".equals(r.get("connection_state"))).count());
    }

    @Test
    public void serverThatDoesNotConnectTimesOutAndAnotherIsTried() throws Exception {
        // The selection is random, but the server is then picked by hand: the search text narrows
        // the list to the broken entry, which is tapped before connecting.
        setAppData(data -> data.getJSONObject("server_setting_details").put("default_server_selection", "random").put("max_random_server_id", "3"));
        HomeFragment home = startToHome();
        view(home, R.id.fh_ll_servers_list).performClick();
        waitUntil(() -> isShown("ServersFragment"));
        ((EditText) view(fragment("ServersFragment"), R.id.servers_et_search)).setText("broken");
        RecyclerView list = view(fragment("ServersFragment"), R.id.server_recycler_view);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Looks home up again after the pick, since the fragment held before may no longer be the
        // one shown.
        home = (HomeFragment) fragment("HomeFragment");
        view(home, R.id.fh_iv_connection).performClick();
        // After 15 s without a connection, a change must be posted with reason SERVER_TIMEOUT for
        // the broken server, and a connect to some other server must follow.
        idle(15000);
        Map<String, String> change = awaitRequest("connections", "connection_state", "change");
        assertEquals("SERVER_TIMEOUT", change.get("reason"));
        assertEquals("Broken V2ray", change.get("server_name"));
        waitUntil(() -> isShown("ConnectionFragment"));
        assertNotEquals("Broken V2ray", awaitRequest("connections", "connection_state", "connect").get("server_name"));
    }

    @Test
    public void newStartUnderConnectedV2rayKeepsSavedServerAndData() throws Exception {
        startToHome();
        connect();
        // OpenVPN is chosen only after connecting over V2ray, and the request log is cleared. The
        // new start must therefore find V2ray still up, keep Germany 1 both in memory and in
        // preferences, and post no app_data request.
        useOpenVpn();
        backend.requests.clear();
        startToHome();
        assertEquals("Germany 1", ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"));
        assertEquals("Germany 1", PreferencesUtils.getSavedServer().getString("vpn_server_en_title"));
        assertEquals(0, backend.requests.stream().filter(r -> "app_data".equals(r.get("action"))).count());
    }
}
