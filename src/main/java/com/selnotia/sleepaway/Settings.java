/*
 * Reads three values from the "SETTINGS" preferences, shows them in text views set in the shared
 * typeface, and opens a SettingsDialogs dialog when its row is tapped. Each dialog call gets the
 * text view that shows that setting. A moon icon flickers through a Runnable that posts itself
 * again on a Handler until onDestroy clears the Handler's queue.
 */
package com.selnotia.sleepaway;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.security.SecureRandom;

public class Settings extends AppCompatActivity {

    /**
     * Set only in onCreate from preferences, so these keep their opening values for the life of
     * the screen even after a dialog changes the stored setting.
     */
    int sleepMinutes, defCountdownMinutes;
    boolean is24Hours;

    ImageView moonView;
    LinearLayout sleepTimeLayout, aboutLayout, defCountdownLayout, timeFormatLayout;
    FontProvider typefaces;
    TextView sleepTimeText, sleepTimeDescription, defCountdownText, defCountdownDescription, timeFormatText, timeFormatDescription;
    TextView aboutTitle, aboutDescription;
    /**
     * True means the next switch shows moon_off; the flag flips on every switch, so lit and dark
     * alternate.
     */
    boolean moonOn = true;
    SecureRandom random = new SecureRandom();
    /**
     * Created as a field while the activity is built on the main thread, so every posted Runnable
     * runs there and onDestroy can drop them all at once.
     */
    private final Handler handler = new Handler();

    /**
     * The first switch comes after 500 to 4999 ms (nextInt(4500) gives 0 to 4499). After that the
     * lit moon stays 200 to 1199 ms and the dark one 100 to 599 ms.
     */
    private void startMoonAnimation() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Run in the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The outer Runnable already runs on the main thread, so runOnUiThread
                        // runs this body at once and the scheduling test below sees the flipped
                        // moonOn.
                        if (moonOn) {
                            moonView.setImageResource(R.drawable.moon_off);
                            moonOn = false;
                        } else {
                            moonView.setImageResource(R.drawable.moon);
                            moonOn = true;
                        }

                    }
                });

                // Schedule the next repetition
                if (moonOn) {
                    handler.postDelayed(this, 200 + random.nextInt(1000));
                } else {
                    handler.postDelayed(this, 100 + random.nextInt(500));
                }
            }
        }, 500 + random.nextInt(4500));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Extract the settings
        SharedPreferences prefs = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        // The defaults of 15, 30 and true apply when a key has never been written. The main screen
        // reads "def_ctdown_minutes" in onResume with the same default of 30.
        sleepMinutes = prefs.getInt("minutes", 15);
        defCountdownMinutes = prefs.getInt("def_ctdown_minutes", 30);
        is24Hours = prefs.getBoolean("is24hrs", true);

        // Load the font provider
        typefaces = new FontProvider(getApplicationContext());

        // Reference the views
        TextView title = (TextView) findViewById(R.id.settingsActivity_titlePromptText);
        sleepTimeText = (TextView) findViewById(R.id.settingsActivity_sleepTime);
        sleepTimeDescription = (TextView) findViewById(R.id.settingsActivity_sleepTimeDescription);
        aboutTitle = (TextView) findViewById(R.id.settingsActivity_aboutTitle);
        aboutDescription = (TextView) findViewById(R.id.settingsActivity_aboutDescription);
        defCountdownText = (TextView) findViewById(R.id.settingsActivity_defCtDownTime);
        defCountdownDescription = (TextView) findViewById(R.id.settingsActivity_defCtDownDescription);
        timeFormatText = (TextView) findViewById(R.id.settingsActivity_timeFormat);
        timeFormatDescription = (TextView) findViewById(R.id.settingsActivity_timeFormatDescription);
        moonView = (ImageView) findViewById(R.id.settingsActivity_moonView);

        // Set the fonts
        title.setTypeface(typefaces.getTypeface());
        sleepTimeText.setTypeface(typefaces.getTypeface());
        sleepTimeDescription.setTypeface(typefaces.getTypeface());
        aboutTitle.setTypeface(typefaces.getTypeface());
        aboutDescription.setTypeface(typefaces.getTypeface());
        defCountdownText.setTypeface(typefaces.getTypeface());
        defCountdownDescription.setTypeface(typefaces.getTypeface());
        timeFormatText.setTypeface(typefaces.getTypeface());
        timeFormatDescription.setTypeface(typefaces.getTypeface());

        // Set the texts
        sleepTimeText.setText(getString(R.string.settings_time_to_sleep, sleepMinutes));
        // Both format strings take the minute count as an int argument, so a stored 15 is placed
        // straight into the sleep-time text.
        defCountdownText.setText(getString(R.string.settings_countdown_time, defCountdownMinutes));

        // Set the time format text
        if (is24Hours) timeFormatText.setText(getString(R.string.settings_time_format, getString(R.string.twentyf_hour)));
        else timeFormatText.setText(getString(R.string.settings_time_format, getString(R.string.twelve_hour)));

        // Start the icon's animation
        startMoonAnimation();

        // Connect the layouts
        sleepTimeLayout = (LinearLayout) findViewById(R.id.settingsActivity_sleepTimeLayout);
        aboutLayout = (LinearLayout) findViewById(R.id.settingsActivity_aboutLayout);
        defCountdownLayout = (LinearLayout) findViewById(R.id.settingsActivity_defCtDownLayout);
        timeFormatLayout = (LinearLayout) findViewById(R.id.settingsActivity_timeFormatLayout);

        // The dialogs
        final SettingsDialogs dialogs = new SettingsDialogs(this);

        // Give them click listeners
        sleepTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row passes the text view that onCreate filled from preferences for that
                // same setting.
                dialogs.showMinutesDialog(sleepTimeText);
            }
        });
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.showAboutDialog();
            }
        });
        defCountdownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.showCountdownDialog(defCountdownText);
            }
        });
        timeFormatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.showTimeFormatDialog(timeFormatText);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the flicker, which would otherwise keep this screen alive after it is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
