/*
 * Edits three stored settings: a kill-switch flag and two DNS addresses, all kept as strings
 * through PreferencesUtils. Each DNS field starts from its saved value, falling back to the
 * defaults in APP_DATA's server_setting_details, or to fixed addresses if that lookup throws. One
 * input filter, shared by both fields, rejects any edit that could not lead to a dotted IPv4
 * address, while saving checks the whole address with DeviceUtils.isValidIP. Reset restores the
 * defaults on screen and removes the saved values.
 */
package com.soldadex.dvpn.fragments;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.soldadex.dvpn.R;
import com.soldadex.dvpn.interfaces.ChangeFragmentListener;
import com.soldadex.dvpn.utils.AppConfigs;
import com.soldadex.dvpn.utils.DeviceUtils;
import com.soldadex.dvpn.utils.PreferencesUtils;

public class SettingsFragment extends Fragment {
    public static final String FRAGMENT_NAME = "SettingsFragment";
    private View SettingsFragmentView;
    private ChangeFragmentListener changeFragmentListener;
    private SwitchCompat killSwitch;
    private EditText firstCustomDns, secondCustomDns;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SettingsFragmentView = inflater.inflate(R.layout.fragment_settings, container, false);
        initVariables();
        return SettingsFragmentView;
    }

    private void initVariables() {
        changeFragmentListener = (ChangeFragmentListener) requireActivity();
        killSwitch = SettingsFragmentView.findViewById(R.id.fs_kill_switch);
        firstCustomDns = SettingsFragmentView.findViewById(R.id.fs_et_fist_custom_dns);
        secondCustomDns = SettingsFragmentView.findViewById(R.id.fs_et_seconds_custom_dns);
        // Rebuilds the text the edit would produce and rejects the edit, by returning empty text,
        // unless that text is a prefix of a dotted quad: one to four groups of one to three
        // digits, with an optional dot after each of the first three. For example, "192.168."
        // passes, while "192.168.." and "1.2.3.4." fail; "300" matches the pattern but fails the
        // 255 check. Deletions, where end equals start, always pass, and returning null keeps the
        // edit as typed.
        InputFilter[] filters = new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            if (end > start) {
                String destTxt = dest.toString();
                String resultingTxt = destTxt.substring(0, dstart) +
                        source.subSequence(start, end) +
                        destTxt.substring(dend);
                if (!resultingTxt.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
                    return "";
                } else {
                    // split drops the trailing empty piece, so "192.168." yields "192" and "168"
                    // and parseInt never sees an empty string.
                    String[] splits = resultingTxt.split("\\.");
                    for (String split : splits) {
                        if (Integer.parseInt(split) > 255) {
                            return "";
                        }
                    }
                }
            }
            return null;
        }};
        // setFilters replaces any filters the layout declared on these fields, such as a length
        // limit.
        firstCustomDns.setFilters(filters);
        secondCustomDns.setFilters(filters);
        try {
            firstCustomDns.setText(PreferencesUtils.getStringSinglePrefs("FirstCustomDNS", AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("default_first_dns")));
            secondCustomDns.setText(PreferencesUtils.getStringSinglePrefs("SecondCustomDNS", AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("default_second_dns")));
        } catch (Exception e) {
            firstCustomDns.setText(PreferencesUtils.getStringSinglePrefs("FirstCustomDNS", "8.8.8.8"));
            secondCustomDns.setText(PreferencesUtils.getStringSinglePrefs("SecondCustomDNS", "1.1.1.1"));
        }
        // The flag is stored as the text "true" or "false"; any other stored value reads as off.
        killSwitch.setChecked(PreferencesUtils.getStringSinglePrefs("KillSwitch", "false").equals("true"));
        // A click toggles the switch before the listener runs, so isChecked gives the new state
        // and the stored text follows it.
        killSwitch.setOnClickListener(v -> {
            if (killSwitch.isChecked()) {
                PreferencesUtils.setStringSinglePref("KillSwitch", "true");
            } else {
                PreferencesUtils.setStringSinglePref("KillSwitch", "false");
            }
        });
        // Reset only shows the defaults and removes both keys; it writes no new DNS values.
        SettingsFragmentView.findViewById(R.id.reset_dns).setOnClickListener(v -> {
            try {
                firstCustomDns.setText(AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("default_first_dns"));
                secondCustomDns.setText(AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("default_second_dns"));
                PreferencesUtils.removeSinglePref("FirstCustomDNS");
                PreferencesUtils.removeSinglePref("SecondCustomDNS");
            } catch (Exception e) {
                firstCustomDns.setText("8.8.8.8");
                secondCustomDns.setText("1.1.1.1");
                PreferencesUtils.removeSinglePref("FirstCustomDNS");
                PreferencesUtils.removeSinglePref("SecondCustomDNS");
            }
        });
        SettingsFragmentView.findViewById(R.id.fs_save_dns_btn).setOnClickListener(v -> {
            // Each field is saved only if isValidIP accepts it, so a partial entry like "10.0."
            // leaves the stored value unchanged. The toast shows whether or not either field was
            // saved.
            if (DeviceUtils.isValidIP(firstCustomDns.getText().toString())) {
                PreferencesUtils.setStringSinglePref("FirstCustomDNS", firstCustomDns.getText().toString());
            }
            if (DeviceUtils.isValidIP(secondCustomDns.getText().toString())) {
                PreferencesUtils.setStringSinglePref("SecondCustomDNS", secondCustomDns.getText().toString());
            }
            Toast.makeText(requireContext(), "New DNS settings have been saved.", Toast.LENGTH_SHORT).show();
        });
        SettingsFragmentView.findViewById(R.id.arrow_back).setOnClickListener(v -> changeFragmentListener.backFragment());
    }
}
