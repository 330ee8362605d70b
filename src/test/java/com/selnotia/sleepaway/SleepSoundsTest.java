/*
 * Drives the sound player on MainActivity. Robolectric only records the service intent, so play()
 * builds BackgroundSoundService from that intent and runs its start command by hand. The @Before
 * hook makes every media source 5 s long and logs each load in mediaLoaded, so looping can be
 * seen. The tests cover opening and closing the player panel by arrow tap and by drag, playing
 * rain, and the foreground notification 8888 with its countdown. They also cover stop by tap and
 * at the countdown's end, and the rejection of an empty or zero time.
 */
package com.selnotia.sleepaway;

import static com.selnotia.sleepaway.AppDriver.app;
import static com.selnotia.sleepaway.AppDriver.idle;
import static com.selnotia.sleepaway.AppDriver.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Job 5: the sleep sounds player on the main screen, with BackgroundSoundService.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepSoundsTest {

    /**
     * Filled by the media info provider in the order the shadow media player asks about sources.
     * Index 0 is the first sound loaded.
     */
    private final List<DataSource> mediaLoaded = new ArrayList<>();
    private MainActivity main;
    private EditText minutes;

    @Before
    public void openMain() throws Exception {
        // The host's part: the simulated device knows every sound, 5 s long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            mediaLoaded.add(source);
            // 5000 ms duration and no preparation delay, so a player finishes within the test's
            // idle times.
            return new ShadowMediaPlayer.MediaInfo(5000, 0);
        });
        main = (MainActivity) launch();
        minutes = main.findViewById(R.id.mainActivity_minutesInput);
    }

    private int image(int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns null once notification 8888 has been cancelled, which assertStopped relies on.
     */
    private Notification notification() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8888);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * The idle state: no notification, minutes field and sound icons enabled, and the button
     * showing play.
     */
    private void assertStopped() {
        assertNull(notification());
        assertTrue(minutes.isEnabled());
        assertTrue(main.findViewById(R.id.mainActivity_cloudIcon).isEnabled());
        assertEquals(R.drawable.play, image(R.id.mainActivity_playStopButton));
    }

    /** Plays the sound for the minutes given and starts the service as Android would. */
    private ServiceController<BackgroundSoundService> play(String minutesText) {
        // Takes the intent that the click started and builds the service with it. If the click
        // started no service, the intent is null.
        minutes.setText(minutesText);
        main.findViewById(R.id.mainActivity_playStopButton).performClick();
        Intent start = shadowOf(app()).getNextStartedService();
        return Robolectric.buildService(BackgroundSoundService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void playLoopsTheChosenSoundWhileCountingDownAndStopEndsIt() {
        // The 300 ms idle lets the panel's animation finish at a third of the screen's height.
        main.findViewById(R.id.mainActivity_arrow).performClick();
        idle(300);
        assertEquals(main.screenHeight / 3, main.findViewById(R.id.mainActivity_playerContent).getLayoutParams().height);
        // 30 is the default countdown, which the main screen shows until the user changes it.
        assertEquals("30", minutes.getText().toString());

        // Choosing the cloud swaps it to its enabled image (_e) and the other two sounds to
        // disabled ones (_d).
        main.findViewById(R.id.mainActivity_cloudIcon).performClick();
        assertEquals(R.drawable.cloud_e, image(R.id.mainActivity_cloudIcon));
        assertEquals(R.drawable.heater_d, image(R.id.mainActivity_heaterIcon));
        assertEquals(R.drawable.fire_d, image(R.id.mainActivity_fireIcon));

        ServiceController<BackgroundSoundService> service = play("2");
        // The rain sound is loaded through an android.resource URI built from the package name and
        // the raw resource id.
        assertEquals(DataSource.toDataSource("android.resource://com.selnotia.sleepaway/" + R.raw.rain), mediaLoaded.get(0));
        assertEquals(8888, shadowOf(service.get()).getLastForegroundNotificationId());
        // The notification starts at "2:00", but after the first tick both the field and the
        // notification read "01:59", so the two use different formats.
        assertEquals("2:00", text(shadowOf(service.get()).getLastForegroundNotification()));
        assertFalse(minutes.isEnabled());
        assertFalse(main.findViewById(R.id.mainActivity_fireIcon).isEnabled());
        assertEquals(R.drawable.stop, image(R.id.mainActivity_playStopButton));

        idle(1000);
        assertEquals("01:59", minutes.getText().toString());
        assertEquals("01:59", text(notification()));
        Intent tapped = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());

        // The sound goes on past its own length: the next player takes over.
        idle(6000);
        // After 6 s, more than one 5 s length, at least three sources must have been loaded as the
        // sound keeps playing.
        assertTrue(mediaLoaded.size() >= 3);

        // The stop click only asks Android to stop the service, so the test destroys it itself
        // before checking the restored state.
        main.findViewById(R.id.mainActivity_playStopButton).performClick();
        assertEquals(BackgroundSoundService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // On stop, the field goes back to the "2" the user typed, not the remaining time.
        assertEquals("2", minutes.getText().toString());
        assertStopped();

        main.findViewById(R.id.mainActivity_arrow).performClick();
        idle(300);
        assertEquals(0, main.findViewById(R.id.mainActivity_playerContent).getLayoutParams().height);
    }

    /**
     * Sends one gesture: down at fromY, four evenly spaced moves 20 ms apart, and up at toY at 100
     * ms, all at x = 5. For example, from 100 to 500 the moves land at 200, 300, 400 and 500.
     * Afterwards it idles 300 ms for the panel to settle.
     */
    private void drag(int fromY, int toY) {
        long now = android.os.SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, fromY, 0));
        for (int step = 1; step <= 4; step++) {
            int y = fromY + (toY - fromY) * step / 4;
            main.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, 5, y, 0));
        }
        main.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 5, toY, 0));
        idle(300);
    }

    @Test
    public void dragFromTheArrowOpensOrClosesByWhereItEnds() {
        int[] arrow = new int[2];
        main.findViewById(R.id.mainActivity_arrow).getLocationOnScreen(arrow);
        // Starts 2 px inside the arrow and ends mid-screen, which must leave the panel open at a
        // third of the height.
        drag(arrow[1] + 2, main.screenHeight / 2);
        assertEquals(main.screenHeight / 3, main.findViewById(R.id.mainActivity_playerContent).getLayoutParams().height);
        assertTrue(main.playerOpen);

        main.findViewById(R.id.mainActivity_arrow).getLocationOnScreen(arrow);
        // Ending 2 px above the bottom edge must close the panel to height 0.
        drag(arrow[1] + 2, main.screenHeight - 2);
        assertEquals(0, main.findViewById(R.id.mainActivity_playerContent).getLayoutParams().height);
        assertFalse(main.playerOpen);
    }

    @Test
    public void endOfCountdownStopsAndPlayStartsAgain() {
        play("1").get();
        // 61 s covers the one-minute countdown with a second to spare. The app then stops the
        // service itself.
        idle(61000);
        assertEquals(BackgroundSoundService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals("1", minutes.getText().toString());
        assertStopped();

        // After the countdown ends on its own, a second play must start the service again.
        main.findViewById(R.id.mainActivity_playStopButton).performClick();
        assertEquals(BackgroundSoundService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void emptyOrZeroTimeStartsNothing() {
        // Each of "", "0" and "00" must show the toast, start no service and leave the field
        // editable.
        for (String invalid : new String[]{"", "0", "00"}) {
            minutes.setText(invalid);
            main.findViewById(R.id.mainActivity_playStopButton).performClick();
            assertEquals("Invalid time", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app()).getNextStartedService());
            assertTrue(minutes.isEnabled());
        }
    }
}
