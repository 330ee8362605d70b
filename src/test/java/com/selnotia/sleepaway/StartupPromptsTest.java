/*
 * Checks the dialogs that the main screen decides on as it opens. The rate prompt appears from the
 * third open onward until Rate or Never stores promptToRate as false, and Later keeps it coming.
 * Rate sends a view intent with a market: link, or the https store page when no activity resolves
 * market:. The time-format notice shows once when the seen flag is false, and OK records it. Each
 * open waits 6.1 s, so any delayed prompt has appeared before the test looks.
 */
package com.selnotia.sleepaway;

import static com.selnotia.sleepaway.AppDriver.app;
import static com.selnotia.sleepaway.AppDriver.idle;
import static com.selnotia.sleepaway.AppDriver.latestDialog;
import static com.selnotia.sleepaway.AppDriver.launch;
import static com.selnotia.sleepaway.AppDriver.nextStarted;
import static com.selnotia.sleepaway.AppDriver.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 7 and 8: the rate prompt and the one-time time-format notice, decided as the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupPromptsTest {

    /** Opens the app and waits out the rate prompt's longest delay; returns the dialog showing, if any. */
    private static Dialog openAndWait() throws Exception {
        // latestDialog can still return a dialog that was dismissed on an earlier open, so only a
        // dialog that is showing counts.
        launch();
        idle(6100);
        Dialog dialog = latestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static Dialog rateDialogOnThirdOpen() throws Exception {
        // A stored count of 2 and a notice already seen make the next open the third, with only
        // the rate prompt due.
        settings().edit().putInt("nrOfOpens", 2).putBoolean("seenUpdateDialogTimeFormat", true).commit();
        Dialog rate = openAndWait();
        assertNotNull(rate.findViewById(R.id.rateAppDialog_btnRate));
        return rate;
    }

    @Test
    public void ratePromptFromTheThirdOpenUntilNever() throws Exception {
        // The first two opens start from empty preferences. The first open marks the notice as
        // seen, so neither open shows a dialog.
        assertNull(openAndWait());
        assertNull(openAndWait());

        Dialog rate = openAndWait();
        assertNotNull(rate.findViewById(R.id.rateAppDialog_btnLater));
        rate.findViewById(R.id.rateAppDialog_btnLater).performClick();
        assertFalse(rate.isShowing());
        // The default of true means this passes whether Later stored true or left the key unset;
        // it must not store false.
        assertTrue(settings().getBoolean("promptToRate", true));

        rate = openAndWait();
        rate.findViewById(R.id.rateAppDialog_btnNever).performClick();
        // Never stores false and, unlike Rate, starts no activity.
        assertFalse(settings().getBoolean("promptToRate", true));
        assertNull(nextStarted());

        // The fifth open shows nothing and creates no dialog at all, so the latest dialog is still
        // the one that Never dismissed.
        assertNull(openAndWait());
        assertSame(rate, latestDialog());
    }

    @Test
    public void rateOpensTheStoreAppOrElseTheStoreWebPage() throws Exception {
        rateDialogOnThirdOpen().findViewById(R.id.rateAppDialog_btnRate).performClick();
        assertFalse(settings().getBoolean("promptToRate", true));
        // Without activity checks, Robolectric records the market: intent even though nothing
        // could open it.
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.selnotia.sleepaway", store.getDataString());
        assertNull(openAndWait());

        // No app takes market: links; a browser takes https ones.
        shadowOf(app()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, web);
        // Rate stored false earlier, so the prompt is switched back on. rateDialogOnThirdOpen then
        // resets the count to 2.
        settings().edit().putBoolean("promptToRate", true).commit();
        rateDialogOnThirdOpen().findViewById(R.id.rateAppDialog_btnRate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.selnotia.sleepaway", nextStarted().getDataString());
    }

    @Test
    public void timeFormatNoticeOnceForAnOlderInstall() throws Exception {
        // No rate prompt due, so the second open too would reach the notice if it were not seen.
        settings().edit().putInt("nrOfOpens", 1).putBoolean("seenUpdateDialogTimeFormat", false)
                .putBoolean("promptToRate", false).commit();
        // The stored count of 1 makes this the second open. With promptToRate false, only the
        // unseen notice can be showing.
        Dialog update = openAndWait();
        update.findViewById(R.id.updateDialog_buttonOk).performClick();
        assertFalse(update.isShowing());
        assertTrue(settings().getBoolean("seenUpdateDialogTimeFormat", false));
        // Once OK has stored the flag, the next open shows nothing.
        assertNull(openAndWait());
    }
}
