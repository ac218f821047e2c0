/*
 * Lists the servers in AppConfigs.FREE_SERVERS_LIST in a RecyclerView with a live search box, and
 * turns a tapped row into the selected server. Picking a different server saves it through
 * PreferencesUtils, stores it in ServersUtils.SELECTED_SERVER and notifies the static
 * ChangeServerListener. Any pick, whether the same server or a new one, then swaps to a fresh
 * HomeFragment. Pinging in the adapter is stopped when the user leaves by the back arrow and again
 * when the fragment detaches.
 */
package com.soldadex.dvpn.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldadex.dvpn.R;
import com.soldadex.dvpn.adapters.ServersRvAdapter;
import com.soldadex.dvpn.interfaces.ChangeFragmentListener;
import com.soldadex.dvpn.interfaces.ChangeServerListener;
import com.soldadex.dvpn.utils.AppConfigs;
import com.soldadex.dvpn.utils.PreferencesUtils;
import com.soldadex.dvpn.utils.ServersUtils;

import java.util.Locale;

import org.json.JSONArray;

public class ServersFragment extends Fragment {
    public static final String FRAGMENT_NAME = "ServersFragment";
    private View ServersFragmentView;
    private ChangeFragmentListener changeFragmentListener;
    private ServersRvAdapter serversRvAdapter;
    private EditText EtSearch;
    /**
     * Static, so one listener is shared by every instance and outlives each of them. It stays null
     * until setChangeServerListener is called, and while null the selection simply skips the
     * notification.
     */
    private static ChangeServerListener changeServerListener;

    public static void setChangeServerListener(ChangeServerListener changeServerListener) {
        ServersFragment.changeServerListener = changeServerListener;
    }

    @Override
    public void onDetach() {
        // Stops the adapter's pinging when the fragment leaves its activity, which covers exits
        // other than the back arrow.
        serversRvAdapter.stopPinging();
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ServersFragmentView = inflater.inflate(R.layout.fragment_servers, container, false);
        initVariables();
        return ServersFragmentView;
    }

    private void initVariables() {
        changeFragmentListener = (ChangeFragmentListener) requireActivity();
        ServersFragmentView.findViewById(R.id.servers_iv_back).setOnClickListener(v -> {
            serversRvAdapter.stopPinging();
            changeFragmentListener.backFragment();
        });
        EtSearch = ServersFragmentView.findViewById(R.id.servers_et_search);
        RecyclerView recyclerView = ServersFragmentView.findViewById(R.id.server_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        serversRvAdapter = new ServersRvAdapter(requireContext(), requireActivity(), AppConfigs.FREE_SERVERS_LIST, (pos, data) -> {
            // Compared by reference, not by contents. Rows come from FREE_SERVERS_LIST or from
            // search results built from its own objects, so picking the current server is not
            // treated as a change.
            if (data != ServersUtils.SELECTED_SERVER) {
                PreferencesUtils.saveServer(data);
                ServersUtils.SELECTED_SERVER = data;
                if (changeServerListener != null) {
                    changeServerListener.onChangedServer();
                }
            }
            changeFragmentListener.changeFragment(this, new HomeFragment(), HomeFragment.FRAGMENT_NAME, true);
        });
        recyclerView.setAdapter(serversRvAdapter);
        initSearchEngine();
    }

    private void initSearchEngine() {
        EtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Fewer than two characters restores the full list; for example, typing "g" keeps
                // every server, while "ge" filters.
                if (charSequence.length() < 2) {
                    serversRvAdapter.changeDataSet(AppConfigs.FREE_SERVERS_LIST);
                } else {
                    searchFor(charSequence.toString().toLowerCase(Locale.ROOT));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void searchFor(String value) {
        JSONArray resultArray = new JSONArray();
        // Matches a lowercased substring of vpn_server_en_title, so "ger" finds a title like
        // "Germany". Entries without that string throw and are left out, and the results keep the
        // list's order.
        for (int i = 0; i < AppConfigs.FREE_SERVERS_LIST.length(); i++) {
            try {
                if (AppConfigs.FREE_SERVERS_LIST.getJSONObject(i).getString("vpn_server_en_title").toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT)))
                    resultArray.put(AppConfigs.FREE_SERVERS_LIST.getJSONObject(i));
            } catch (Exception e) {
            }
        }
        serversRvAdapter.changeDataSet(resultArray);
    }
}
