/*
 * Checks what a launch from the manifest's launcher intent produces, and that animated images stop
 * once their screen is gone. The first test posts notification 8888 before launching so that its
 * removal can be seen, then reads label texts, the shared custom typeface, the icons, the neon
 * sign's flicker timing and the stored open counter. The second test builds each of five screens,
 * records its sign or moon image, destroys the screen and watches the image for 6.1 s. The second
 * test also presets the open counter to 2, so that MainActivity's third open would queue the rate
 * prompt.
 */
package com.selnotia.sleepaway;

import static com.selnotia.sleepaway.AppDriver.app;
import static com.selnotia.sleepaway.AppDriver.idle;
import static com.selnotia.sleepaway.AppDriver.latestDialog;
import static com.selnotia.sleepaway.AppDriver.launch;
import static com.selnotia.sleepaway.AppDriver.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 1: Android starts the app from the manifest's launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLaunchTest {

    /**
     * Compares images by the drawable resource id that Robolectric's shadow records, because a new
     * drawable object can carry the same picture.
     */
    private int neonImage(Activity activity) {
        ImageView neon = activity.findViewById(R.id.mainActivity_neonIcon);
        return shadowOf(neon.getDrawable()).getCreatedFromResId();
    }

    /**
     * Advances the main looper in 10 ms steps until the sign's resource id differs from the one at
     * entry, and returns the time waited. If the id never changes, the loop stops at 10000 ms,
     * which fails both the 5000 ms and the 600 ms checks below.
     */
    private int millisUntilChange(Activity activity) {
        int image = neonImage(activity);
        int waited = 0;
        while (neonImage(activity) == image && waited < 10000) {
            idle(10);
            waited += 10;
        }
        return waited;
    }

    @Test
    public void launcherOpensMainWithItsLayoutFontAndFlickeringSign() throws Exception {
        // Posted before launch so that the assertion after launch can show that opening the main
        // screen cancels notification 8888, the id the sound service uses.
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(8888, new Notification());

        Activity main = launch();

        assertTrue(main instanceof MainActivity);
        assertNull(shadowOf(notifications).getNotification(8888));
        TextView sleepNow = main.findViewById(R.id.mainActivity_sleepNowText);
        Typeface font = sleepNow.getTypeface();
        // The title must use a loaded font rather than the platform default, and the minutes input
        // must share that same Typeface instance.
        assertNotSame(Typeface.DEFAULT, font);
        assertSame(font, ((TextView) main.findViewById(R.id.mainActivity_minutesInput)).getTypeface());
        assertEquals("Sleep now", sleepNow.getText().toString());
        assertEquals("Wake up at", ((TextView) main.findViewById(R.id.mainActivity_wakeUpAtText)).getText().toString());
        assertEquals("Quick nap", ((TextView) main.findViewById(R.id.mainActivity_quickNapText)).getText().toString());
        for (int id : new int[]{R.id.mainActivity_arrow, R.id.mainActivity_playStopButton, R.id.mainActivity_heaterIcon,
                R.id.mainActivity_cloudIcon, R.id.mainActivity_fireIcon, R.id.mainActivity_settingsIcon}) {
            assertTrue(((ImageView) main.findViewById(id)).getDrawable() != null);
        }

        // The sign goes dark within 5 s and lights again within 0.6 s more.
        assertEquals(R.drawable.neon_icon_1, neonImage(main));
        // The first wait covers the lit phase and must end under 5000 ms on neon_icon_2. The
        // second covers the dark phase and must end under 600 ms, back on neon_icon_1.
        assertTrue(millisUntilChange(main) < 5000);
        assertEquals(R.drawable.neon_icon_2, neonImage(main));
        assertTrue(millisUntilChange(main) < 600);
        assertEquals(R.drawable.neon_icon_1, neonImage(main));

        // Each Robolectric test starts with empty preferences, so this first launch stores 1 and
        // marks the time-format notice as seen.
        assertEquals(1, settings().getInt("nrOfOpens", 0));
        assertTrue(settings().getBoolean("seenUpdateDialogTimeFormat", false));
        launch();
        launch();
        launch();
        // The test expects the count to read 3 after four launches in all.
        assertEquals(3, settings().getInt("nrOfOpens", 0));
    }

    /** Each screen's sign or moon, and main's pending rate prompt, end when the screen is destroyed. */
    @Test
    public void signsAndRatePromptStopWhenTheirScreenIsDestroyed() {
        // The third open schedules the rate prompt as well.
        settings().edit().putInt("nrOfOpens", 2).commit();
        // Map.of gives no fixed iteration order, so each entry is checked on its own with nothing
        // carried between screens.
        Map<Class<? extends Activity>, Integer> signs = Map.of(MainActivity.class, R.id.mainActivity_neonIcon,
                SleepNow.class, R.id.sleepNowActivity_moonView, ChooseTime.class, R.id.chooseTimeActivity_moonView,
                WakeUp.class, R.id.wakeUpActivity_moonView, Settings.class, R.id.settingsActivity_moonView);
        for (Map.Entry<Class<? extends Activity>, Integer> sign : signs.entrySet()) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(sign.getKey()).setup();
            ImageView view = screen.get().findViewById(sign.getValue());
            // Recorded after setup and before teardown, so any later change would come from a
            // callback that outlived the screen.
            int image = shadowOf(view.getDrawable()).getCreatedFromResId();
            screen.pause().stop().destroy();
            // Polls every 50 ms for 6100 ms, past the main sign's 5 s lit phase and past the rate
            // prompt's longest delay. The class name is used as the failure message.
            for (int waited = 0; waited < 6100; waited += 50) {
                idle(50);
                assertEquals(sign.getKey().getName(), image, shadowOf(view.getDrawable()).getCreatedFromResId());
            }
        }
        // The rate prompt queued by MainActivity's third open must never have created a dialog,
        // even after its delay passed.
        assertNull(latestDialog());
    }
}
