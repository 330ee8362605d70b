package com.selnotia.sleepaway;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.security.SecureRandom;

/**
 * Shows six tile buttons filled in by AlarmHelper from the stored sleep minutes.
 */
public class SleepNow extends AppCompatActivity {

    ImageView moonView;
    SecureRandom random = new SecureRandom();
    boolean moonOn = true;
    private final Handler handler = new Handler();

    /**
     * Same moon flicker as Settings. The first switch comes after 500–4999 ms; then lit 200–1199
     * ms and dark 100–599 ms, with the state check seeing the new value because everything runs on
     * the main thread.
     */
    private void startMoonAnimation() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Run in the UI thread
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
        setContentView(R.layout.activity_sleep_now);

        // Extract the shared prefs
        SharedPreferences prefs = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        // This default of 15 must match the one in Settings, so both screens agree before the
        // value is saved.
        int sleepTime = prefs.getInt("minutes", 15);

        // Get a typefaces object
        FontProvider typefaces = new FontProvider(getApplicationContext());

        // Reference the views
        TextView title = (TextView) findViewById(R.id.sleepNowActivity_titlePromptText);
        TextView tileInfo = (TextView) findViewById(R.id.sleepNowActivity_chooseTimePromptText);
        TextView tileComment = (TextView) findViewById(R.id.sleepNowActivity_chooseTimeCommentText);
        TextView info = (TextView) findViewById(R.id.sleepNowActivity_infoAboutSleepingText);

        // Set the fonts
        title.setTypeface(typefaces.getTypeface());
        tileInfo.setTypeface(typefaces.getTypeface());
        tileComment.setTypeface(typefaces.getTypeface());
        info.setTypeface(typefaces.getTypeface());

        moonView = (ImageView) findViewById(R.id.sleepNowActivity_moonView);

        // Start the animation
        startMoonAnimation();

        // Make references to the tiles
        Button tiles[] = new Button[6];
        // Index 0 to 5 follows tile1 to tile6. All three AlarmHelper calls below receive this same
        // array.
        tiles[0] = (Button) findViewById(R.id.sleepNowActivity_tile1);
        tiles[1] = (Button) findViewById(R.id.sleepNowActivity_tile2);
        tiles[2] = (Button) findViewById(R.id.sleepNowActivity_tile3);
        tiles[3] = (Button) findViewById(R.id.sleepNowActivity_tile4);
        tiles[4] = (Button) findViewById(R.id.sleepNowActivity_tile5);
        tiles[5] = (Button) findViewById(R.id.sleepNowActivity_tile6);

        // Set the button times and also add the click listeners
        AlarmHelper alarmHelper = new AlarmHelper(this, sleepTime);

        // Set the text for the buttons
        alarmHelper.populateButtons(tiles);

        // Add click listeners for the buttons
        alarmHelper.setClickListeners(tiles);

        // Fade the buttons in
        alarmHelper.fadeInButtons(tiles);

        // Set the fonts
        for (Button tile : tiles)
            tile.setTypeface(typefaces.getTypeface());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the flicker, which would otherwise keep this screen alive after it is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
