/*
 * Drives the side-menu screens (settings, about, contact) and the drawer's share, rate and privacy
 * rows, then checks the saved preferences, the started intents or the request the backend logged.
 * open() taps a menu row on Home and returns the fragment once it is visible.
 */
package com.soldadex.dvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.soldadex.dvpn.fragments.HomeFragment;
import com.soldadex.dvpn.utils.PreferencesUtils;

import org.junit.Test;

public class ScreensTest extends AppTestBase {

    private Fragment open(HomeFragment home, int menuRow, String tag) {
        view(home, menuRow).performClick();
        waitUntil(() -> isShown(tag));
        return fragment(tag);
    }

    @Test
    public void settingsSaveValidDnsResetAndKeepKillSwitch() {
        HomeFragment home = startToHome();
        Fragment settings = open(home, R.id.cnl_ll_setting, "SettingsFragment");
        // The ids of the two DNS fields are used exactly as the layout spells them.
        EditText first = view(settings, R.id.fs_et_fist_custom_dns), second = view(settings, R.id.fs_et_seconds_custom_dns);
        first.setText("1.1.1.1");
        second.setText("9.9.9.9");
        view(settings, R.id.fs_save_dns_btn).performClick();
        assertEquals("1.1.1.1", PreferencesUtils.getStringSinglePrefs("FirstCustomDNS", ""));
        assertEquals("9.9.9.9", PreferencesUtils.getStringSinglePrefs("SecondCustomDNS", ""));
        // The malformed address is not saved; the earlier valid value stays stored.
        first.setText("1.2.3");
        view(settings, R.id.fs_save_dns_btn).performClick();
        assertEquals("1.1.1.1", PreferencesUtils.getStringSinglePrefs("FirstCustomDNS", ""));
        // Resetting fills in the default pair and removes the stored key rather than storing the
        // defaults.
        view(settings, R.id.reset_dns).performClick();
        assertEquals("8.8.8.8", first.getText().toString());
        assertEquals("8.8.4.4", second.getText().toString());
        assertFalse(PreferencesUtils.isExistPref("FirstCustomDNS"));
        // The switch is toggled once and the screen is then closed; reopening it must show the
        // switch checked, which proves the state was saved.
        view(settings, R.id.fs_kill_switch).performClick();
        view(settings, R.id.arrow_back).performClick();
        assertTrue(isShown("HomeFragment"));
        settings = open(home, R.id.cnl_ll_setting, "SettingsFragment");
        assertTrue(((SwitchCompat) view(settings, R.id.fs_kill_switch)).isChecked());
    }

    @Test
    public void aboutRowsOpenTheLinksOfTheAppData() {
        Fragment about = open(startToHome(), R.id.cnl_ll_about_us, "AboutUsFragment");
        view(about, R.id.fau_telegram_channel).performClick();
        assertEquals("https://example.com/dvpn/telegram-channel", nextStartedIntent().getDataString());
        view(about, R.id.fau_telegram_support).performClick();
        assertEquals("https://example.com/dvpn/telegram-support", nextStartedIntent().getDataString());
        view(about, R.id.fau_website).performClick();
        assertEquals("https://example.com/dvpn", nextStartedIntent().getDataString());
    }

    @Test
    public void drawerSharesRatesAndOpensPrivacyPolicy() {
        HomeFragment home = startToHome();
        view(home, R.id.cnl_ll_share).performClick();
        assertEquals(Intent.ACTION_SEND, nextStartedIntent().getAction());
        view(home, R.id.cnl_ll_rate_us).performClick();
        assertEquals("market://details?id=com.soldadex.proxytel.gav", nextStartedIntent().getDataString());
        view(home, R.id.cnl_ll_privacy_policies).performClick();
        assertEquals("https://example.com/dvpn/privacy", nextStartedIntent().getDataString());
    }

    @Test
    public void contactReportSendsTheTickedIssues() {
        Fragment contact = open(startToHome(), R.id.cnl_ll_contact_us, "ContactUsFragment");
        // The crash and speed boxes are reported as application_issue and speed_issue; the
        // unticked ones are sent as false.
        view(contact, R.id.fcu_ch_crash).performClick();
        view(contact, R.id.fcu_ch_speed).performClick();
        ((EditText) view(contact, R.id.fcu_et_suggestion)).setText("more servers");
        ((EditText) view(contact, R.id.fcu_et_email)).setText("user@example.com");
        view(contact, R.id.fcu_btn_send).performClick();
        // A null key matches any contact request, whatever its fields.
        java.util.Map<String, String> report = awaitRequest("contact", null, null);
        assertEquals("true true", report.get("application_issue") + " " + report.get("speed_issue"));
        assertEquals("false false false", report.get("servers_issue") + " " + report.get("connection_issue") + " " + report.get("ads_issue"));
        assertEquals("more servers", report.get("description"));
        assertEquals("user@example.com", report.get("email"));
        // After the send, the app goes back to Home.
        waitUntil(() -> isShown("HomeFragment"));
    }

    /**
     * The activity is recreated while the contact answer is outstanding, and the answer must not
     * break the new screen.
     */
    @Test
    public void contactReportAnsweredAfterRecreateLeavesTheNewScreenUsable() throws Exception {
        Fragment contact = open(startToHome(), R.id.cnl_ll_contact_us, "ContactUsFragment");
        view(contact, R.id.fcu_btn_send).performClick();
        // This loop sleeps without running the main looper, so anything the answer posts there
        // waits until after the recreate.
        while (backend.requests.stream().noneMatch(r -> "contact".equals(r.get("action"))))
            Thread.sleep(5);
        // The extra half second lets the backend's answer arrive before the recreate.
        Thread.sleep(500);
        controllers.get(0).recreate();
        activity = controllers.get(0).get();
        // Running the looper now delivers the held-back answer to the recreated activity, whose
        // contact screen must stay added.
        idle(100);
        assertTrue(fragment("ContactUsFragment").isAdded());
    }
}
