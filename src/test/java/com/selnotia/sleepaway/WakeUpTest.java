/*
 * Drives Wake up at from the main screen: it picks a wake time in ChooseTime, reads the bedtime
 * tiles on WakeUp and answers the confirm dialog on the last tile. At 07:00 in 24-hour form, No
 * must set only the 05:15 bedtime alarm with a message and return to the main screen after 1.5 s.
 * At 7:30 PM in 12-hour form, Yes must set the 17:45 bedtime alarm and the 19:30 wake-up alarm.
 * The text helpers are also used by the other tests.
 */
package com.selnotia.sleepaway;

import static com.selnotia.sleepaway.AppDriver.follow;
import static com.selnotia.sleepaway.AppDriver.idle;
import static com.selnotia.sleepaway.AppDriver.latestDialog;
import static com.selnotia.sleepaway.AppDriver.launch;
import static com.selnotia.sleepaway.AppDriver.nextAlarm;
import static com.selnotia.sleepaway.AppDriver.nextStarted;
import static com.selnotia.sleepaway.AppDriver.scrollToCentre;
import static com.selnotia.sleepaway.AppDriver.settings;
import static com.selnotia.sleepaway.SleepNowTest.tileTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 3: Wake up at, from a tap on the main screen's title through ChooseTime, WakeUp and the
 * confirm dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class WakeUpTest {

    static final int[] TILES = {R.id.wakeUpActivity_tile1, R.id.wakeUpActivity_tile2, R.id.wakeUpActivity_tile3,
            R.id.wakeUpActivity_tile4, R.id.wakeUpActivity_tile5, R.id.wakeUpActivity_tile6};

    /** Opens ChooseTime from the main screen and scrolls to the hour (1 to 12, or 0 to 23) and minute. */
    static ChooseTime chooseTime(int hour, int minute) throws Exception {
        // The hour list's length, 12 or 24 items, comes from the adapter, so one helper serves
        // both time formats.
        launch().findViewById(R.id.mainActivity_wakeUpAtText).performClick();
        ChooseTime chooseTime = follow(ChooseTime.class);
        int hours = chooseTime.hourAdapter.getItems().length;
        // The row index is (hour + hours - 1) % hours. For example, hour 7 gives index 6 in either
        // list, and hour 0 with 24 items gives index 23.
        scrollToCentre((ListView) chooseTime.findViewById(R.id.chooseTimeActivity_listHours), (hour + hours - 1) % hours, hours);
        // The minute list has 60 items, and its index equals the minute.
        scrollToCentre((ListView) chooseTime.findViewById(R.id.chooseTimeActivity_listMinutes), minute, 60);
        return chooseTime;
    }

    private static WakeUp next(ChooseTime chooseTime) {
        chooseTime.findViewById(R.id.chooseTimeActivity_nextButton).performClick();
        return follow(WakeUp.class);
    }

    private static Dialog confirmLastTile(WakeUp wakeUp) {
        // Only the last tile is used. Its tap opens the confirm dialog, which becomes the latest
        // dialog.
        wakeUp.findViewById(TILES[5]).performClick();
        return latestDialog();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenTimeGivesBedtimesAndNoSetsTheBedtimeAlarmAlone() throws Exception {
        ChooseTime chooseTime = chooseTime(7, 0);
        assertEquals("07", text(chooseTime, R.id.chooseTimeActivity_hourText));
        assertEquals("00", text(chooseTime, R.id.chooseTimeActivity_minuteText));
        WakeUp wakeUp = next(chooseTime);

        // The title shows the hour without a leading zero, while the picker shows "07".
        assertEquals("To wake up at 7:00,", text(wakeUp, R.id.wakeUpActivity_titlePromptText));
        String[] tiles = tileTexts(wakeUp, TILES);
        // The last tile is 07:00 minus 90 minutes minus the default 15 to fall asleep, which gives
        // 05:15. Each earlier tile is 90 minutes before the next, so tile 4 is 03:45, and five
        // steps back from 05:15 tile 0 is 21:45.
        assertEquals("05:15", tiles[5]);
        assertEquals("03:45", tiles[4]);
        assertEquals("21:45", tiles[0]);

        Dialog confirm = confirmLastTile(wakeUp);
        assertTrue(text(confirm, R.id.wakeupActivityDialog_prompt).contains("07:00?"));
        confirm.findViewById(R.id.wakeupActivityDialog_buttonNo).performClick();

        // No sets just the bedtime alarm, which carries the go-to-bed message, and starts nothing
        // else straight away.
        nextAlarm("05:15", true);
        assertNull(nextStarted());
        assertFalse(confirm.isShowing());
        // The main screen is started only after the 1500 ms delay.
        idle(1500);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void pmTimeInTwelveHourFormSetsTheEveningWakeUpAlarm() throws Exception {
        settings().edit().putBoolean("is24hrs", false).commit();
        ChooseTime chooseTime = chooseTime(7, 30);
        chooseTime.findViewById(R.id.chooseTimeActivity_pm).performClick();
        WakeUp wakeUp = next(chooseTime);

        assertEquals("To wake up at 7:30 PM,", text(wakeUp, R.id.wakeUpActivity_titlePromptText));
        // 19:30 minus 105 minutes is 17:45, which the 12-hour tiles show as "05:45" without a
        // suffix.
        assertEquals("05:45", tileTexts(wakeUp, TILES)[5]);

        Dialog confirm = confirmLastTile(wakeUp);
        assertTrue(text(confirm, R.id.wakeupActivityDialog_prompt).contains("07:30 PM?"));
        // Yes sets two alarms: first the bedtime alarm with its message, then the wake-up alarm
        // with none.
        confirm.findViewById(R.id.wakeupActivityDialog_buttonYes).performClick();

        // Robolectric hands back the newest started intent first.
        nextAlarm("19:30", false);
        nextAlarm("17:45", true);
    }
}
