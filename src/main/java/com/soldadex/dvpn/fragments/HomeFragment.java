/*
 * Runs the main VPN screen, where one button starts, cancels or ends a tunnel over OpenVPN or
 * V2ray, chosen by AppConfigs.DEFAULT_PROTOCOL. Every state report is passed as a string through
 * convertOpenVPNStates into setFragmentState, which updates the views and the shared static
 * VPN_CONNECTION_STATE. Reports come from the OpenVPN broadcast, the V2ray stats callback, polling
 * in onResume and the fragment's own steps. prepareConnection checks VPN consent, arms a connect
 * timeout on connectionControllerHandler and then starts the selected protocol; reaching connected
 * clears that timeout. Ad loads sit in front of the servers list, the post-connect screen and the
 * disconnect dialog.
 */
package com.soldadex.dvpn.fragments;

import static android.content.Context.MODE_PRIVATE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.soldadex.dvpn.R;
import com.soldadex.dvpn.ads.admob.AdmobInterstitialAds;
import com.soldadex.dvpn.ads.admob.AdmobNativeAds;
import com.soldadex.dvpn.ads.custom.CustomBanner;
import com.soldadex.dvpn.api.ApiJobHandler;
import com.soldadex.dvpn.dialogs.DisconnectDialog;
import com.soldadex.dvpn.dialogs.GoogleReviewDialog;
import com.soldadex.dvpn.dialogs.ProcessDialog;
import com.soldadex.dvpn.dialogs.UpdateDialog;
import com.soldadex.dvpn.interfaces.ChangeFragmentListener;
import com.soldadex.dvpn.network.HttpRequestWrapper;
import com.soldadex.dvpn.network.NetworkUtils;
import com.soldadex.dvpn.utils.AppConfigs;
import com.soldadex.dvpn.utils.BlockedAppsUtils;
import com.soldadex.dvpn.utils.CryptoUtils;
import com.soldadex.dvpn.utils.ServersUtils;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;

import dev.dev7.lib.v2ray.V2rayController;

import java.util.ArrayList;
import java.util.Map;

