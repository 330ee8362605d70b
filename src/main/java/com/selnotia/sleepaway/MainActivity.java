package com.selnotia.sleepaway;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

/**
 * Main screen: the flickering neon sign, the three menu entries, and a slide-up player panel. Its
 * play/stop button runs a countdown alongside BackgroundSoundService.
 */
public class MainActivity extends AppCompatActivity {

    FontProvider typefaces;
    ImageView neonIcon, playStopIcon, arrowIcon;
    LinearLayout playerLayout, playerContent;
    EditText minutesInput;
    ImageButton cloudButton, heaterButton, fireButton, settingsButton;
    SecureRandom random = new SecureRandom();
    private final Handler handler = new Handler();
    private CountDownTimer ratePromptTimer;
    boolean neonOn = true;
    boolean playerOpen, playing = false;
    int defCountdownMinutes;

    /**
     * These are the sound ids sent to the service as SOUND_SELECTED, which maps the same numbers
     * to its sounds. selectedSound starts at the heater.
     */
    private final int heaterSound = 1;
    private final int cloudSound = 2;
    private final int fireSound = 3;
    private int selectedSound = heaterSound;

    int screenHeight;

    /**
     * Screen y of the arrow icon, refreshed whenever the panel moves. A touch that starts at or
     * below it is treated as a drag of the panel.
     */
    private int arrowTop;
    int touchStartY, layoutBottom;
    boolean playerScrolled;
    private GestureDetectorCompat gestureDetector;

    SoundCountDownTimer countDownTimer;
    SettingsDialogs dialogs;

