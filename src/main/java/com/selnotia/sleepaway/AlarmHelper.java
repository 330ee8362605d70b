/*
 * Works out bedtime or wake-up slots spaced 90 minutes apart, shows them on six buttons and hands
 * the chosen time to the system clock app as an alarm. populateButtons counts forward from now
 * plus the interval, and shiftButtons counts back from a given wake time. Both store each slot's
 * hour and minute in arrays indexed like the buttons, which onSlotSelected later reads, so one of
 * them must run before a tap or the slot reads as 00:00. Labels use 12- or 24-hour form according
 * to the is24hrs setting.
 */
package com.selnotia.sleepaway;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.AlarmClock;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

class AlarmHelper {

    private Activity activity;
    /**
     * Slot times by button index, written by populateButtons or shiftButtons and read by
     * onSlotSelected; there are six entries, so the button arrays passed in must hold six buttons.
     */
    private int[] hours = new int[6];
    private int[] minutes = new int[6];
    /**
     * Gap in minutes between the reference time and the first 90-minute step; it is 15 unless the
     * second constructor sets it.
     */
    private int intervalMinutes = 15;

    AlarmHelper(Activity activity) {
        this.activity = activity;
    }

    AlarmHelper(Activity activity, int intervalMinutes){
        this.activity = activity;
        this.intervalMinutes = intervalMinutes;
    }

