package com.soldadex.dvpn;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.leeapk.msg.ads;
import com.soldadex.dvpn.ads.admob.AdmobInterstitialAds;
import com.soldadex.dvpn.api.ApiJobHandler;
import com.soldadex.dvpn.dialogs.ExitDialog;
import com.soldadex.dvpn.fragments.HomeFragment;
import com.soldadex.dvpn.interfaces.ChangeFragmentListener;
import com.soldadex.dvpn.utils.AppConfigs;

import de.blinkt.openvpn.core.OpenVPNService;

import dev.dev7.lib.v2ray.V2rayController;

import java.util.Objects;

public class MainActivity extends AppCompatActivity implements ChangeFragmentListener {

    private FragmentManager fragmentManager;
    private String MainFragmentName = "";

    /*
    use this method to change a fragment
    you can hide last fragment or not
    you can set the new fragment as main fragment
     */
    @Override
    public void changeFragment(Fragment hideFragment, Fragment newFragment, String fragmentName, boolean setMainFragmentName) {
        // Calls made before initVariables sets fragmentManager do nothing.
        if (fragmentManager != null) {
            if (setMainFragmentName) {
                MainFragmentName = fragmentName;
            }
            // New fragments are added on top rather than replacing the shown one. Each back stack
            // entry is named fragmentName, so backFragment can compare it with MainFragmentName.
            if (hideFragment != null)
                fragmentManager.beginTransaction().add(R.id.am_fragment_container, newFragment, fragmentName).addToBackStack(fragmentName).hide(hideFragment).commit();
            else
                fragmentManager.beginTransaction().add(R.id.am_fragment_container, newFragment, fragmentName).addToBackStack(fragmentName).commit();
        }
    }

    /*
    use this method to back to last fragment
    if last fragment is main fragment, it will show exit dialog
     */
    @Override
    public void backFragment() {
        if (fragmentManager != null) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                // Only a non-main entry on top is popped. When the main fragment is on top, or the
                // stack is empty, back opens the exit dialog instead of popping the last fragment.
                if (!Objects.equals(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName(), MainFragmentName)) {
                    fragmentManager.popBackStackImmediate();
                } else {
                    new ExitDialog(this);
                }
            } else
                new ExitDialog(this);
        }
    }

    @Override
    public void onBackPressed() {
        //For closing drawer when back is pressed
        if (fragmentManager.getBackStackEntryCount() > 0 && Objects.equals(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName(), HomeFragment.FRAGMENT_NAME)) {
            // While HomeFragment is on top, an open drawer takes the first back press; only then
            // does back navigate.
            if (HomeFragment.drawer != null && HomeFragment.drawer.isDrawerOpen(Gravity.LEFT)) {
                HomeFragment.drawer.closeDrawer(Gravity.LEFT);
            } else backFragment();
        } else backFragment();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ads.ShowMyMsg(this);
        setContentView(R.layout.activity_main);
        initVariables();
    }

    //In this method we init main variables is app
    private void initVariables() {
        fragmentManager = getSupportFragmentManager();
        ApiJobHandler.setConstructors(this);
        if(getIntent().getAction().equals("FROM_DISCONNECT_BTN"))
            ApiJobHandler.getAppDataFromSave(this, this, this::onApiJobFinished);
        else{
            // When a tunnel is already up, the saved app data is reused instead of being fetched
            // again.
            if ((V2rayController.getV2rayState() == 3813) || (Objects.equals(OpenVPNService.getStatus(), "CONNECTED"))) {
                //if a client (OpenVPN or V2ray) is already connected, use the saved app data
                ApiJobHandler.getAppDataFromSave(this, this, this::onApiJobFinished);
            } else
                ApiJobHandler.getAppData(this, this, this::onApiJobFinished);
        }

    }

    //When API job finished, app is ready to show ads. Just call intersialAds and load ads
    private void onApiJobFinished() {
        new AdmobInterstitialAds(this, this, "after_splash_ads", true, new AdmobInterstitialAds.InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoaded(boolean adLoaded, InterstitialAd interstitialAd) {
                // Without a loaded ad, home opens right away; otherwise it opens once the shown ad
                // is done.
                if (adLoaded) {
                    interstitialAd.show(MainActivity.this);
                } else {
                    loadHomeFragment();
                }
            }

            @Override
            public void onInterstitialAdShowDone() {
                loadHomeFragment();
            }
        });
    }

    //Show home fragment if ads is disabled or we close ads
    private void loadHomeFragment() {
        new Handler().postDelayed(() -> {
            // Try catch to avoid app crashing
            try {
                changeFragment(null, new HomeFragment(), HomeFragment.FRAGMENT_NAME, true);
            } catch (Exception e) {
                // A failed commit schedules the same delayed attempt again while this activity
                // is not destroyed.
                if (!isDestroyed())
                    loadHomeFragment();
            }
        }, AppConfigs.APPLICATION_LOAD_TIME);
    }
}
