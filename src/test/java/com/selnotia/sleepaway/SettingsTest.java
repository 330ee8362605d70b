/*
 * Opens Settings through the main screen's gear and checks the three defaults: 15 minutes to fall
 * asleep, a 30-minute countdown and 24-hour time. It then changes each setting through its dialog
 * and checks the stored preference key and the label on the screen. Cancel stores nothing and OK
 * stores the centred value. The 12-hour choice stores and closes at once. It then resumes the main
 * screen and opens Sleep now, to show that both read the new values.
 */
package com.selnotia.sleepaway;

import static com.selnotia.sleepaway.AppDriver.follow;
import static com.selnotia.sleepaway.AppDriver.idle;
import static com.selnotia.sleepaway.AppDriver.latestDialog;
import static com.selnotia.sleepaway.AppDriver.launchController;
import static com.selnotia.sleepaway.AppDriver.scrollToCentre;
import static com.selnotia.sleepaway.AppDriver.setLocalTime;
import static com.selnotia.sleepaway.AppDriver.settings;
import static com.selnotia.sleepaway.SleepNowTest.TILES;
import static com.selnotia.sleepaway.SleepNowTest.openSleepNow;
import static com.selnotia.sleepaway.SleepNowTest.tileTexts;
import static com.selnotia.sleepaway.WakeUpTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 6: Settings, from the main screen's gear, and the jobs that read what it stores.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The 100 ms idle lets the dialog finish showing and the list settle before the test reads the
     * latest dialog.
     */
    private static Dialog open(Activity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        idle(100);
        return latestDialog();
    }

    @Test
    public void eachDialogStoresItsSettingAndTheJobsUseIt() throws Exception {
        setLocalTime(22, 10);
        ActivityController<? extends Activity> main = launchController();
        main.get().findViewById(R.id.mainActivity_settingsIcon).performClick();
        Settings screen = follow(Settings.class);
        assertEquals("15 minutes", text(screen, R.id.settingsActivity_sleepTime));
        assertEquals("30 minutes", text(screen, R.id.settingsActivity_defCtDownTime));
        assertEquals("24-hour", text(screen, R.id.settingsActivity_timeFormat));

        Dialog sleepTime = open(screen, R.id.settingsActivity_sleepTimeLayout);
        // Scrolls to index 40 of 61 items and then cancels, so no "minutes" key may be written at
        // all.
        scrollToCentre((ListView) sleepTime.findViewById(R.id.minutesChooseDialog_listMinutes), 40, 61);
        sleepTime.findViewById(R.id.minutesChooseDialog_buttonCancel).performClick();
        assertFalse(settings().contains("minutes"));
        sleepTime = open(screen, R.id.settingsActivity_sleepTimeLayout);
        // In this list, index 30 stores 30 minutes.
        scrollToCentre((ListView) sleepTime.findViewById(R.id.minutesChooseDialog_listMinutes), 30, 61);
        sleepTime.findViewById(R.id.minutesChooseDialog_buttonOk).performClick();
        assertEquals(30, settings().getInt("minutes", 0));
        assertEquals("30 minutes", text(screen, R.id.settingsActivity_sleepTime));

        // Opened and confirmed as it is, the countdown dialog keeps the stored value.
        open(screen, R.id.settingsActivity_defCtDownLayout).findViewById(R.id.countdownChooseDialog_buttonOk).performClick();
        // Confirming without scrolling stores the 30 minutes that were shown as the default.
        assertEquals(30, settings().getInt("def_ctdown_minutes", 0));
        Dialog countdown = open(screen, R.id.settingsActivity_defCtDownLayout);
        // The countdown list has 95 items, and centring index 40 stores 45 minutes.
        scrollToCentre((ListView) countdown.findViewById(R.id.countdownChooseDialog_listMinutes), 40, 95);
        countdown.findViewById(R.id.countdownChooseDialog_buttonOk).performClick();
        assertEquals(45, settings().getInt("def_ctdown_minutes", 0));
        assertEquals("45 minutes", text(screen, R.id.settingsActivity_defCtDownTime));

        Dialog format = open(screen, R.id.settingsActivity_timeFormatLayout);
        // Tapping the 12-hour option is enough: the setting is stored, the label updates and the
        // dialog closes without an OK button.
        format.findViewById(R.id.timeFormatDialog_12h).performClick();
        assertFalse(settings().getBoolean("is24hrs", true));
        assertEquals("12-hour", text(screen, R.id.settingsActivity_timeFormat));
        assertFalse(format.isShowing());

        Dialog about = open(screen, R.id.settingsActivity_aboutLayout);
        assertTrue(text(about, R.id.aboutDialog_nameVersion).contains("1.0"));
        about.findViewById(R.id.aboutDialog_buttonOk).performClick();
        assertFalse(about.isShowing());

        // Pausing and resuming the main screen makes it pick up the 45-minute countdown default in
        // its minutes field.
        main.pause().resume();
        assertEquals("45", text(main.get(), R.id.mainActivity_minutesInput));
        // At 22:10, 30 minutes to fall asleep plus one 90-minute cycle gives 00:10. In 12-hour
        // form, with no suffix on the tiles, that reads "12:10". Each later tile is 90 minutes on.
        assertArrayEquals(new String[]{"12:10", "01:40", "03:10", "04:40", "06:10", "07:40"},
                tileTexts(openSleepNow(), TILES));
    }
}
