/*
 * Shows an about screen whose back arrow returns through the hosting activity and whose three rows
 * each open a link from AppConfigs.APP_DATA in a viewing app. Each link is read when its row is
 * tapped, not when the view is built, so a value that arrives later is still used. A missing key
 * or a failed launch ends in a short toast and a logged error instead of a crash.
 */
package com.soldadex.dvpn.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.soldadex.dvpn.R;
import com.soldadex.dvpn.interfaces.ChangeFragmentListener;
import com.soldadex.dvpn.utils.AppConfigs;

public class AboutUsFragment extends Fragment {
    public static final String FRAGMENT_NAME = "AboutUsFragment";
    private View AboutUsFragmentView;
    private ChangeFragmentListener changeFragmentListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AboutUsFragmentView = inflater.inflate(R.layout.fragment_about_us, container, false);
        initVariables();
        return AboutUsFragmentView;
    }

    private void initVariables() {
        // The cast requires the hosting activity to implement ChangeFragmentListener; any other
        // host throws ClassCastException as soon as the view is built.
        changeFragmentListener = (ChangeFragmentListener) requireActivity();
        AboutUsFragmentView.findViewById(R.id.arrow_back).setOnClickListener(v -> changeFragmentListener.backFragment());
        AboutUsFragmentView.findViewById(R.id.fau_telegram_channel).setOnClickListener(v -> {
            try {
                // getString throws JSONException when the key is absent, and startActivity throws
                // ActivityNotFoundException when no app can handle the URI; both land in the catch
                // below.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfigs.APP_DATA.getString("telegram_channel")));
                startActivity(browserIntent);
            } catch (Exception e) {
                Toast.makeText(requireContext(), "not ready right now!", Toast.LENGTH_SHORT).show();
                Log.e("Exception", e.toString());
            }
        });
        AboutUsFragmentView.findViewById(R.id.fau_telegram_support).setOnClickListener(v -> {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfigs.APP_DATA.getString("telegram_support")));
                startActivity(browserIntent);
            } catch (Exception e) {
                Toast.makeText(requireContext(), "not ready right now!", Toast.LENGTH_SHORT).show();
                Log.e("Exception", e.toString());
            }
        });
        AboutUsFragmentView.findViewById(R.id.fau_website).setOnClickListener(v -> {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfigs.APP_DATA.getString("website_url")));
                startActivity(browserIntent);
            } catch (Exception e) {
                Toast.makeText(requireContext(), "not ready right now!", Toast.LENGTH_SHORT).show();
                Log.e("Exception", e.toString());
            }
        });
    }
}
