/*
 * Sets the clock to 22:10, opens Sleep now from the main screen and checks the six wake-up tiles.
 * A tap on the second tile must set a 01:25 alarm that skips the clock app's UI and has no
 * message, vibrate for 300 ms, disable every tile and leave the other five animated. It then
 * checks that the main screen is started 1500 ms later while SleepNow finishes. TILES, tileTexts
 * and openSleepNow are also used by SettingsTest.
 */
package com.selnotia.sleepaway;

import static com.selnotia.sleepaway.AppDriver.app;
import static com.selnotia.sleepaway.AppDriver.follow;
import static com.selnotia.sleepaway.AppDriver.idle;
import static com.selnotia.sleepaway.AppDriver.launch;
import static com.selnotia.sleepaway.AppDriver.nextAlarm;
import static com.selnotia.sleepaway.AppDriver.nextStarted;
import static com.selnotia.sleepaway.AppDriver.setLocalTime;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.AlarmClock;
import android.view.animation.Animation;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 2: Sleep now, from a tap on the main screen's title.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepNowTest {

    /**
     * Tile ids in on-screen order: index 0 is the earliest wake-up time.
     */
    static final int[] TILES = {R.id.sleepNowActivity_tile1, R.id.sleepNowActivity_tile2, R.id.sleepNowActivity_tile3,
            R.id.sleepNowActivity_tile4, R.id.sleepNowActivity_tile5, R.id.sleepNowActivity_tile6};

    /**
     * Returns each button's text in the order of the ids given.
     */
    static String[] tileTexts(android.app.Activity activity, int[] ids) {
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = ((Button) activity.findViewById(ids[i])).getText().toString();
        }
        return texts;
    }

    /**
     * follow checks that the activity started by the click is SleepNow before building it.
     */
    static SleepNow openSleepNow() throws Exception {
        launch().findViewById(R.id.mainActivity_sleepNowText).performClick();
        return follow(SleepNow.class);
    }

    @Test
    public void tileSetsItsAlarmAndMainComesBack() throws Exception {
        setLocalTime(22, 10);
        SleepNow sleepNow = openSleepNow();

        // 22:10 plus the default 15 minutes to fall asleep plus 90 minutes gives 23:55. Each later
        // tile adds 90 minutes: 01:25, 02:55 and so on up to 07:25.
        assertArrayEquals(new String[]{"23:55", "01:25", "02:55", "04:25", "05:55", "07:25"}, tileTexts(sleepNow, TILES));

        sleepNow.findViewById(TILES[1]).performClick();

        Intent alarm = nextAlarm("01:25", false);
        assertTrue(alarm.getBooleanExtra(AlarmClock.EXTRA_SKIP_UI, false));
        assertEquals(300, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        for (int i = 0; i < TILES.length; i++) {
            Button tile = sleepNow.findViewById(TILES[i]);
            assertFalse(tile.isEnabled());
            Animation animation = tile.getAnimation();
            // Every tile except the tapped one at index 1 must hold an animation that keeps its
            // end state. The tapped tile must have none, or one without fillAfter.
            assertEquals(i != 1, animation != null && animation.getFillAfter());
        }

        // Nothing is started at 1400 ms, and the main screen is started by 1500 ms, which brackets
        // the delay before the return.
        idle(1400);
        assertNull(nextStarted());
        idle(100);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(sleepNow.isFinishing());
    }
}
