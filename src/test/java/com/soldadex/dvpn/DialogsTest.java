/*
 * Checks the dialogs the app shows at start and on back: exit confirmation, update offer, review
 * request and the custom dialog, plus the custom banner. Counts use ShadowDialog.getShownDialogs,
 * which holds every dialog shown during the test, so a later start adds to the same totals rather
 * than starting from zero.
 */
package com.soldadex.dvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.soldadex.dvpn.fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DialogsTest extends AppTestBase {

    /**
     * A dialog matches if either the yes/no description or the custom title contains the text.
     */
    private static long shownDialogsWithText(String text) {
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> hasText(dialog, R.id.dyn_tv_description, text)
                || hasText(dialog, R.id.dc_title, text)).count();
    }

    private static long updateDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.du_update_now) != null).count();
    }

    private static boolean hasText(Dialog dialog, int id, String text) {
        // The text check uses contains, so a fragment such as "exit" is enough to match.
        return dialog.findViewById(id) != null && ((TextView) dialog.findViewById(id)).getText().toString().contains(text);
    }

    @Test
    public void backOnHomeAsksAndYesClosesTheApp() {
        startToHome();
        activity.onBackPressed();
        Dialog dialog = awaitDialog(R.id.dyn_btn_yes);
        assertTrue(hasText(dialog, R.id.dyn_tv_description, "exit"));
        dialog.findViewById(R.id.dyn_btn_yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerVersionOffersUpdateWhoseLinkShareSends() throws Exception {
        // Raising the update version code in the app data is enough for the update dialog to
        // appear at start.
        setAppData(data -> data.getJSONObject("update_details").put("update_version_code", "11").put("update_link", "https://example.com/new"));
        HomeFragment home = startToHome();
        assertEquals(1, updateDialogs());
        ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.du_update_now) != null).findFirst().get()
                .findViewById(R.id.du_update_now).performClick();
        assertEquals("https://example.com/new", nextStartedIntent().getDataString());
        view(home, R.id.fn_tv_share).performClick();
        Intent share = nextStartedIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text must end with the link from the app data, so changing update_link changes
        // what is shared.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://example.com/new"));
    }

    @Test
    public void installedVersionGetsNoUpdateDialog() {
        startToHome();
        assertEquals(0, updateDialogs());
    }

    @Test
    public void reviewIsAskedOnceAndYesOpensTheStore() {
        startToHome();
        assertEquals(1, shownDialogsWithText("rate us"));
        Dialog review = ShadowDialog.getShownDialogs().stream().filter(d -> hasText(d, R.id.dyn_tv_description, "rate us")).findFirst().get();
        review.findViewById(R.id.dyn_btn_yes).performClick();
        assertEquals("market://details?id=com.soldadex.proxytel.gav", nextStartedIntent().getDataString());
        // A second launch in the same test must not ask again, so the total of shown review
        // dialogs stays at 1.
        startToHome();
        assertEquals(1, shownDialogsWithText("rate us"));
    }

    @Test
    public void customDialogShowsForNewTimeOnlyAndReportsIt() throws Exception {
        startToHome();
        assertEquals(1, shownDialogsWithText("Welcome"));
        // The show is reported to the backend as an event named after the dialog.
        awaitRequest("events", "event_name", "CUSTOM_DIALOG_SHOW_1765000000");
        startToHome();
        // The same dialog time is not shown twice across starts.
        assertEquals(1, shownDialogsWithText("Welcome"));
        // A new time counts as a new dialog, which brings the total to 2.
        setAppData(data -> data.getJSONObject("custom_dialog_details").put("custom_dialog_time", "1765000001"));
        startToHome();
        assertEquals(2, shownDialogsWithText("Welcome"));
    }

    @Test
    public void customBannerOpensItsLinkAndReportsTheTap() {
        HomeFragment home = startToHome();
        // A tap both opens the banner's link and logs a click event on the backend.
        view(home, R.id.fh_custom_banner_ads).performClick();
        assertEquals("https://example.com/dvpn/banner", nextStartedIntent().getDataString());
        awaitRequest("events", "event_name", "CUSTOM_BANNER_CLICK");
    }
}
