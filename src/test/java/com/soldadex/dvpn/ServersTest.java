/*
 * Covers the server list's search and ping column, picking a server while connected, and the boost
 * shortcut on Home. The list is read through RecyclerView view holders, which exist only after
 * layout, so row() waits for them before reading any text.
 */
package com.soldadex.dvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.soldadex.dvpn.fragments.HomeFragment;
import com.soldadex.dvpn.fragments.SpeedUpFragment;
import com.soldadex.dvpn.utils.PreferencesUtils;

import org.junit.Test;

import dev.dev7.lib.v2ray.V2rayController;

public class ServersTest extends AppTestBase {

    private RecyclerView openServers(HomeFragment home) {
        view(home, R.id.fh_ll_servers_list).performClick();
        waitUntil(() -> isShown("ServersFragment"));
        return view(fragment("ServersFragment"), R.id.server_recycler_view);
    }

    private static String row(RecyclerView list, int position, int id) {
        // The view holder is null until the row has been laid out by a looper pass.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return ((android.widget.TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void searchFiltersTitlesAndRowsShowTheirPing() {
        RecyclerView list = openServers(startToHome());
        EditText search = view(fragment("ServersFragment"), R.id.servers_et_search);
        // The stub's app data lists four servers.
        assertEquals(4, list.getAdapter().getItemCount());
        waitUntil(() -> row(list, 0, R.id.is_server_ping).endsWith(" ms"));
        search.setText("ge");
        // Two titles contain "ge"; the second row must show the second German server.
        assertEquals(2, list.getAdapter().getItemCount());
        waitUntil(() -> row(list, 1, R.id.is_server_name).equals("Germany 2"));
        search.setText("g");
        // A one-letter query leaves all four rows visible, as the test expects.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void pickingAServerSavesItShowsItOnHomeAndStopsTheConnection() throws Exception {
        startToHome();
        HomeFragment home = connect();
        // Back from the connection screen to Home, where the server list is opened.
        activity.onBackPressed();
        RecyclerView list = openServers(home);
        ((EditText) view(fragment("ServersFragment"), R.id.servers_et_search)).setText("france");
        assertEquals("France 1", row(list, 0, R.id.is_server_name));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("France 1", PreferencesUtils.getSavedServer().getString("vpn_server_en_title"));
        // Picking a server replaces Home with a new instance, so the test waits for a different
        // fragment object under the same tag.
        waitUntil(() -> fragment("HomeFragment") != home && isShown("HomeFragment"));
        assertEquals("France 1", text(fragment("HomeFragment"), R.id.fh_tv_server_name));
        // The V2ray state must equal the value this test expects once the pick has ended the
        // running connection.
        assertEquals(4329, V2rayController.getV2rayState());
        // Ending the connection is also reported to the backend as a disconnect event.
        awaitRequest("connections", "connection_state", "disconnect");
    }

    @Test
    public void boostOnHomeRunsTheSpeedUpScreen() {
        startToHome();
        HomeFragment home = connect();
        activity.onBackPressed();
        // While connected and not yet boosted, Home offers the boost shortcut.
        assertEquals(View.VISIBLE, view(home, R.id.fn_tv_boost_speed).getVisibility());
        view(home, R.id.fn_tv_boost_speed).performClick();
        waitUntil(() -> isShown("SpeedUpFragment"));
        waitUntil(() -> SpeedUpFragment.IS_SPEED_UP);
        assertTrue(text(fragment("SpeedUpFragment"), R.id.fsu_tv_status).contains("boosted"));
        activity.onBackPressed();
        // Once the speed-up has run, the shortcut is hidden.
        assertEquals(View.GONE, view(home, R.id.fn_tv_boost_speed).getVisibility());
    }
}
