/*
 * Sets the clock to 23:50 and opens the quick-nap dialog from the main screen's title. It checks
 * the minute list, which runs from "10" at index 0 to "60" at index 50 (51 items). Centring 15
 * minutes and pressing OK must set a 00:05 alarm with no message. Cancel must close the dialog and
 * start nothing.
 */
package com.selnotia.sleepaway;

import static com.selnotia.sleepaway.AppDriver.latestDialog;
import static com.selnotia.sleepaway.AppDriver.launch;
import static com.selnotia.sleepaway.AppDriver.nextAlarm;
import static com.selnotia.sleepaway.AppDriver.nextStarted;
import static com.selnotia.sleepaway.AppDriver.scrollToCentre;
import static com.selnotia.sleepaway.AppDriver.setLocalTime;
import static com.selnotia.sleepaway.WakeUpTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 4: Quick nap, from a tap on the main screen's title.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickNapTest {

    /**
     * The dialog is shown synchronously by the click, so the latest dialog is the nap dialog.
     */
    private static Dialog openNapDialog(Activity main) {
        main.findViewById(R.id.mainActivity_quickNapText).performClick();
        return latestDialog();
    }

    @Test
    public void okSetsAnAlarmThatManyMinutesFromNowAndCancelSetsNone() throws Exception {
        setLocalTime(23, 50);
        Activity main = launch();
        Dialog nap = openNapDialog(main);
        ListView minutes = nap.findViewById(R.id.quickNapDialog_listMinutes);
        MinutesAdapter adapter = (MinutesAdapter) minutes.getAdapter();
        assertEquals("10", adapter.getItems()[0]);
        assertEquals("60", adapter.getItems()[50]);

        // Index 5 of the 51 items is 15 minutes. 23:50 plus 15 minutes crosses midnight, giving
        // 00:05.
        scrollToCentre(minutes, 5, 51);
        assertEquals("An alarm will ring in 15 minutes.", text(nap, R.id.quickNapDialog_commentText));
        nap.findViewById(R.id.quickNapDialog_buttonOk).performClick();

        nextAlarm("00:05", false);
        assertFalse(nap.isShowing());

        nap = openNapDialog(main);
        nap.findViewById(R.id.quickNapDialog_buttonCancel).performClick();
        assertFalse(nap.isShowing());
        // nextAlarm has already consumed the alarm intent, so a null here means that Cancel
        // started nothing new.
        assertNull(nextStarted());
    }
}
