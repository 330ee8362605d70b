package com.selnotia.sleepaway;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.security.SecureRandom;

/**
 * Shows the bedtimes for the wake-up time chosen in ChooseTime: that time, a set of time tiles and
 * a blinking moon.
 */
public class WakeUp extends AppCompatActivity {

	/**
	 * Only chooses blink delays, so the choice of random source does not affect the alarm itself.
	 */
	SecureRandom random = new SecureRandom();
	ImageView moonView;
	/**
	 * Tracks which image is showing; true matches the moon image the layout is assumed to start
	 * with.
	 */
	boolean moonOn = true;
	private final Handler handler = new Handler();

	/**
	 * Sets up a handler that makes the moon on the screen flash
	 */
	private void startMoonBlink() {
		// We need a runnable for posting to the handler:
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Already on the UI thread here, so this block runs at once and moonOn is flipped
				// before the delay below is chosen.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (moonOn) {
							moonView.setImageResource(R.drawable.moon_off);
							moonOn = false;
						} else {
							moonView.setImageResource(R.drawable.moon);
							moonOn = true;
						}
					}
				});
				// pick the next delay depending on whether the moon is now on or off.
				if (moonOn) {
					// Moon just turned on: it stays lit for 200 to 1199 ms.
					handler.postDelayed(this, random.nextInt(1000) + 200);
				} else {
					// Moon just turned off: the dark phase is shorter, 100 to 599 ms.
					handler.postDelayed(this, random.nextInt(500) + 100);
				}
			}
		}, random.nextInt(4500) + 500);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wake_up);

		Intent alarmIntent = getIntent();

		// A missing hour or minute extra falls back to 0.
		int fromAlarmHour = alarmIntent.getIntExtra("hour", 0);
		int fromAlarmMinute = alarmIntent.getIntExtra("minute", 0);

		SharedPreferences settingsPref = getSharedPreferences("SETTINGS", MODE_PRIVATE);
		boolean settingsIs24Hrs = settingsPref.getBoolean("is24hrs", true);
		// Read from the intent only in 12-hour mode. In 24-hour mode it stays true and is never
		// used.
		boolean fromAlarmIsAM = true;
		if (!settingsIs24Hrs) {
			fromAlarmIsAM = alarmIntent.getBooleanExtra("isAM", true);
		}

		// Same key and default of 15 as the minutes setting dialog.
		int fromSettingsMinutes = settingsPref.getInt("minutes", 15);

		FontProvider fontProvider = new FontProvider(getApplicationContext());

		TextView promptWakeUpTitle = (TextView) findViewById(R.id.wakeUpActivity_titlePromptText);
		TextView promptWakeUpText = (TextView) findViewById(R.id.wakeUpActivity_chooseTimePromptText);
		TextView promptCommentUnderWakeup = (TextView) findViewById(R.id.wakeUpActivity_chooseTimeCommentText);
		TextView promptInfoText = (TextView) findViewById(R.id.wakeUpActivity_infoAboutSleepingText);

		promptWakeUpTitle.setTypeface(fontProvider.getTypeface());
		promptWakeUpText.setTypeface(fontProvider.getTypeface());
		promptCommentUnderWakeup.setTypeface(fontProvider.getTypeface());
		promptInfoText.setTypeface(fontProvider.getTypeface());

		String fromAlarmString;
		// Pads only the minute, e.g. 7 and 5 give "7:05". The hour is never padded.
		if (fromAlarmMinute < 10) {
			fromAlarmString = fromAlarmHour + ":0" + fromAlarmMinute;
		} else {
			fromAlarmString = fromAlarmHour + ":" + fromAlarmMinute;
		}
		if (!settingsIs24Hrs) {
			if (fromAlarmIsAM) {
				fromAlarmString += " AM";
			} else {
				fromAlarmString += " PM";
			}
		}
		promptWakeUpTitle.setText(getString(R.string.wakeup_activity_title_prompt, fromAlarmString));

		Button buttons[] = new Button[6]; // hold the array of buttons

		buttons[0] = (Button) findViewById(R.id.wakeUpActivity_tile1);
		buttons[1] = (Button) findViewById(R.id.wakeUpActivity_tile2);
		buttons[2] = (Button) findViewById(R.id.wakeUpActivity_tile3);
		buttons[3] = (Button) findViewById(R.id.wakeUpActivity_tile4);
		buttons[4] = (Button) findViewById(R.id.wakeUpActivity_tile5);
		buttons[5] = (Button) findViewById(R.id.wakeUpActivity_tile6);

		AlarmHelper alarmHelper = new AlarmHelper(this, fromSettingsMinutes);
		// Only the element at index 1 of the result is taken as the hour, so fromAlarmHour is in
		// 24-hour form from here on.
		if (!settingsIs24Hrs) {
			// convert the alarm hour using the AM/PM flag
			fromAlarmHour = alarmHelper.toTwentyFourHour(fromAlarmMinute, fromAlarmHour, fromAlarmIsAM)[1];
		}
		alarmHelper.shiftButtons(buttons, fromAlarmHour, fromAlarmMinute);


		alarmHelper.fadeInButtons(buttons);
		alarmHelper.setConfirmListeners(buttons, fromAlarmMinute, fromAlarmHour);

		// Font is applied to the tiles after they have been set up.
		for (Button currentButton : buttons) {
			currentButton.setTypeface(fontProvider.getTypeface());
		}

		moonView = (ImageView) findViewById(R.id.wakeUpActivity_moonView);
		startMoonBlink();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the flicker, which would otherwise keep this screen alive after it is gone.
		handler.removeCallbacksAndMessages(null);
	}
}
