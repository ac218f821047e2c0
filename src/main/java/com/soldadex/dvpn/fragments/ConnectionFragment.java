/*
 * Builds a connection status screen whose texts depend on HomeFragment.VPN_CONNECTION_STATE, read
 * once when the view is created. When connected it shows the selected server's address and title,
 * a pulsing boost button and a native ad; otherwise it shows the user's own IP and country,
 * fetching them first if the country is not yet known. Live traffic arrives by one of two routes,
 * chosen by AppConfigs.DEFAULT_PROTOCOL: a V2ray stats listener that also sets the timer, or a
 * local broadcast for OpenVPN. Both routes end in updateConnectionStatus, and a 500 ms handler
 * loop fills in the OpenVPN duration.
 */
package com.soldadex.dvpn.fragments;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.soldadex.dvpn.R;
import com.soldadex.dvpn.ads.admob.AdmobNativeAds;
import com.soldadex.dvpn.ads.admob.AdmobRewardedAds;
import com.soldadex.dvpn.dialogs.ProcessDialog;
import com.soldadex.dvpn.interfaces.ChangeFragmentListener;
import com.soldadex.dvpn.network.NetworkUtils;
import com.soldadex.dvpn.utils.AppConfigs;
import com.soldadex.dvpn.utils.ServersUtils;

import de.blinkt.openvpn.core.OpenVPNService;

import dev.dev7.lib.v2ray.V2rayController;