    // Returns false if the entered time is invalid and nothing was started
    private boolean startSound() {

        // An empty box and any zero ("0", "00") are rejected. The box takes at most two digits, so
        // the text parses as an int.
        if (minutesInput.getText().toString().isEmpty() || Integer.parseInt(minutesInput.getText().toString()) == 0) {
            Toast.makeText(getApplicationContext(), "Invalid time", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Disable the selectors and the minute input box
        this.updatePlayerControls();

        Log.d("MainActivity", "In startPlayingSound method.");

        // Start the timer
        int minutes = Integer.parseInt(minutesInput.getText().toString());
        // For example, 30 minutes gives 1,800,000 ms.
        long millis = TimeUnit.MINUTES.toMillis(minutes);
        countDownTimer = new SoundCountDownTimer(this, minutesInput, minutes, millis);
        countDownTimer.start();
        Log.d("MainActivity", "startPlayingSound method. Started the timer. ");

        // Start the service that plays the sound
        Intent startService = new Intent(getApplicationContext(), BackgroundSoundService.class);
        // The service gets the sound id and the length in minutes, not milliseconds.
        startService.putExtra("SOUND_SELECTED", selectedSound);
        startService.putExtra("TIMER_LENGTH", minutes);
        startService(startService);
        Log.d("MainActivity", "startPlayingSound method. Started the service. ");
        return true;
    }

    /**
     * Needs countDownTimer to be set. This is only reached while playing is true, and playing only
     * becomes true after startSound returned true.
     */
    private void stopSound() {

        Log.d("MainActivity", "stopPlayingSound method. Stopping the timer and service...");

        // Stop the countdown timer
        countDownTimer.finishNow();

        // Stop the service
        Intent stopService = new Intent(getApplicationContext(), BackgroundSoundService.class);
        stopService(stopService);
    }

    /**
     * Flickers the neon icon until the screen is destroyed. The first switch comes after 500–4999
     * ms; after that the lit image stays 200–1199 ms and the dark one 100–599 ms. The Handler is
     * created on the main thread, so runOnUiThread runs its body at once and the neonOn check below
     * already sees the new state.
     */
    private void startNeonAnimation() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Run in the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (neonOn) {
                            neonIcon.setImageResource(R.drawable.neon_icon_2);
                            neonOn = false;
                        } else {
                            neonIcon.setImageResource(R.drawable.neon_icon_1);
                            neonOn = true;
                        }

                    }
                });

                // Schedule the next repetition
                if (neonOn) {
                    handler.postDelayed(this, 200 + random.nextInt(1000));
                } else {
                    handler.postDelayed(this, 100 + random.nextInt(500));
                }
            }
        }, 500 + random.nextInt(4500));
    }

    /**
     * Sets the panel content to zero height or a third of the screen (1920 px gives 640). It then
     * slides the panel's top from its old position to its new one.
     */
    void setPlayerExpanded(boolean shouldExpand) {

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) playerContent.getLayoutParams();

        if (!shouldExpand)
            lp.height = 0;
        else
            lp.height = screenHeight / 3;

        playerContent.setLayoutParams(lp);

        final Animator moveLayout = ObjectAnimator.ofInt(playerLayout, "top", 0, 1);
        // Records the current top before the new height is laid out. The pre-draw listener records
        // the end value after layout.
        moveLayout.setupStartValues();

        playerLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener is removed on its first call, so it runs once per expand or
                // collapse. Returning false skips that frame, so the panel is not drawn at its
                // final spot before the animation starts.
                playerLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                moveLayout.setupEndValues();
                moveLayout.start();
                updateArrowPosition();
                return false;
            }
        });

        // The arrow moves with the panel, so its cached position is refreshed when the animation
        // ends or is cancelled.
        moveLayout.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                updateArrowPosition();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                updateArrowPosition();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Pass the panel state from before the change. Open turns 180 to 360 degrees; closed turns 0
     * to 180. Fill-after keeps the arrow at its end angle once the 200 ms rotation ends.
     */
    RotateAnimation createArrowRotation(boolean playerOpen) {

        int fromDegrees;
        int toDegrees;

        if (playerOpen) {
            fromDegrees = 180;
            toDegrees = 360;
        } else {
            fromDegrees = 0;
            toDegrees = 180;
        }

        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
                                                     Animation.RELATIVE_TO_SELF, .5f,
                                                     Animation.RELATIVE_TO_SELF, .5f);
        rotate.setRepeatCount(0);
        rotate.setDuration(200);
        rotate.setFillEnabled(true);
        rotate.setFillAfter(true);
        rotate.start();
        return rotate;
    }

    void updateArrowPosition() {

        int loc[] = new int[2];
        arrowIcon.getLocationOnScreen(loc);
        arrowTop = loc[1];
    }

    /**
     * Reads playing before the caller changes it. While playing, this re-enables the inputs and
     * shows play; otherwise it disables them and shows stop.
     */
    void updatePlayerControls() {

        if (playing) {
            minutesInput.setEnabled(true);
            cloudButton.setEnabled(true);
            heaterButton.setEnabled(true);
            fireButton.setEnabled(true);
            playStopIcon.setImageResource(R.drawable.play);
        } else {
            minutesInput.setEnabled(false);
            cloudButton.setEnabled(false);
            heaterButton.setEnabled(false);
            fireButton.setEnabled(false);
            playStopIcon.setImageResource(R.drawable.stop);
        }
    }

    // Sets the buttons image to the disabled state
    void resetSoundButtons() {

        // Each sound listener calls this before lighting its own button, so exactly one button
        // shows as selected.
        cloudButton.setImageResource(R.drawable.cloud_d);
        heaterButton.setImageResource(R.drawable.heater_d);
        fireButton.setImageResource(R.drawable.fire_d);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Dismisses any notification left under id 8888 whenever this screen is created.
        manager.cancel(8888);

        dialogs = new SettingsDialogs(this);

        // Create some prompts if necessary
        SharedPreferences sharedPrefs = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        int nrOfTimesOpened = sharedPrefs.getInt("nrOfOpens", 0);

        // If first time, put the 'seen' parameter in 'true' (this disables the update prompt for the 12/24 hour format)
        if (nrOfTimesOpened == 0) {

            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean("seenUpdateDialogTimeFormat", true);
            editor.apply();
        }

        // Avoid unnecessary writing by checking if nr of times opened is < treshold
        if (nrOfTimesOpened + 1 < 4) {

            SharedPreferences.Editor editor = sharedPrefs.edit();
            // The stored count climbs 1, 2, 3 and then stays at 3, since 3 + 1 < 4 is false.
            editor.putInt("nrOfOpens", nrOfTimesOpened + 1);
            editor.apply();
        }

        // See if we should prompt to rate the app
        if (sharedPrefs.getBoolean("promptToRate", true) && nrOfTimesOpened + 1 > 2) {

            // Shown from the third open on, and on every later open since the count stays at 3,
            // until promptToRate is stored as false. The delay is 0–6000 ms inclusive, and the
            // ticks do nothing.
            ratePromptTimer = new CountDownTimer(random.nextInt(6000 + 1), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    dialogs.showRateDialog();
                }
            };

            ratePromptTimer.start();
        }
        // If not prompt, see if we need to update
        else if (!sharedPrefs.getBoolean("seenUpdateDialogTimeFormat", false)) {
            // Reached only when the rate prompt is not scheduled. The first run sets
            // seenUpdateDialogTimeFormat above, so fresh installs never get this dialog.
            dialogs.showUpdateDialog();
        }

        // Initialize the fonts
        typefaces = new FontProvider(getApplicationContext());

        // References to the views
        TextView prompt1 = (TextView) findViewById(R.id.mainActivity_promptPt1);
        TextView prompt2 = (TextView) findViewById(R.id.mainActivity_promptPt2);
        TextView prompt3 = (TextView) findViewById(R.id.mainActivity_promptPt3);
        TextView sleepNowTitle = (TextView) findViewById(R.id.mainActivity_sleepNowText);
        TextView sleepNowComment = (TextView) findViewById(R.id.mainActivity_sleepNowComment);
        TextView wakeUpAtTitle = (TextView) findViewById(R.id.mainActivity_wakeUpAtText);
        TextView wakeUpAtComment = (TextView) findViewById(R.id.mainActivity_wakeUpAtComment);
        TextView quickNapTitle = (TextView) findViewById(R.id.mainActivity_quickNapText);
        TextView quickNapComment = (TextView) findViewById(R.id.mainActivity_quickNapComment);
        minutesInput = (EditText) findViewById(R.id.mainActivity_minutesInput);
        TextView minutesText = (TextView) findViewById(R.id.mainActivity_minutesText);
        neonIcon = (ImageView) findViewById(R.id.mainActivity_neonIcon);
        playStopIcon = (ImageView) findViewById(R.id.mainActivity_playStopButton);
        cloudButton = (ImageButton) findViewById(R.id.mainActivity_cloudIcon);
        heaterButton = (ImageButton) findViewById(R.id.mainActivity_heaterIcon);
        fireButton = (ImageButton) findViewById(R.id.mainActivity_fireIcon);
        settingsButton = (ImageButton) findViewById(R.id.mainActivity_settingsIcon);

        // Set the fonts
        prompt1.setTypeface(typefaces.getTypeface());
        prompt2.setTypeface(typefaces.getTypeface());
        prompt3.setTypeface(typefaces.getTypeface());
        sleepNowComment.setTypeface(typefaces.getTypeface());
        sleepNowTitle.setTypeface(typefaces.getTypeface());
        wakeUpAtTitle.setTypeface(typefaces.getTypeface());
        wakeUpAtComment.setTypeface(typefaces.getTypeface());
        quickNapTitle.setTypeface(typefaces.getTypeface());
        quickNapComment.setTypeface(typefaces.getTypeface());
        minutesInput.setTypeface(typefaces.getTypeface());
        minutesText.setTypeface(typefaces.getTypeface());

        // Set the click listeners
        sleepNowTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sleepNow = new Intent(getApplicationContext(), SleepNow.class);
                startActivity(sleepNow);
            }
        });

        wakeUpAtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chooseTime = new Intent(getApplicationContext(), ChooseTime.class);
                startActivity(chooseTime);
            }
        });

        quickNapTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.showQuickNapDialog();
            }
        });

        // Animate the neon icon
        startNeonAnimation();

        // Connect the slide up player controls
        playerLayout = (LinearLayout) findViewById(R.id.mainActivity_playerLayout);
        arrowIcon = (ImageView) findViewById(R.id.mainActivity_arrow);
        playerContent = (LinearLayout) findViewById(R.id.mainActivity_playerContent);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Full display height in pixels. The panel size and the release threshold are both
        // fractions of it.
        screenHeight = metrics.heightPixels;

        arrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clear the focus from the minutes input
                minutesInput.clearFocus();

                // Branches on the state from before the toggle at the end of this handler.
                if (playerOpen)
                    setPlayerExpanded(false);
                else
                    setPlayerExpanded(true);

                // Animate the arrow
                RotateAnimation rotate = createArrowRotation(playerOpen);
                arrowIcon.setAnimation(rotate);

                Log.d("MainActivity", "Opened/closed sucessfully. Is open: " + playerOpen);

                playerOpen = !playerOpen;
            }
        });

        // Play/stop button
        playStopIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!playing) {

                    // A rejected time returns before playing is set, so the player stays
                    // stopped.
                    if (!startSound())
                        return;
                    playing = true;

                    Log.d("MainActivity", "Pressed play button.");

                } else {

                    Log.d("MainActivity", "Pressed stop button.");

                    stopSound();
                }

                Log.d("MainActivity", "Is playing: " + playing);
            }
        });

        // Sound buttons
        cloudButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSound = cloudSound;
                resetSoundButtons();
                cloudButton.setImageResource(R.drawable.cloud_e);
            }
        });

        heaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSound = heaterSound;
                resetSoundButtons();
                heaterButton.setImageResource(R.drawable.heater_e);
            }
        });

        fireButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedSound = fireSound;
                resetSoundButtons();
                fireButton.setImageResource(R.drawable.fire_e);
            }
        });

        // Instantiate the variables needed for detecting scrolls
        gestureDetector = new GestureDetectorCompat(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {

                // Stored so onScroll and onTouchEvent can tell whether the gesture began at or
                // below the arrow.
                touchStartY = (int) e.getY();

                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                // distanceY is positive when the finger moves up, so dragging up grows the panel,
                // between zero and a third of the screen. Afterwards touchStartY is set to
                // screenHeight, which keeps this test true for the rest of the gesture while the
                // arrow is on screen, even after it has moved. Only such a drag counts as a scroll
                // of the panel.
                if (touchStartY >= arrowTop) {
                    playerScrolled = true;
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playerContent.getLayoutParams();
                    if (params.height + distanceY >= 0 && params.height + distanceY <= screenHeight / 3) {
                        params.height += (int) distanceY;
                        playerContent.setLayoutParams(params);
                        updateArrowPosition();
                    }
                    touchStartY = screenHeight;
                }

                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        // Open the settings activity
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsIntent = new Intent(getApplicationContext(), Settings.class);
                startActivity(settingsIntent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // At each opening of the main activity, retrieve the default countdown timer and prefill the text box with it
        SharedPreferences sharedPreferences = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        // Re-read on every resume so a new default from Settings shows on return. This replaces
        // whatever was typed in the box.
        defCountdownMinutes = sharedPreferences.getInt("def_ctdown_minutes", 30);

        // Prefill the text box
        if (minutesInput != null) {
            minutesInput.setText(String.valueOf(defCountdownMinutes));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the flicker and a pending rate prompt, which would otherwise outlive this screen.
        handler.removeCallbacksAndMessages(null);
        if (ratePromptTimer != null) {
            ratePromptTimer.cancel();
        }
    }

    // This detects the end of touch event, hence the end of a scroll.
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only finishes a drag that began at or below the arrow and actually scrolled.
        if (event.getAction() == MotionEvent.ACTION_UP && touchStartY >= arrowTop) {

            if (playerScrolled) {

                playerScrolled = false;

                // The release threshold is 5/6 of the screen height: 1920 - 640 + 320 = 1600.
                // Releasing below it collapses the panel; releasing above it expands the panel.
                if (event.getY() > (screenHeight - (screenHeight / 3) + ((screenHeight / 3) / 2))) {
                    setPlayerExpanded(false);
                    playerOpen = false;
                } else {
                    setPlayerExpanded(true);
                    playerOpen = true;
                }

                // Animate the arrow
                RotateAnimation rotate = createArrowRotation(!playerOpen);
                arrowIcon.setAnimation(rotate);
            }
        }

        gestureDetector.onTouchEvent(event);

        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Positions are only valid after layout, which has happened once the window gains focus;
        // onCreate is too early.
        updateArrowPosition();
        layoutBottom = findViewById(R.id.mainActivity_layout).getBottom();
    }
}