public class HomeFragment extends Fragment {
    private View HomeFragmentView;
    /**
     * Created in initVariables and used only for the connect timeout, so clearing all its messages
     * cancels that timeout without stopping the duration poll on durationHandler.
     */
    private Handler connectionControllerHandler;
    /**
     * Built when the fragment is constructed, on that thread's looper; it holds only the repeating
     * duration poll, which onDestroy removes.
     */
    private final Handler durationHandler = new Handler();
    public static final String FRAGMENT_NAME = "HomeFragment";
    private ImageView ivConnectingRing, ivConnection, ivServerFlag;
    private RotateAnimation rotateAnimation;
    private TextView tvConnectionToggle, tvServerName, tvUpload, tvDownload, tvConnectionDuration;
    private ProcessDialog processDialog;
    /**
     * The three connection states; VPN_CONNECTION_STATE is static so other classes read the same
     * value, and setFragmentState is the only place in this class that writes it.
     */
    public static final int VPN_DISCONNECTED = 100;
    public static final int VPN_CONNECTED = 101;
    public static final int VPN_CONNECTING = 102;
    public static int VPN_CONNECTION_STATE = VPN_DISCONNECTED;
    /**
     * Last state whose side effects already ran; setFragmentState compares against it so the
     * connect and disconnect reports and the after-connect ads fire once per transition, not on
     * each repeated report.
     */
    public static int LAST_VPN_CONNECTION_STATE = VPN_DISCONNECTED;
    /**
     * Previous state code from the V2ray callback; its start value matches none of the handled
     * codes, so the first connecting code is not filtered out.
     */
    public static int LAST_V2RAY_CONNECTION_STATE = 2331;
    private TextView btnBoost;
    private ChangeFragmentListener changeFragmentListener;
    private AdmobNativeAds homeNativeAd, disconnectNativeAd;
    /**
     * Static so other classes can reach it; it refers to the drawer of whichever HomeFragment last
     * ran initVariables.
     */
    public static DrawerLayout drawer;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        HomeFragmentView = inflater.inflate(R.layout.fragment_home, container, false);
        // initVariables looks up views in HomeFragmentView, so it can only run after the layout is
        // inflated.
        initVariables();
        return HomeFragmentView;
    }

    @SuppressLint("UnsafeOptInUsageError")
    private void initVariables() {
        // The host activity must implement ChangeFragmentListener, otherwise this cast throws
        // ClassCastException while the view is created.
        changeFragmentListener = (ChangeFragmentListener) requireActivity();
        drawer = HomeFragmentView.findViewById(R.id.drawer_layout);
        connectionControllerHandler = new Handler();
        // The toolbar argument is null, so the toggle is only added as a drawer listener; opening
        // and closing are done by the buttons wired in initLeftNavigationMenuViews.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(requireActivity(), drawer, null, R.string.left_navigation_drawer_open, R.string.left_navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        initLeftNavigationMenuViews();
        ivConnectingRing = HomeFragmentView.findViewById(R.id.fh_iv_connecting_ring);
        ivConnection = HomeFragmentView.findViewById(R.id.fh_iv_connection);
        tvUpload = HomeFragmentView.findViewById(R.id.fh_tv_upload);
        tvDownload = HomeFragmentView.findViewById(R.id.fh_tv_download);
        tvConnectionToggle = HomeFragmentView.findViewById(R.id.tv_connection_toggle);
        tvConnectionDuration = HomeFragmentView.findViewById(R.id.fh_tv_connection_duration);
        tvServerName = HomeFragmentView.findViewById(R.id.fh_tv_server_name);
        ivServerFlag = HomeFragmentView.findViewById(R.id.fh_iv_server_flag);
        btnBoost = HomeFragmentView.findViewById(R.id.fn_tv_boost_speed);

        // Counterclockwise turn from 0 to -358 degrees about the view's centre, repeated with
        // constant speed every 2000 ms; setFragmentState starts it on the ring while connecting
        // and cancels it on connected or disconnected.
        rotateAnimation = new RotateAnimation(0, -358, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // One button for all three states: connected goes through an interstitial and then
        // DisconnectDialog, connecting offers to cancel straight away, and disconnected begins a
        // new attempt.
        ivConnection.setOnClickListener(view -> {
            if (VPN_CONNECTION_STATE == VPN_CONNECTED) {
                loadBeforeDisconnectAds();
            } else if (VPN_CONNECTION_STATE == VPN_CONNECTING) {
                new DisconnectDialog(requireActivity(), this::stopConnection);
            } else
                prepareConnection();
        });
        // While connected, the servers list is reached through an interstitial. processDialog is
        // assigned later in initVariables, which is fine because this only runs on a click.
        HomeFragmentView.findViewById(R.id.fh_ll_servers_list).setOnClickListener(view -> {
            if (VPN_CONNECTION_STATE == VPN_CONNECTED) {
                processDialog.show();
                new AdmobInterstitialAds(requireContext(), requireActivity(), "main_open_servers_list", false, new AdmobInterstitialAds.InterstitialAdListener() {
                    @Override
                    public void onInterstitialAdLoaded(boolean isLoaded, InterstitialAd interstitialAd) {
                        processDialog.dismiss();
                        // If no ad loaded, the screen switches at once; if one is shown,
                        // onInterstitialAdShowDone does the switch after it.
                        if (isLoaded)
                            interstitialAd.show(requireActivity());
                        else
                            changeFragmentListener.changeFragment(HomeFragment.this, new ServersFragment(), ServersFragment.FRAGMENT_NAME, false);
                    }

                    @Override
                    public void onInterstitialAdShowDone() {
                        processDialog.dismiss();
                        changeFragmentListener.changeFragment(HomeFragment.this, new ServersFragment(), ServersFragment.FRAGMENT_NAME, false);
                    }
                });
            } else
                changeFragmentListener.changeFragment(this, new ServersFragment(), ServersFragment.FRAGMENT_NAME, false);
        });
        HomeFragmentView.findViewById(R.id.fn_tv_boost_speed).setOnClickListener(view ->
                changeFragmentListener.changeFragment(this, new SpeedUpFragment(), SpeedUpFragment.FRAGMENT_NAME, false));
        // Fills in the server name and flag from ServersUtils.SELECTED_SERVER before any
        // connection; any read error leaves the views unchanged.
        updateServerInfo();
        // When another server is picked in ServersFragment, the shown server is refreshed and any
        // live or pending tunnel is stopped, since it belongs to the old server; no new connection
        // is started here.
        ServersFragment.setChangeServerListener(() -> {
            updateServerInfo();
            if (VPN_CONNECTION_STATE != VPN_DISCONNECTED)
                stopConnection();
        });
        processDialog = new ProcessDialog(requireActivity());
        // The home native ad is requested on startup and placed into fh_native_ads_holder only if
        // it loads.
        homeNativeAd = new AdmobNativeAds(requireActivity(), requireContext(), "home_native_ads", true, (isLoaded, nativeAd) -> {
            if (isLoaded)
                homeNativeAd.populateUnifiedNativeAdView(nativeAd, HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
        });
        new CustomBanner(requireActivity(), HomeFragmentView.findViewById(R.id.fh_custom_banner_ads));
        new GoogleReviewDialog(requireContext(), requireActivity());
        // Starts the self-reposting duration poll, which onDestroy removes.
        getOpenVpnServiceDuration();
        // This callback fires on each V2ray stats update but acts only while V2ray is the selected
        // protocol, so it cannot overwrite the screen during an OpenVPN session.
        V2rayController.registerV2rayStatsListener((state, duration, downloadSpeed, uploadSpeed, downloadTraffic, uploadTraffic) -> {
            try {
                if (AppConfigs.DEFAULT_PROTOCOL == AppConfigs.V2RAY_CONNECT) {
                    // V2ray states: 3813 connected, 4309 connecting, 4329 disconnected
                    switch (state) {
                        case 3813:
                            convertOpenVPNStates("CONNECTED");
                            break;
                        case 4309:
                            // Connecting is reported only when it is entered, so repeated 4309
                            // updates do not run convertOpenVPNStates again.
                            if (LAST_V2RAY_CONNECTION_STATE != state)
                                convertOpenVPNStates("WAIT");
                            break;
                        case 4329:
                            convertOpenVPNStates("DISCONNECTED");
                            break;
                        default:
                            // Any other code is shown as Connecting... through the NONETWORK
                            // mapping.
                            convertOpenVPNStates("NONETWORK");
                            break;
                    }
                    LAST_V2RAY_CONNECTION_STATE = state;
                    tvConnectionDuration.setText(duration);
                    // The joined text always has at least three characters because of the
                    // separator, so this path never shows the unknown fallback.
                    updateConnectionStatus(downloadTraffic + " | " + downloadSpeed, uploadTraffic + " | " + uploadSpeed);
                }
            } catch (Exception e) {
                // A failure is logged and the callback returns normally, so later updates still
                // arrive.
                Log.e("V2rayCallback", e.toString());
            }
        });
    }

    @SuppressLint("DefaultLocale")
    private void getOpenVpnServiceDuration() {
        // Re-posts itself every 500 ms until onDestroy removes it. The duration text is only
        // written while connected over OpenVPN.
        durationHandler.postDelayed(() -> {
            if (VPN_CONNECTION_STATE == VPN_CONNECTED && AppConfigs.DEFAULT_PROTOCOL == AppConfigs.OPENVPN_CONNECT)
                tvConnectionDuration.setText(OpenVPNService.SERVICE_DURATION);
            // The next run is posted, not called directly, so the stack does not grow between
            // runs.
            getOpenVpnServiceDuration();
        }, 500);
    }

    private void initLeftNavigationMenuViews() {
        // Toggles the left drawer from the header button.
        HomeFragmentView.findViewById(R.id.fh_ib_drawer).setOnClickListener(view -> {
            if (drawer.isDrawerOpen(Gravity.LEFT))
                drawer.closeDrawer(Gravity.LEFT);
            else
                drawer.openDrawer(Gravity.LEFT);
        });
        // The close button only acts if the drawer is open.
        HomeFragmentView.findViewById(R.id.cnl_iv_close).setOnClickListener(view -> {
            if (drawer.isDrawerOpen(Gravity.LEFT))
                drawer.closeDrawer(Gravity.LEFT);
        });
        // Shares the app name and UpdateDialog.UPDATE_LINK as plain text without a chooser; if no
        // app can handle it, the thrown exception is caught and shown as a toast.
        HomeFragmentView.findViewById(R.id.cnl_ll_share).setOnClickListener(view -> {
            drawer.closeDrawer(Gravity.LEFT);
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareText = "Download " + getResources().getString(R.string.app_name) + " : " + UpdateDialog.UPDATE_LINK;
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            } catch (Exception e) {
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }
        });
        // Same share action as cnl_ll_share, bound to a second view.
        HomeFragmentView.findViewById(R.id.fn_tv_share).setOnClickListener(view -> {
            drawer.closeDrawer(Gravity.LEFT);
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareText = "Download " + getResources().getString(R.string.app_name) + " : " + UpdateDialog.UPDATE_LINK;
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            } catch (Exception e) {
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }
        });
        HomeFragmentView.findViewById(R.id.cnl_ll_rate_us).setOnClickListener(view -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.soldadex.proxytel.gav")));
            } catch (Exception e) {
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }
        });
        HomeFragmentView.findViewById(R.id.cnl_ll_privacy_policies).setOnClickListener(view -> {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                // Any failure reading the URL from AppConfigs.APP_DATA or starting the browser
                // ends in the same toast.
                browserIntent.setData(Uri.parse(AppConfigs.APP_DATA.getString("privacy_policies_url")));
                startActivity(browserIntent);
            } catch (Exception e) {
                NetworkUtils.showToastError(requireActivity(), "Can`t load at this moments.", e.toString());
            }
        });
        // About, settings and contact each replace this fragment through the host's
        // ChangeFragmentListener.
        HomeFragmentView.findViewById(R.id.cnl_ll_about_us).setOnClickListener(view ->
                changeFragmentListener.changeFragment(this, new AboutUsFragment(), AboutUsFragment.FRAGMENT_NAME, false));
        HomeFragmentView.findViewById(R.id.cnl_ll_setting).setOnClickListener(view ->
                changeFragmentListener.changeFragment(this, new SettingsFragment(), SettingsFragment.FRAGMENT_NAME, false));
        HomeFragmentView.findViewById(R.id.cnl_ll_contact_us).setOnClickListener(view ->
                changeFragmentListener.changeFragment(this, new ContactUsFragment(), ContactUsFragment.FRAGMENT_NAME, false));
    }

    /**
     * A new attempt replaces any current one: a live or pending tunnel is stopped first, and that
     * also cancels the earlier timeout.
     */
    private void prepareConnection() {
        if (VPN_CONNECTION_STATE == VPN_CONNECTED || VPN_CONNECTION_STATE == VPN_CONNECTING)
            stopConnection();
        // With no network, only a toast is shown and the state is left unchanged.
        if (NetworkUtils.isNetworkConnected(requireContext())) {
            // The screen goes to connecting before the consent check, so the tap gives feedback at
            // once.
            convertOpenVPNStates("WAIT");
            // VpnService.prepare returns an Intent while the user has not yet given VPN consent
            // and null once consent is given; in the first case only the consent screen opens and
            // no tunnel is started.
            Intent intent = VpnService.prepare(requireContext());
            if (intent != null)
                activityResultLauncher.launch(intent);
            else {
                // The timeout is armed before startConnection. Connected clears this handler, so
                // the runnable only acts if the attempt has not connected within
                // ServersUtils.TRY_TO_CONNECT_TIMEOUT milliseconds.
                connectionControllerHandler.postDelayed(() -> {
                    if (VPN_CONNECTION_STATE != VPN_CONNECTED) {
                        String serverName = "UNKNOWN", ip = "UNKNOWN";
                        int duration = 0;
                        try {
                            ip = ServersUtils.SELECTED_SERVER.getString("vpn_server_ip");
                            serverName = ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title");
                            if (AppConfigs.DEFAULT_PROTOCOL == AppConfigs.V2RAY_CONNECT)
                                duration = V2rayController.getConnectionSeconds();
                            if (AppConfigs.DEFAULT_PROTOCOL == AppConfigs.OPENVPN_CONNECT)
                                duration = OpenVPNService.SERVICE_SECONDS_DURATION;
                        } catch (Exception ignored) {
                        }
                        // Reports the failed attempt as a change with reason SERVER_TIMEOUT; ip
                        // and name stay UNKNOWN and duration stays 0 if the selected server cannot
                        // be read.
                        ApiJobHandler.setConnectionStatus(requireActivity(),
                                "change", ip, serverName, String.valueOf(duration), "SERVER_TIMEOUT", false);
                        // With auto-select on, new ServersUtils() runs before updateServerInfo and
                        // the retry, so whatever it sets is used next. The retry's stopConnection
                        // clears this timeout and arms a new one, giving one attempt per timeout.
                        if (ServersUtils.AUTO_SELECT_SERVER_ON_TIMEOUT) {
                            try {
                                new ServersUtils();
                                updateServerInfo();
                                convertOpenVPNStates("CHANGE");
                                Toast.makeText(requireContext(), "Can`t Connect To This Server. Changing server...", Toast.LENGTH_LONG).show();
                                prepareConnection();
                            } catch (Exception ex) {
                                stopConnection();
                                Toast.makeText(requireContext(), "Can`t Connect To This Server. Please use another server.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            stopConnection();
                            Toast.makeText(requireContext(), "Can`t Connect To This Server. Please use another server.", Toast.LENGTH_LONG).show();
                        }
                    }
                }, ServersUtils.TRY_TO_CONNECT_TIMEOUT);
                // Runs right after the timeout is armed; the result arrives later through the
                // broadcast or the V2ray callback.
                startConnection();
            }
        } else
            Toast.makeText(requireContext(), "no internet access", Toast.LENGTH_SHORT).show();
    }

    /**
     * Stops the selected protocol, cancels the connect timeout and releases the native ads, so the
     * next connect in loadAfterConnectAds loads fresh ones.
     */
    private void stopConnection() {
        if (AppConfigs.DEFAULT_PROTOCOL == AppConfigs.OPENVPN_CONNECT)
            stopOpenVPN();
        else if (AppConfigs.DEFAULT_PROTOCOL == AppConfigs.V2RAY_CONNECT)
            stopV2rayVPN();
        else {
            convertOpenVPNStates("DISCONNECTED");
            Toast.makeText(requireContext(), "Can`t detect protocol", Toast.LENGTH_SHORT).show();
        }
        // This runs on every stop; otherwise a pending timeout could later report SERVER_TIMEOUT
        // and retry after the user has disconnected.
        connectionControllerHandler.removeCallbacksAndMessages(null);
        if (homeNativeAd != null)
            homeNativeAd.destroy(HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
        // The ad stored in DisconnectDialog is released only when this fragment also made a
        // disconnect ad request.
        if (disconnectNativeAd != null) {
            disconnectNativeAd.destroy();
            if (DisconnectDialog.disconnectNativeAds != null)
                DisconnectDialog.disconnectNativeAds.destroy();
        }
    }

    private void startConnection() {
        // Dispatches on AppConfigs.DEFAULT_PROTOCOL; an unknown value resets the screen to
        // disconnected and shows a toast.
        if (AppConfigs.DEFAULT_PROTOCOL == AppConfigs.OPENVPN_CONNECT)
            startOpenVPN();
        else if (AppConfigs.DEFAULT_PROTOCOL == AppConfigs.V2RAY_CONNECT)
            startV2rayVPN();
        else {
            convertOpenVPNStates("DISCONNECTED");
            Toast.makeText(requireContext(), "Can`t detect protocol", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopV2rayVPN() {
        // Passes the application context; the screen is set to disconnected at once rather than
        // waiting for the next stats update.
        V2rayController.StopV2ray(requireContext().getApplicationContext());
        convertOpenVPNStates("DISCONNECTED");
    }

    /**
     * Gathers the saved and remote blocked-app lists, decodes the server config and passes both to
     * V2rayController; the screen state is then left to the stats callback.
     */
    private void startV2rayVPN() {
        try {
            SharedPreferences preferences = requireContext().getSharedPreferences("blockedAppList", MODE_PRIVATE);
            ArrayList<String> blockedAppsList = new ArrayList<>();
            try {
                // blocked apps are stored under the keys "0", "1", ...
                Map<String, ?> savedBlockedApps = preferences.getAll();
                // Reading keys "0" up to size-1 keeps the saved order; the remote list from
                // BlockedAppsUtils is added after them.
                for (int i = 0; i < savedBlockedApps.size(); i++) {
                    blockedAppsList.add(String.valueOf(savedBlockedApps.get(String.valueOf(i))));
                }
                blockedAppsList.addAll(BlockedAppsUtils.REMOTE_BLOCKED_APPS);
            } catch (Exception e) {
                Log.e("Blocked_Apps_Exception", e.toString());
            }
            // vpn_server_config holds the config in Base64, and the decoded text is handed to the
            // engine.
            String config = CryptoUtils.Base64Decode(ServersUtils.SELECTED_SERVER.getString("vpn_server_config"));
            V2rayController.StartV2ray(requireContext().getApplicationContext(), config, blockedAppsList);
        } catch (Exception ignored) {
        }
    }

    /**
     * Gathers the same blocked-app list as startV2rayVPN, then starts OpenVPN with the decoded
     * config, the server title and that server's username and password.
     */
    private void startOpenVPN() {
        try {
            SharedPreferences preferences = requireContext().getSharedPreferences("blockedAppList", MODE_PRIVATE);
            ArrayList<String> blockedAppsList = new ArrayList<>();
            try {
                // blocked apps are stored under the keys "0", "1", ...
                Map<String, ?> savedBlockedApps = preferences.getAll();
                for (int i = 0; i < savedBlockedApps.size(); i++) {
                    blockedAppsList.add(String.valueOf(savedBlockedApps.get(String.valueOf(i))));
                }
                blockedAppsList.addAll(BlockedAppsUtils.REMOTE_BLOCKED_APPS);
            } catch (Exception e) {
                Log.e("Blocked_Apps_Exception", e.toString());
            }
            String config = CryptoUtils.Base64Decode(ServersUtils.SELECTED_SERVER.getString("vpn_server_config"));
            OpenVpnApi.startVpn(requireContext(), config, ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"), ServersUtils.SELECTED_SERVER.getString("vpn_server_config_username"), ServersUtils.SELECTED_SERVER.getString("vpn_server_config_password"), blockedAppsList);
            // Shows Connecting... once startVpn returns; later states arrive through the
            // connectionState broadcast. This is skipped if anything above throws.
            convertOpenVPNStates("NONETWORK");
        } catch (Exception ignored) {
        }
    }

    private void stopOpenVPN() {
        try {
            // The screen goes to disconnected first. The thread is then stopped and the service
            // status read again, so the screen follows whatever status the service reports.
            convertOpenVPNStates("DISCONNECTED");
            OpenVPNThread.stop();
            String state = OpenVPNService.getStatus();
            convertOpenVPNStates(state);
        } catch (Exception ignored) {
        }
    }

    private void updateServerInfo() {
        try {
            tvServerName.setText(ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"));
            // The logo is set first, then HttpRequestWrapper loads the flag URL into the same
            // view.
            ivServerFlag.setImageResource(R.drawable.ic_logo_effected);
            HttpRequestWrapper.
                    LoadImageFromURL(requireActivity(), ServersUtils.SELECTED_SERVER.getString("vpn_server_flag"), ivServerFlag);
        } catch (Exception ignored) {
        }
    }

    private void setBoostOrLocationBtn() {
        // The boost button shows only while connected and only while SpeedUpFragment.IS_SPEED_UP
        // is false.
        btnBoost.setVisibility(VPN_CONNECTION_STATE == VPN_CONNECTED && !SpeedUpFragment.IS_SPEED_UP ? View.VISIBLE : View.GONE);
    }

    /**
     * Single entry point for state strings from the OpenVPN broadcast, OpenVPNService.getStatus,
     * the V2ray mappings and the fragment's own steps. Null, strings of two characters or fewer,
     * and names not listed below leave the state unchanged; for example, "AUTH" gives connecting
     * with Authenticating....
     */
    private void convertOpenVPNStates(@Nullable String state) {
        if (state != null && state.length() > 2) {
            switch (state) {
                case "CONNECTED":
                    setFragmentState(VPN_CONNECTED, "Connection Secure");
                    // Clearing the handler here stops the connect timeout from reporting
                    // SERVER_TIMEOUT after success.
                    connectionControllerHandler.removeCallbacksAndMessages(null);
                    break;
                case "DISCONNECTED":
                    setFragmentState(VPN_DISCONNECTED, "Not Connected");
                    // Also resets OpenVPNService's status through setDefaultStatus, whichever
                    // protocol is selected.
                    OpenVPNService.setDefaultStatus();
                    break;
                case "CHANGE":
                    setFragmentState(VPN_CONNECTING, "Changing server...");
                    break;
                case "WAIT":
                    setFragmentState(VPN_CONNECTING, "Waiting Server...");
                    break;
                case "AUTH":
                    setFragmentState(VPN_CONNECTING, "Authenticating...");
                    break;
                case "RECONNECTING":
                    setFragmentState(VPN_CONNECTING, "Reconnecting...");
                    break;
                case "NONETWORK":
                    setFragmentState(VPN_CONNECTING, "Connecting...");
                    break;
            }
        }
    }

    /**
     * Writes the label and the shared state, then updates the views. The reports and ads in the
     * connected and disconnected branches run only when LAST_VPN_CONNECTION_STATE shows a change,
     * while the view updates run on every call.
     */
    private void setFragmentState(int STATE, String msg) {
        tvConnectionToggle.setText(msg);
        VPN_CONNECTION_STATE = STATE;
        setBoostOrLocationBtn();
        String serverName = "UNKNOWN", ip = "UNKNOWN";
        int duration = 0;
        switch (STATE) {
            // For example, when CONNECTED arrives twice, the first call sets LAST to connected,
            // loads the ads and sends the connect report; the second only refreshes the views.
            case VPN_CONNECTED:
                if (rotateAnimation != null) {
                    rotateAnimation.cancel();
                    ivConnectingRing.clearAnimation();
                }
                ivConnection.setImageResource(R.drawable.btn_connected);
                tvConnectionDuration.setVisibility(View.VISIBLE);
                ivConnectingRing.setVisibility(View.GONE);
                tvConnectionToggle.setTextColor(getResources().getColor(R.color.green));
                if (LAST_VPN_CONNECTION_STATE != VPN_CONNECTED) {
                    LAST_VPN_CONNECTION_STATE = VPN_CONNECTED;
                    loadAfterConnectAds();
                    try {
                        ip = ServersUtils.SELECTED_SERVER.getString("vpn_server_ip");
                        serverName = ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title");
                        if (AppConfigs.DEFAULT_PROTOCOL == AppConfigs.V2RAY_CONNECT)
                            duration = V2rayController.getConnectionSeconds();
                        if (AppConfigs.DEFAULT_PROTOCOL == AppConfigs.OPENVPN_CONNECT)
                            duration = OpenVPNService.SERVICE_SECONDS_DURATION;
                    } catch (Exception ignored) {
                    }
                    ApiJobHandler.setConnectionStatus(requireActivity(),
                            "connect", ip, serverName, String.valueOf(duration), "NO_PROBLEM", true);
                }
                break;
            case VPN_CONNECTING:
                // Marking LAST as connecting makes the next connected or disconnected count as a
                // transition.
                if (LAST_VPN_CONNECTION_STATE != VPN_CONNECTING)
                    LAST_VPN_CONNECTION_STATE = VPN_CONNECTING;
                // The visibility check makes repeated connecting calls, such as WAIT followed by
                // NONETWORK, start the animation and swap the views only once.
                if (ivConnectingRing.getVisibility() != View.VISIBLE) {
                    ivConnectingRing.startAnimation(rotateAnimation);
                    ivConnection.setImageResource(R.drawable.btn_connecting);
                    ivConnectingRing.setVisibility(View.VISIBLE);
                    // fh_ll_connection_status is hidden in both the connecting and disconnected
                    // branches, and nothing in this class makes it visible again.
                    HomeFragmentView.findViewById(R.id.fh_ll_connection_status).setVisibility(View.GONE);
                    tvConnectionDuration.setVisibility(View.GONE);
                    tvConnectionToggle.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case VPN_DISCONNECTED:
                // The disconnect is reported only when coming from another state, so a
                // DISCONNECTED from onResume while LAST is already disconnected sends nothing.
                if (LAST_VPN_CONNECTION_STATE != VPN_DISCONNECTED) {
                    LAST_VPN_CONNECTION_STATE = VPN_DISCONNECTED;
                    try {
                        ip = ServersUtils.SELECTED_SERVER.getString("vpn_server_ip");
                        serverName = ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title");
                        if (AppConfigs.DEFAULT_PROTOCOL == AppConfigs.V2RAY_CONNECT)
                            duration = V2rayController.getConnectionSeconds();
                        if (AppConfigs.DEFAULT_PROTOCOL == AppConfigs.OPENVPN_CONNECT)
                            duration = OpenVPNService.SERVICE_SECONDS_DURATION;
                    } catch (Exception ignored) {
                    }
                    ApiJobHandler.setConnectionStatus(requireActivity(),
                            "disconnect", ip, serverName, String.valueOf(duration), "NO_PROBLEM", true);
                }
                if (rotateAnimation != null) {
                    rotateAnimation.cancel();
                    ivConnectingRing.clearAnimation();
                }
                ivConnection.setImageResource(R.drawable.btn_connect);
                ivConnectingRing.setVisibility(View.GONE);
                HomeFragmentView.findViewById(R.id.fh_ll_connection_status).setVisibility(View.GONE);
                tvConnectionDuration.setVisibility(View.GONE);
                tvConnectionToggle.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    /**
     * Runs once per connect transition. It reloads the home native ad, preloads the ad that
     * DisconnectDialog shows, and offers an interstitial; ConnectionFragment opens at once if no
     * ad loaded, or after the shown ad finishes.
     */
    private void loadAfterConnectAds() {
        processDialog.show();
        homeNativeAd = new AdmobNativeAds(requireActivity(), requireContext(), "home_native_ads", true, (isLoaded, nativeAd) -> {
            if (isLoaded)
                homeNativeAd.populateUnifiedNativeAdView(nativeAd, HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
        });
        // The loaded ad goes into the static DisconnectDialog.disconnectNativeAds, which the
        // dialog reads later; stopConnection and onDestroy release it.
        disconnectNativeAd = new AdmobNativeAds(requireActivity(), requireContext(), "disconnect_dialog_native_ads", false, (isLoaded, nativeAd) -> {
            if (isLoaded)
                DisconnectDialog.disconnectNativeAds = nativeAd;
        });
        new AdmobInterstitialAds(requireContext(), requireActivity(), "main_after_connect", false, new AdmobInterstitialAds.InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoaded(boolean isLoaded, InterstitialAd interstitialAd) {
                processDialog.dismiss();
                if (isLoaded)
                    interstitialAd.show(requireActivity());
                else
                    changeFragmentListener.changeFragment(HomeFragment.this, new ConnectionFragment(), ConnectionFragment.FRAGMENT_NAME, false);
            }

            @Override
            public void onInterstitialAdShowDone() {
                processDialog.dismiss();
                changeFragmentListener.changeFragment(HomeFragment.this, new ConnectionFragment(), ConnectionFragment.FRAGMENT_NAME, false);
            }
        });
    }

    /**
     * Offers an interstitial and then opens DisconnectDialog, whose confirm action is
     * stopConnection; this method itself does not stop the tunnel.
     */
    private void loadBeforeDisconnectAds() {
        processDialog.show();
        homeNativeAd = new AdmobNativeAds(requireActivity(), requireContext(), "home_native_ads", true, (isLoaded, nativeAd) -> {
            if (isLoaded)
                homeNativeAd.populateUnifiedNativeAdView(nativeAd, HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
        });
        new AdmobInterstitialAds(requireContext(), requireActivity(), "main_before_disconnect", false, new AdmobInterstitialAds.InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoaded(boolean isLoaded, InterstitialAd interstitialAd) {
                processDialog.dismiss();
                if (isLoaded)
                    interstitialAd.show(requireActivity());
                else
                    new DisconnectDialog(requireActivity(), HomeFragment.this::stopConnection);
            }

            @Override
            public void onInterstitialAdShowDone() {
                processDialog.dismiss();
                new DisconnectDialog(requireActivity(), HomeFragment.this::stopConnection);
            }
        });
    }

    /**
     * Text of two characters or fewer counts as no data. The broadcast puts a single space in
     * place of a missing byteIn or byteOut, and that ends up here as unknown.
     */
    private void updateConnectionStatus(String down, String upload) {
        if (down.length() > 2) {
            tvDownload.setText(down);
        } else
            tvDownload.setText("unknown");
        if (upload.length() > 2) {
            tvUpload.setText(upload);
        } else
            tvUpload.setText("unknown");
    }

    /**
     * Registered when the fragment is constructed, as registerForActivityResult requires before
     * the fragment is created; prepareConnection launches it with the consent Intent.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Permission granted does not start the connection; the user taps again.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Toast.makeText(requireContext(), "Permission granted please click again on connection button", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(requireContext(), "Permission not granted.", Toast.LENGTH_LONG).show();
                }
                // Either way the UI goes back to disconnected, leaving the "WAIT" state set in
                // prepareConnection, so the next tap connects.
                convertOpenVPNStates("DISCONNECTED");
            });
    /**
     * Handles connectionState broadcasts while the fragment is resumed. The state is applied
     * whichever protocol is selected, but byte counters are shown only for OpenVPN, since V2ray
     * traffic comes from its own callback.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String state = intent.getStringExtra("state");
                convertOpenVPNStates(state);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A separate try block, so a failure while handling the state does not stop the
            // counters from updating.
            try {
                String byteIn = intent.getStringExtra("byteIn");
                String byteOut = intent.getStringExtra("byteOut");
                if (byteIn == null)
                    byteIn = " ";
                if (byteOut == null)
                    byteOut = " ";
                if (AppConfigs.DEFAULT_PROTOCOL == AppConfigs.OPENVPN_CONNECT)
                    updateConnectionStatus(byteIn, byteOut);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onPause() {
        // Unregistered on pause, so broadcasts sent while the screen is not resumed are lost;
        // onResume reads the state again to catch up.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Right after registering, the current state is read from the selected protocol, because
        // broadcasts sent while paused were not received.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(broadcastReceiver, new IntentFilter("connectionState"));
        if (AppConfigs.DEFAULT_PROTOCOL == AppConfigs.OPENVPN_CONNECT) {
            String state = OpenVPNService.getStatus();
            convertOpenVPNStates(state);
        }
        if (AppConfigs.DEFAULT_PROTOCOL == AppConfigs.V2RAY_CONNECT) {
            try {
                // Maps the same V2ray codes as the stats callback, but any other code leaves the
                // screen unchanged here, while the callback maps it to connecting.
                switch (V2rayController.getV2rayState()) {
                    case 3813:
                        convertOpenVPNStates("CONNECTED");
                        break;
                    case 4309:
                        convertOpenVPNStates("WAIT");
                        break;
                    case 4329:
                        convertOpenVPNStates("DISCONNECTED");
                        break;
                }
            } catch (Exception ignored) {
            }
        }
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // btnBoost is null until initVariables runs; once it exists, the button is rechecked
        // whenever the fragment is shown or hidden, because IS_SPEED_UP may have changed on the
        // speed-up screen.
        if (btnBoost != null)
            setBoostOrLocationBtn();
    }

    @Override
    public void onDestroy() {
        // Releases the native ads the same way stopConnection does, for when the fragment is
        // destroyed while connected.
        if (homeNativeAd != null)
            homeNativeAd.destroy(HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
        if (disconnectNativeAd != null) {
            disconnectNativeAd.destroy();
            if (DisconnectDialog.disconnectNativeAds != null)
                DisconnectDialog.disconnectNativeAds.destroy();
        }
        // Removes the stats listener, the duration loop and the pending connect timeout, which
        // hold this fragment and its views.
        V2rayController.unRegisterV2rayStatsListeners();
        durationHandler.removeCallbacksAndMessages(null);
        if (connectionControllerHandler != null)
            connectionControllerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