    private void vibrate() {
        ((Vibrator) activity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
    }

    private void fadeOut(Button b) {
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        b.startAnimation(animation);
    }

    /**
     * Waits 1.5 s so the vibration and the 300 ms fade can be seen, then brings MainActivity to
     * the front without creating a new copy and closes this activity.
     */
    private void openMainDelayed() {
        final Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                activity.startActivity(intent);
                activity.finish();
            }
        }, 1500);
    }

    /**
     * Zero-pads both parts; the minute comes first, so formatTime(5, 9) gives 09:05.
     */
    String formatTime(int min, int hour) {
        if(min < 10){
            if(hour < 10){
                return "0"+hour+":0"+min;
            }
            return hour+":0"+min;
        }else{
            if(hour < 10){
                return "0"+hour+":"+min;
            }
            return hour+":"+min;
        }
    }

    /**
     * Adds the minutes to the clock time with a carry of one hour, wrapping 23 to 0; for example
     * 14:50 plus 20 gives 15:10, and 23:55 plus 10 gives 00:05.
     */
    void setAlarmInMinutes(int minutes) {
        GregorianCalendar mGregorianCalendar = new GregorianCalendar();
        int hour = mGregorianCalendar.get(Calendar.HOUR_OF_DAY);
        int min;
        if (mGregorianCalendar.get(Calendar.MINUTE) + minutes < 60) {
            min = mGregorianCalendar.get(Calendar.MINUTE) + minutes;
        } else {
            if (hour < 23) {
                hour++;
            } else {
                hour = 0;
            }
            min = minutes-(60 - mGregorianCalendar.get(Calendar.MINUTE));
        }
        setSystemAlarm(min, hour, false);
        vibrate();
    }

    /**
     * Sets the alarm for the tapped slot and disables every button so a second alarm can't be set.
     * All but the chosen button fade out before the return to the main screen.
     */
    void onSlotSelected(boolean showMsg, Button[] buttons, int i) {
        setSystemAlarm(minutes[i], hours[i], showMsg);
        for (Button b : buttons) {
            b.setEnabled(false);
            if(b != buttons[i]) {
                fadeOut(b);
            }
        }
        vibrate();
        openMainDelayed();
    }

    void populateButtons(Button[] buttons) {
        GregorianCalendar mGregorianCalendar = new GregorianCalendar();
        SharedPreferences sp = activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        boolean is24hr = sp.getBoolean("is24hrs", true);
        int h = mGregorianCalendar.get(Calendar.HOUR_OF_DAY);
        int m = mGregorianCalendar.get(Calendar.MINUTE);

        // The start point is now plus the interval; at 22:50 with 15 minutes this gives 23:05.
        if (m < 60 - intervalMinutes) {
            m = m + intervalMinutes;
        } else {
            m = m + intervalMinutes - 60;
            if (h < 23) {
                h++;
            } else {
                h = 0;
            }
        }

        int i = 0;
        // Each slot adds 30 minutes and then one hour, so slots are 90 minutes apart; from 23:05
        // the first is 00:35 and the next is 02:05.
        for (Button b : buttons) {
            if(m < 30)
            {
                m += 30;
            }else{
                m += 30;
                m -= 60;
                if (h < 23) {
                    h++;
                } else {
                    h = 0;
                }
            }
            if (h < 23) {
                h++;
            } else {
                h = 0;
            }
            hours[i] = h;
            minutes[i] = m;

            if(!is24hr){
                int[] hrTime = toTwelveHour(m, h);
                b.setText(formatTime(hrTime[0], hrTime[1]));
            }else{
                b.setText(formatTime(m, h));
            }
            i++;
        }
    }

    void shiftButtons(Button[] buttons, int curHour, int curMin) {
        // Arrays.asList is backed by the array, so this reverses the caller's array in place. The
        // loop then walks from the last button while i counts down, which keeps hours[i] aligned
        // with the original index, and the second reverse restores the order.
        Collections.reverse(Arrays.asList(buttons));
        SharedPreferences sp = activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        boolean is24hr = sp.getBoolean("is24hrs", true);
        int h = curHour;
        int m;
        // The start point is the wake time minus the interval, borrowing an hour when the minutes
        // would go negative; 07:00 with 15 gives 06:45.
        if (curMin > intervalMinutes -1) {
            m = curMin -intervalMinutes;
        } else {
            m = curMin + 60 - intervalMinutes;
            if (h > 0) {
                h--;
            } else {
                h = 23;
            }
        }
        int i = 5;
        // Each slot steps back 30 minutes and then one hour; from 06:45 the last button gets 05:15
        // and the one before it gets 03:45.
        for (Button b : buttons) {
            if(m > 29)
            {
                m -= 30;
            }else{
                m += 30;
                if (h > 0) {
                    h--;
                } else {
                    h = 23;
                }
            }
            if (h > 0) {
                h--;
            } else {
                h = 23;
            }
            hours[i] = h;
            minutes[i] = m;
            if(!is24hr){
                int[] hrTime = toTwelveHour(m, h);
                b.setText(formatTime(hrTime[0], hrTime[1]));
            }else {
                b.setText(formatTime(m, h));
            }
            i--;
        }
        Collections.reverse(Arrays.asList(buttons));
    }

    /**
     * For AM, 12 maps to 0 and other hours are kept. For PM, 12 is kept and 12 is added to the
     * rest, so 7 gives 19.
     */
    int[] toTwentyFourHour(int m, int h, boolean isAM) {
        // The result holds the minute and then the hour, the order that formatTime and
        // setSystemAlarm take.
        int hours_24 = 0;
        if(isAM){
            if(h == 12) hours_24 = 0;
            else hours_24 = h;
        }else{
            if(h == 12) hours_24 = 12;
            else hours_24 = h+12;
        }
        return new int[]{m, hours_24};
    }

    void setSystemAlarm(int min, int hour, boolean showMsg) {
        Intent alarmIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
        // The intent is started from the application context rather than the activity, and that
        // needs a new task.
        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        alarmIntent.putExtra(AlarmClock.EXTRA_HOUR, hour);
        alarmIntent.putExtra(AlarmClock.EXTRA_MINUTES, min);
        // Asks the clock app to set the alarm without opening its own screen.
        alarmIntent.putExtra(AlarmClock.EXTRA_SKIP_UI, true);

        // EXTRA_RINGTONE exists from KitKat on, and the default alarm sound is attached only when
        // one is configured.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (ringtone != null) {
                alarmIntent.putExtra(AlarmClock.EXTRA_RINGTONE, ringtone);
            }
        }

        if(showMsg) {
            alarmIntent.putExtra(AlarmClock.EXTRA_MESSAGE, "You should go to bed now if you want to wake up refreshed.");
        }
        activity.getApplicationContext().startActivity(alarmIntent);
    }

    void setClickListeners(final Button[] buttons) {
        for (int i = 0; i < 6; i++) {
            final int finalI = i;
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSlotSelected(false, buttons, finalI);
                }
            });
        }
    }

    /**
     * A tap opens a wake-up confirmation dialog instead of setting the alarm directly. The dialog
     * receives this helper, the slot index and the wake time the slots were built from.
     */
    void setConfirmListeners(final Button[] buttons, final int curMin, final int curHour) {
        for (int i = 0; i < 6; i++) {
            final int finalI = i;
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsDialogs settingsDialogs = new SettingsDialogs(activity);
                    settingsDialogs.showWakeUpConfirmDialog(AlarmHelper.this, finalI, buttons, curMin, curHour);
                }
            });
        }
    }

    /**
     * Returns {minute, hour 1 to 12, 0 for AM or 1 for PM}: 0 becomes 12 AM, 12 stays 12 PM and 19
     * becomes 7 PM. Only the first two values are used for button text here.
     */
    int[] toTwelveHour(int min, int hour){
        int twelveHour;
        int isPM; //0 is AM, 1 is PM
        if(hour >= 12){
            if(hour != 12) {
                twelveHour = hour - 12;
            }else{
                twelveHour = hour;
            }
            isPM = 1;
        }else{
            if(hour != 0){
                twelveHour = hour;
            }else{
                twelveHour = 12;
            }
            isPM = 0;
        }
        return new int[]{min, twelveHour, isPM};
    }

    void fadeInButtons(Button[] buttons){
        int i = 0;
        for(Button b: buttons) {
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(500);
            // Staggers the starts by 300 ms per index, so six buttons begin between 0 and 1500 ms.
            anim.setStartOffset(300 * i);
            b.startAnimation(anim);
            i++;
        }
    }
}
