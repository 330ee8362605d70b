package com.selnotia.sleepaway;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.app.NotificationCompat;
import android.text.InputFilter;
import android.util.Log;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

/**
 * Countdown timer that shows the remaining time and stops the background sound when it finishes.
 */
class SoundCountDownTimer extends CountDownTimer {

	private EditText minutesInput;
	private MainActivity activity;
	private PendingIntent pendingIntent;
	private int defaultMinutes;
	private String timeText;

	/**
	 * One fixed id, so each tick replaces the same notification and onFinish can remove it.
	 */
	private final int notificationId = 8888;

	/**
	 * Holds the most recently constructed timer.
	 */
	static SoundCountDownTimer instance;

	/**
	 * Constructor for creating a windDown timer based on text and minutes with the countdown.
	 *
	 * @param activity                is the activity the create it
	 * @param minutesInput            is the field it should print out the minutes
	 * @param defaultMinutes          is the minutes the timer should reset to when it's finished or
	 *                                stopped.
	 * @param millisecondsInTheFuture is time.
	 */
	SoundCountDownTimer(MainActivity activity, EditText minutesInput, int defaultMinutes, long millisecondsInTheFuture) {
		// Ticks once per second.
		super(millisecondsInTheFuture, 1000);
		this.minutesInput = minutesInput;
		this.defaultMinutes = defaultMinutes;
		this.activity = activity;
		instance = this;

		Intent resultIntent = new Intent(activity, MainActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Tapping the notification brings MainActivity back.
		pendingIntent = PendingIntent.getActivity(activity, 0, resultIntent, 0);

		Log.d("SoundCountDownTimer", "Instatiating the timer.");
	}

	private void showNotification() {
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(activity.getApplicationContext())
				.setSmallIcon(R.drawable.ic_notification)
				.setAutoCancel(true)
				.setContentTitle(activity.getString(R.string.notification_title))
				.setContentText(timeText)
				.setContentIntent(pendingIntent);

		// Gets an instance of the NotificationManager service
		NotificationManager mNotifyMgr =
				(NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotifyMgr.notify(notificationId, notificationBuilder.build());
	}

	/**
	 * Stops the timer immediately.
	 */
	void finishNow() {
		// cancel() does not call onFinish, so it is called here to reset the input, stop the sound
		// service and clear the notification.
		this.cancel();
		this.onFinish();
	}

	@Override
	public void onFinish() {
		// Limits the input back to a two-digit minutes value once the countdown is over.
		minutesInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
		minutesInput.setEnabled(true);
		minutesInput.setText(String.valueOf(defaultMinutes));
		activity.updatePlayerControls();
		// Stop and the end of the countdown both come here, so either leaves the player stopped.
		activity.playing = false;
		activity.stopService(new Intent(activity.getApplicationContext(), BackgroundSoundService.class));

		NotificationManager notificationManager = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.cancel(notificationId);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Splits the remaining time into whole minutes and leftover seconds, e.g. 65000 ms gives 1
		// and 5.
		long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
		long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished - TimeUnit.MINUTES.toMillis(minutes));

		// Five characters fit the "mm:ss" text. The field is locked while counting.
		minutesInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
		minutesInput.setEnabled(false);

		timeText = minutes + ":" + seconds;

		// Pads each part to two digits, e.g. 1 min 5 s gives "01:05" and 12 min 30 s gives
		// "12:30".
		if (minutes < 10) {
			timeText = "0" + minutes + ":" + seconds;

			if (seconds < 10) {
				timeText = "0" + minutes + ":0" + seconds;
			}
		} else {
			if (seconds < 10) {
				timeText = minutes + ":0" + seconds;
			}
		}

		minutesInput.setText(timeText);
		// Reposted on every tick so the notification shows the current remaining time.
		showNotification();
		Log.d("SoundCountDownTimer", "Went through onTick. Before the check.");
	}

}
