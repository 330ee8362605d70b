package com.selnotia.sleepaway;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * This class handles the creation of the various dialogs shown by the app.
 */
class SettingsDialogs {

	private final int
			napDialog = 0,
			minutesDialog = 1,
			aboutDialog = 2,
			confirmDialog = 3,
			countdownDialog = 4,
			rateDialog = 5,
			timeFormatDialog = 6,
			updateDialog = 7;

	// This is an instance of the activity needed in order to create dialogs properly.
	private Activity activity;

	private FontProvider fontProvider;

	SettingsDialogs(Activity activity) {
		this.activity = activity;
		this.fontProvider = new FontProvider(this.activity.getApplicationContext());
	}

	/**
	 * Creates a new dialog with a custom content view based on dialogType, one of the dialog
	 * constants above.
	 *
	 * @param dialogType which dialog to create.
	 * @return Returns a dialog.
	 */
	private Dialog createDialog(int dialogType) {
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		switch (dialogType) {
			case napDialog:
				dialog.setContentView(R.layout.nap_dialog_layout);
				break;
			case minutesDialog:
				dialog.setContentView(R.layout.minutes_settings_dialog);
				break;
			case aboutDialog:
				dialog.setContentView(R.layout.about_dialog);
				break;
			case confirmDialog:
				dialog.setContentView(R.layout.set_alarm_confirm_dialog);
				break;
			case countdownDialog:
				dialog.setContentView(R.layout.countdown_settings_dialog);
				break;
			case rateDialog:
				dialog.setContentView(R.layout.rateapp_dialog);
				break;
			case timeFormatDialog:
				dialog.setContentView(R.layout.timeformat_dialog);
				break;
			case updateDialog:
				dialog.setContentView(R.layout.update_dialog);
				break;
		}
		// Make the dialog fill the width and wrap its content.
		if (dialog.getWindow() != null)
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	/**
	 * Written by the scroll listener and read by the OK button. It is still 0 if onScroll has not
	 * run yet.
	 */
	private int napMinutes;

	/**
	 * Creates a quick nap dialog. The dialog allows to choose minutes from 10 to 60 from the list
	 * view.
	 */
	void showQuickNapDialog() {
		final Dialog dialog = createDialog(napDialog);

		// Get all components from the dialog.
		final TextView textMinutes = (TextView) dialog.findViewById(R.id.quickNapDialog_minutesText);
		final TextView quickNapCommentText = (TextView) dialog.findViewById(R.id.quickNapDialog_commentText);
		final Button nButton = (Button) dialog.findViewById(R.id.quickNapDialog_buttonCancel);
		final Button yButton = (Button) dialog.findViewById(R.id.quickNapDialog_buttonOk);
		final ListView minutesList = (ListView) dialog.findViewById(R.id.quickNapDialog_listMinutes);

		// Set font to all of the dialog elements.
		textMinutes.setTypeface(fontProvider.getTypeface());
		quickNapCommentText.setTypeface(fontProvider.getTypeface());
		nButton.setTypeface(fontProvider.getTypeface());
		yButton.setTypeface(fontProvider.getTypeface());

		// Set items to slider
		final String[] items = new String[51];
		for (int i = 0; i < 51; i++) {
			items[i] = String.valueOf(i + 10);
		}
		final MinutesAdapter adapter = new MinutesAdapter(activity, R.layout.list_item, items, true);
		minutesList.setAdapter(adapter);
		// 173 % 51 = 20, so the first visible row starts at items[20], which is "30".
		minutesList.setSelection(173);

		// Update the minutes while scrolling and also the TextView comment
		quickNapCommentText.setText(activity.getResources().getString(R.string.quicknap_comment_1) + napMinutes + activity.getResources().getString(R.string.quicknap_comment_2));
		minutesList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Takes the middle visible row and wraps the endless position back into the array
				// with the modulo.
				napMinutes = Integer.parseInt(adapter.getItems()[(firstVisibleItem + (visibleItemCount / 2)) % adapter.getItems().length]);

				quickNapCommentText.setText(activity.getResources().getString(R.string.quicknap_comment_1) + napMinutes + activity.getResources().getString(R.string.quicknap_comment_2));
			}
		});

		// Initialise a click listener that decides if to close the dialog.
		nButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Close the dialog.
				dialog.dismiss();
			}
		});

		// Initialise a click listener that sets the nap alarm for the chosen minutes.
		yButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				new AlarmHelper(activity).setAlarmInMinutes(napMinutes);
				dialog.dismiss();
			}
		});
		// Show the dialog
		dialog.show();
	}

	/**
	 * Shared by the minutes dialog and the countdown dialog, so it only holds the value of the
	 * most recently opened one.
	 */
	private int chosenMinutes;

	/**
	 * Creates a dialog that allows the user to choose time to sleep label and write it to shared pref
	 */
	void showMinutesDialog(final TextView parentTimeSleepText) {
		final Dialog dialog = createDialog(minutesDialog);
		SharedPreferences preferences = activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		chosenMinutes = preferences.getInt("minutes", 15);
		final int initialMinutes = chosenMinutes;

		final TextView promptText = (TextView) dialog.findViewById(R.id.minutesChooseDialog_prompt);
		final TextView textMinutes = (TextView) dialog.findViewById(R.id.minutesChooseDialog_minutesText);
		final Button nButton = (Button) dialog.findViewById(R.id.minutesChooseDialog_buttonCancel);
		final Button yButton = (Button) dialog.findViewById(R.id.minutesChooseDialog_buttonOk);

		// Set font to all of the dialog elements.
		textMinutes.setTypeface(fontProvider.getTypeface());
		promptText.setTypeface(fontProvider.getTypeface());
		nButton.setTypeface(fontProvider.getTypeface());
		yButton.setTypeface(fontProvider.getTypeface());

		final ListView minutesList = (ListView) dialog.findViewById(R.id.minutesChooseDialog_listMinutes);

		// Set items to slider
		final String[] items = new String[61];
		for (int i = 0; i < 61; i++) {
			items[i] = String.valueOf(i);
		}
		final MinutesAdapter adapter = new MinutesAdapter(activity, R.layout.list_item, items, true);
		minutesList.setAdapter(adapter);
		// 182 is 3 * 61 - 1, so the first visible row shows one below the stored value. For
		// example, 15 gives position 197, and 197 % 61 = 14, which is "14".
		minutesList.setSelection(chosenMinutes + 182);
		minutesList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				chosenMinutes = Integer.parseInt(adapter.getItems()[(firstVisibleItem + (visibleItemCount / 2)) % adapter.getItems().length]);
			}
		});

		// Initialise a click listener that decides if to close the dialog.
		nButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Close the dialog.
				chosenMinutes = initialMinutes;
				dialog.dismiss();
			}
		});

		yButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SharedPreferences settingPref = activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settingPref.edit();
				editor.putInt("minutes", chosenMinutes);
				// apply() writes asynchronously. The label below is updated at once from
				// chosenMinutes.
				editor.apply();

				parentTimeSleepText.setText(dialog.getContext().getResources().getString(R.string.settings_time_to_sleep, chosenMinutes));
				dialog.dismiss();
			}
		});

		// Show the dialog
		dialog.show();
	}

	/**
	 * Creates a confirmation dialog asking for user response before setting up an alarm.
	 *
	 * @param helper       alarm helper instance needed to adjust alarm.
	 * @param slotIndex    index of the chosen tile.
	 * @param buttons      array of buttons needed to be de/enabled.
	 * @param minute       minute component for an alarm.
	 * @param hour         hour component for an alarm.
	 */
	void showWakeUpConfirmDialog(final AlarmHelper helper, final int slotIndex, final Button buttons[], final int minute, final int hour) {
		final Dialog dialog = createDialog(confirmDialog);
		SharedPreferences settingsPref = activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		boolean is24hrs = settingsPref.getBoolean("is24hrs", true);

		final TextView promptText = (TextView) dialog.findViewById(R.id.wakeupActivityDialog_prompt);
		final Button nButton = (Button) dialog.findViewById(R.id.wakeupActivityDialog_buttonNo);
		final Button yButton = (Button) dialog.findViewById(R.id.wakeupActivityDialog_buttonYes);

		// Set font to all of the dialog elements.
		promptText.setTypeface(fontProvider.getTypeface());
		nButton.setTypeface(fontProvider.getTypeface());
		yButton.setTypeface(fontProvider.getTypeface());

		// The 12-hour branch builds its own AM/PM suffix.
		if (is24hrs) {
			promptText.setText(dialog.getContext().getResources().getString(R.string.wakeup_confirm_prompt_default, helper.formatTime(minute, hour)));
		} else {
			// check if hours should be displayed with AM or PM
			int[] timeArr = helper.toTwelveHour(minute, hour);
			String timeText = helper.formatTime(minute, timeArr[1]);

			// A value of 0 at index 2 gives AM, and any other value gives PM.
			if (timeArr[2] == 0) {
				timeText = timeText + " AM";
			} else timeText = timeText + " PM";

			promptText.setText(dialog.getContext().getResources().getString(R.string.wakeup_confirm_prompt_default, timeText));
		}

		nButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Disable the selected button.
				helper.onSlotSelected(true, buttons, slotIndex);
				dialog.dismiss();
			}
		});

		yButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Disable the selected button and set the alarm.
				helper.onSlotSelected(true, buttons, slotIndex);
				helper.setSystemAlarm(minute, hour, false);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Creates the about dialog.
	 */
	void showAboutDialog() {
		final Dialog dialog = createDialog(aboutDialog);

		TextView nameVersionText = (TextView) dialog.findViewById(R.id.aboutDialog_nameVersion);
		TextView copyrightText = (TextView) dialog.findViewById(R.id.aboutDialog_copyright);
		TextView foundBugText = (TextView) dialog.findViewById(R.id.aboutDialog_foundBug);
		TextView sourcesText = (TextView) dialog.findViewById(R.id.aboutDialog_sources);
		Button okButton = (Button) dialog.findViewById(R.id.aboutDialog_buttonOk);

		// Set font to all of the dialog elements.
		nameVersionText.setTypeface(fontProvider.getTypeface());
		copyrightText.setTypeface(fontProvider.getTypeface());
		foundBugText.setTypeface(fontProvider.getTypeface());
		sourcesText.setTypeface(fontProvider.getTypeface());
		okButton.setTypeface(fontProvider.getTypeface());

		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Close the dialog.
				dialog.dismiss();
			}
		});

		// Show the dialog
		dialog.show();
	}


	/**
	 * Creates a dialog to change default minutes for countdown
	 */
	void showCountdownDialog(final TextView parentCountdownText) {
		final Dialog dialog = createDialog(countdownDialog);
		SharedPreferences preferences = activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		chosenMinutes = preferences.getInt("def_ctdown_minutes", 30);
		final int initialMinutes = chosenMinutes;

		final TextView promptText = (TextView) dialog.findViewById(R.id.countdownChooseDialog_prompt);
		final TextView textMinutes = (TextView) dialog.findViewById(R.id.countdownChooseDialog_minutesText);
		final Button nButton = (Button) dialog.findViewById(R.id.countdownChooseDialog_buttonCancel);
		final Button yButton = (Button) dialog.findViewById(R.id.countdownChooseDialog_buttonOk);

		// Set font to all of the dialog elements.
		textMinutes.setTypeface(fontProvider.getTypeface());
		promptText.setTypeface(fontProvider.getTypeface());
		nButton.setTypeface(fontProvider.getTypeface());
		yButton.setTypeface(fontProvider.getTypeface());

		final ListView minutesList = (ListView) dialog.findViewById(R.id.countdownChooseDialog_listMinutes);

		// Set items to slider
		final String[] items = new String[95];
		for (int i = 0; i < 95; i++) {
			items[i] = String.valueOf(i + 5);
		}
		final MinutesAdapter adapter = new MinutesAdapter(activity, R.layout.list_item, items, true);
		minutesList.setAdapter(adapter);
		// 184 % 95 = 89, so the first visible row again shows one below the stored value. For
		// example, 30 gives position 214, and 214 % 95 = 24, which is "29".
		minutesList.setSelection(chosenMinutes + 184);
		minutesList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				chosenMinutes = Integer.parseInt(adapter.getItems()[(firstVisibleItem + (visibleItemCount / 2)) % adapter.getItems().length]);
			}
		});

		// Initialise a click listener that decides if to close the dialog.
		nButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Close the dialog.
				chosenMinutes = initialMinutes;
				dialog.dismiss();
			}
		});

		yButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SharedPreferences settingPref = activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settingPref.edit();
				editor.putInt("def_ctdown_minutes", chosenMinutes);
				editor.apply();

				parentCountdownText.setText(dialog.getContext().getResources().getString(R.string.settings_countdown_time, chosenMinutes));
				dialog.dismiss();
			}
		});

		// Show the dialog
		dialog.show();
	}


	/**
	 * Shows dialog to prompt rating of the app
	 */
	void showRateDialog() {
		final Dialog dialog = createDialog(rateDialog);

		final TextView promptText = (TextView) dialog.findViewById(R.id.rateAppDialog_prompt);
		final TextView descText = (TextView) dialog.findViewById(R.id.rateAppDialog_description);
		Button rateButton = (Button) dialog.findViewById(R.id.rateAppDialog_btnRate);
		Button laterButton = (Button) dialog.findViewById(R.id.rateAppDialog_btnLater);
		Button neverButton = (Button) dialog.findViewById(R.id.rateAppDialog_btnNever);

		// setting the correct typeface to all the elements
		promptText.setTypeface(fontProvider.getTypeface());
		descText.setTypeface(fontProvider.getTypeface());
		rateButton.setTypeface(fontProvider.getTypeface());
		laterButton.setTypeface(fontProvider.getTypeface());
		neverButton.setTypeface(fontProvider.getTypeface());

		rateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// get name of the package, need this for market intent
				String packageName = dialog.getContext().getPackageName();
				SharedPreferences settingPref = activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settingPref.edit();
				// Rate and Never clear promptToRate. Later only closes the dialog, so the flag
				// stays as it was.
				editor.putBoolean("promptToRate", false);
				editor.apply();

				dialog.dismiss();
				// The market: scheme opens the store app. If no activity handles it, the same
				// package page opens over https instead.
				try {
					dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + packageName)));
				} catch (ActivityNotFoundException anfe) {
					dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
				}
			}
		});

		laterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		neverButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SharedPreferences settingPref = activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settingPref.edit();
				editor.putBoolean("promptToRate", false);
				editor.apply();
				dialog.dismiss();
			}
		});

		// Show the dialog
		dialog.show();
	}

	/**
	 * Shows user the dialog to change time format of the app (12/24)
	 */

	void showTimeFormatDialog(final TextView formatText) {
		final Dialog dialog = createDialog(timeFormatDialog);
		SharedPreferences prefs = activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		boolean is24hrs = prefs.getBoolean("is24hrs", true);
		final TextView promptText = (TextView) dialog.findViewById(R.id.timeFormatDialog_prompt);
		RadioButton rbtn12h = (RadioButton) dialog.findViewById(R.id.timeFormatDialog_12h);
		RadioButton rbtn24h = (RadioButton) dialog.findViewById(R.id.timeFormatDialog_24h);

		// set correct typeface and radiobuttons
		promptText.setTypeface(fontProvider.getTypeface());
		rbtn12h.setTypeface(fontProvider.getTypeface());
		rbtn24h.setTypeface(fontProvider.getTypeface());

		// Set before the listeners are attached, so showing the current format does not write
		// preferences or dismiss the dialog.
		if (is24hrs) {
			rbtn24h.setChecked(true);
		} else {
			rbtn12h.setChecked(true);
		}

		// isChecked is ignored, so any check change on this button stores 12-hour format and
		// closes the dialog.
		rbtn12h.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				SharedPreferences settingPref = activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settingPref.edit();
				editor.putBoolean("is24hrs", false);
				editor.apply();

				formatText.setText(dialog.getContext().getString(R.string.settings_time_format,
						dialog.getContext().getString(R.string.twelve_hour)));

				dialog.dismiss();
			}
		});

		rbtn24h.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				SharedPreferences settingPref = activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settingPref.edit();
				editor.putBoolean("is24hrs", true);
				editor.apply();

				formatText.setText(dialog.getContext().getString(R.string.settings_time_format,
						dialog.getContext().getString(R.string.twentyf_hour)));
				dialog.dismiss();
			}
		});

		// Show the dialog
		dialog.show();
	}

	/**
	 * Use to show update dialog once to inform users about the time format change.
	 */
	void showUpdateDialog() {
		final Dialog dialog = createDialog(updateDialog);

		final TextView promptText = (TextView) dialog.findViewById(R.id.updateDialog_prompt);
		Button okButton = (Button) dialog.findViewById(R.id.updateDialog_buttonOk);

		// set font
		okButton.setTypeface(fontProvider.getTypeface());
		promptText.setTypeface(fontProvider.getTypeface());

		// so here we just change a preference that the user has seen this dialog
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SharedPreferences settingPref = activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settingPref.edit();
				// Records that this one-time notice was acknowledged. Only the OK button sets it,
				// not an outside touch or back.
				editor.putBoolean("seenUpdateDialogTimeFormat", true);
				editor.apply();
				dialog.dismiss();
			}
		});

		// Show the dialog
		dialog.show();
	}
}
