package com.selnotia.sleepaway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.AlarmClock;
import android.widget.ListView;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: drives the app as a user does, with Robolectric as the Android host.
 */
final class AppDriver {

    private AppDriver() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences settings() {
        return app().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
    }

    /** Starts the activity that the manifest's launcher intent names, as Android does. */
    static ActivityController<? extends Activity> launchController() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> start =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(start, launcher).setup();
    }

    static Activity launch() throws Exception {
        return launchController().get();
    }

    /** Starts the activity that the app asked for last, after checking that it is of the given type. */
    static <T extends Activity> T follow(Class<T> type) {
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Checks that the app's newest started intent sets an alarm at time ("hh:mm"), and returns it. */
    static Intent nextAlarm(String time, boolean withGoToBedMessage) {
        Intent alarm = nextStarted();
        assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.getAction());
        assertEquals(time, String.format("%02d:%02d", alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1),
                alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1)));
        assertEquals(withGoToBedMessage, alarm.hasExtra(AlarmClock.EXTRA_MESSAGE));
        return alarm;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Makes the local clock read hour:minute and one second, by choosing the default time zone. */
    static void setLocalTime(int hour, int minute) {
        long day = Duration.ofDays(1).toMillis();
        long wanted = Duration.ofMinutes(hour * 60L + minute).plusSeconds(1).toMillis();
        long offset = Math.floorMod(wanted - System.currentTimeMillis(), day);
        if (offset >= day / 2) {
            offset -= day;
        }
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
    }

    /** Scrolls an endless list so that the row in its middle is the item at index. */
    static void scrollToCentre(ListView list, int index, int itemCount) {
        idle(100);
        list.setSelection(itemCount * 100 + index - list.getChildCount() / 2);
        idle(100);
    }
}