public class ConnectionFragment extends Fragment {
    public static final String FRAGMENT_NAME = "ConnectionFragment";
    private View ConnectionFragmentView;
    private ChangeFragmentListener changeFragmentListener;
    private TextView tvIP, tvLocation, tvDownload, tvUpload, tvState, tvConnectionDuration, tvConnectionState;
    private Button btnBoost;
    private ProcessDialog processDialog;
    private AdmobNativeAds connectionNativeAds;
    /**
     * Handler() with no Looper argument binds to the looper of the thread that constructs this
     * fragment; it drives the duration loop and is emptied in onDestroyView.
     */
    private final Handler durationHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConnectionFragmentView = inflater.inflate(R.layout.fragment_connection, container, false);
        initVariables();
        return ConnectionFragmentView;
    }

    /**
     * Must run after inflation, since every lookup reads ConnectionFragmentView. The connected or
     * not-connected branch is chosen once here and is not re-evaluated while the view lives.
     */
    private void initVariables() {
        changeFragmentListener = (ChangeFragmentListener) requireActivity();
        ConnectionFragmentView.findViewById(R.id.arrow_back).setOnClickListener(v -> changeFragmentListener.backFragment());
        tvDownload = ConnectionFragmentView.findViewById(R.id.fc_tv_download);
        tvUpload = ConnectionFragmentView.findViewById(R.id.fc_tv_upload);
        tvConnectionDuration = ConnectionFragmentView.findViewById(R.id.fc_tv_connection_timer);
        tvIP = ConnectionFragmentView.findViewById(R.id.fc_tv_ip);
        tvLocation = ConnectionFragmentView.findViewById(R.id.fc_tv_location);
        tvState = ConnectionFragmentView.findViewById(R.id.fc_tv_state);
        tvConnectionState = ConnectionFragmentView.findViewById(R.id.fc_tv_connection_status);
        btnBoost = ConnectionFragmentView.findViewById(R.id.fc_btn_boost);
        // Native ads are requested only when connected, the same check that selects the connected
        // texts below.
        if (HomeFragment.VPN_CONNECTION_STATE == HomeFragment.VPN_CONNECTED) {
            connectionNativeAds = new AdmobNativeAds(requireActivity(), requireContext(), "connection_native_ads", false, (is_loaded, unifiedNativeAd) -> {
                if (is_loaded) {
                    // The ad is placed into fc_native_ads_holder only on a successful load; on
                    // failure the holder is left as inflated.
                    FrameLayout frameLayout = ConnectionFragmentView.findViewById(R.id.fc_native_ads_holder);
                    connectionNativeAds.populateUnifiedNativeAdView(unifiedNativeAd, frameLayout);
                }
            });
        }
        processDialog = new ProcessDialog(requireActivity());
        // Each tap builds a new rewarded-ad request behind the process dialog. onRewardedAdLoaded
        // dismisses the dialog whether or not an ad loaded, so the dialog does not stay up after a
        // failed load.
        btnBoost.setOnClickListener(view -> {
            processDialog.show();
            new AdmobRewardedAds(requireContext(), requireActivity(), "boost_speed_ads", false, new AdmobRewardedAds.RewardedAdListener() {
                @Override
                public void onRewardedAdLoaded(boolean is_loaded, RewardedAd ad) {
                    if (!is_loaded) {
                        Toast.makeText(requireContext(), "Can`t boost up!", Toast.LENGTH_LONG).show();
                    }
                    processDialog.dismiss();
                }

                @Override
                public void onRewardEarned() {

                }

                @Override
                public void onRewardedAdShowDone(boolean is_full_watch) {
                    // Only a full watch gets the success toast; nothing else in this fragment
                    // changes with the outcome.
                    if (!is_full_watch) {
                        Toast.makeText(requireContext(), "you should see full of reward ads.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(requireContext(), "Speed is on top!", Toast.LENGTH_LONG).show();
                    }
                }
            });
        });
        if (HomeFragment.VPN_CONNECTION_STATE == HomeFragment.VPN_CONNECTED) {
            // The button is made visible and pulsed only while no speed-up is active; otherwise it
            // keeps the visibility the layout gives it.
            if (!SpeedUpFragment.IS_SPEED_UP) {
                setPulseToBoostButton();
            }
            try {
                // If SELECTED_SERVER or either key lookup throws, the catch overwrites the IP
                // line, and the location line keeps whatever it already held.
                tvIP.setText("IP : " + ServersUtils.SELECTED_SERVER.getString("vpn_server_ip"));
                tvLocation.setText("Location : " + ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"));
            } catch (Exception e) {
                tvIP.setText("IP : CAN`T DETECT YOUR IP");
            }
            tvState.setText("Connection State : Stable");
            tvConnectionState.setText("YOU ARE CONNECTED!");
            tvConnectionState.setTextColor(getResources().getColor(R.color.green));
        } else {
            btnBoost.setVisibility(View.GONE);
            tvState.setText("Connection State : Not Connected");
            tvConnectionState.setText("CONNECTION NOT SECURE.");
            tvConnectionState.setTextColor(getResources().getColor(R.color.crimson));
            // A country string shorter than two characters counts as not yet known, so it is
            // fetched before the labels are filled. Otherwise the cached USER_IP and USER_COUNTRY
            // are shown directly.
            if (AppConfigs.USER_COUNTRY.length() < 2) {
                NetworkUtils.setUserCountry(requireActivity(), is_success -> {
                    try {
                        if (is_success) {
                            tvIP.setText("IP : " + AppConfigs.USER_IP);
                            tvLocation.setText("Location : " + AppConfigs.USER_COUNTRY);
                        } else {
                            tvIP.setText("IP : CAN`T DETECT YOUR IP");
                            tvLocation.setText("Location : UNKNOWN");
                        }
                    } catch (Exception e) {
                        tvIP.setText("IP : CAN`T DETECT YOUR IP");
                    }
                });
            } else {
                tvIP.setText("IP : " + AppConfigs.USER_IP);
                tvLocation.setText("Location : " + AppConfigs.USER_COUNTRY);
            }
        }
        // The listener is registered whatever the protocol, but it writes only when V2ray is
        // selected. Each side joins total traffic and speed, e.g. "5 MB" and "1 MB/s" become "5 MB
        // | 1 MB/s".
        V2rayController.registerV2rayStatsListener((state, duration, downloadSpeed, uploadSpeed, downloadTraffic, uploadTraffic) -> {
            try {
                if (AppConfigs.DEFAULT_PROTOCOL == AppConfigs.V2RAY_CONNECT) {
                    tvConnectionDuration.setText(duration);
                    updateConnectionStatus(downloadTraffic + " | " + downloadSpeed, uploadTraffic + " | " + uploadSpeed);
                }
            } catch (Exception e) {
            }
        });
        // Started last, after every view is looked up, because the loop writes to
        // tvConnectionDuration.
        getOpenVpnServiceDuration();
    }

    private void setPulseToBoostButton() {
        btnBoost.setVisibility(View.VISIBLE);
        // Each property animates from its current value, 1.0 as inflated, to 1.1 in 310 ms and
        // then reverses, repeating indefinitely, which gives the pulse.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.1f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(btnBoost, pvhX, pvhY);
        objectAnimator.setDuration(310).setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        objectAnimator.start();
    }

    /**
     * Reposts itself every 500 ms whatever the state, until onDestroyView removes it. The
     * duration is written only while connected with OPENVPN_CONNECT.
     */
    private void getOpenVpnServiceDuration() {
        durationHandler.postDelayed(() -> {
            if (HomeFragment.VPN_CONNECTION_STATE == HomeFragment.VPN_CONNECTED) {
                if (AppConfigs.DEFAULT_PROTOCOL == AppConfigs.OPENVPN_CONNECT) {
                    tvConnectionDuration.setText(OpenVPNService.SERVICE_DURATION);
                }
            }
            getOpenVpnServiceDuration();
        }, 500);
    }

    @SuppressLint("SetTextI18n")
    private void updateConnectionStatus(String download, String upload) {
        // A value of two characters or fewer counts as empty and shows "unknown". The V2ray path
        // always carries the three-character " | " separator, so it never reaches "unknown"; the
        // broadcast path does when an extra is missing and becomes " ".
        if (download.length() > 2) {
            tvDownload.setText(download);
        } else {
            tvDownload.setText("unknown");
        }
        if (upload.length() > 2) {
            tvUpload.setText(upload);
        } else {
            tvUpload.setText("unknown");
        }
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so broadcasts are handled only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending post of the duration loop. Without it, the loop would
        // keep reposting and writing to the views after they are destroyed.
        durationHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(broadcastReceiver, new IntentFilter("connectionState"));
        super.onResume();
    }

    /**
     * Handles "connectionState" broadcasts by reading the byteIn and byteOut extras. A missing
     * extra becomes a single space, so updateConnectionStatus shows "unknown". The text views
     * change only when OpenVPN is the selected protocol.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String download = intent.getStringExtra("byteIn");
                String upload = intent.getStringExtra("byteOut");
                if (download == null) download = " ";
                if (upload == null) upload = " ";
                if (AppConfigs.DEFAULT_PROTOCOL == AppConfigs.OPENVPN_CONNECT) {
                    updateConnectionStatus(download, upload);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
