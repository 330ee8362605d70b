/*
 * Lets the user pick an hour and minute by scrolling two lists, mirrors the centred rows into
 * large hour and minute text, and passes the choice to WakeUp. The layout, the hour list's length
 * and the AM/PM controls all depend on the saved 24-hour preference. onCreate reads that
 * preference before calling populateTimeLists, which sizes the hour array from it. Scroll
 * listeners write the hour and minute fields that the next button later sends. A self-reposting
 * handler task blinks the moon image until onDestroy clears it.
 */
package com.selnotia.sleepaway;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.security.SecureRandom;

public class ChooseTime extends AppCompatActivity {

    /**
     * Used only to randomise the moon blink delays.
     */
    SecureRandom   random     = new SecureRandom();
    RadioButton    amButton, pmButton;
    TextView       hourText, minuteText;
    ImageView      moonView;
    ListView       hourList, minuteList;
    MinutesAdapter minuteAdapter, hourAdapter;
    int            minute, hour;
    /**
     * moonVisible tracks which moon image is showing. amSelected starts true to match the AM
     * button being checked in onCreate.
     */
    boolean        moonVisible = true, amSelected = true, is24Hour;
    private final Handler handler = new Handler();

    /**
     * Zero-pads single digits so 7 shows as "07" and 12 stays "12".
     */
    private void setHourText(int hour) {
        String hourString;

        if (hour < 10) {
            hourString = "0" + hour;
        } else {
            hourString = String.valueOf(hour);
        }
        hourText.setText(hourString);
    }

    private void setMinuteText(int minute) {
        String minuteString;

        if (minute < 10) {
            minuteString = "0" + minute;
        } else {
            minuteString = String.valueOf(minute);
        }
        minuteText.setText(minuteString);
    }


    /**
     * The first blink comes after 500–4999 ms. The runnable then reposts itself on every run, so
     * the blinking continues until onDestroy removes it.
     */
    private void startMoonAnimation() {

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The handler was built on the main thread, so this inner runnable runs
                        // immediately and toggles the image before the delay below is chosen.
                        if (moonVisible) {
                            moonView.setImageResource(R.drawable.moon_off);
                            moonVisible = false;
                        } else {
                            moonView.setImageResource(R.drawable.moon);
                            moonVisible = true;
                        }
                    }
                });

                // After the toggle, a visible moon waits 200–1199 ms before going dark, and a dark
                // moon waits only 100–599 ms, so the off state reads as a brief flicker.
                if (moonVisible) {
                    handler.postDelayed(this, random.nextInt(1000) + 200);
                } else {
                    handler.postDelayed(this, random.nextInt(500) + 100);
                }

            }
        }, random.nextInt(4500) + 500);
    }

    private void populateTimeLists() {
        String[] hourArray, minuteArray;

        // Hour labels run 01–23 then 00 in 24-hour mode, and 01–11 then 12 in AM/PM mode, so the
        // label at index i is i+1 except for the last slot.
        if (is24Hour) {
            hourArray = new String[24];
        } else {
            hourArray = new String[12];
        }

        minuteArray = new String[60];

        for (int x = 0; x < hourArray.length; x++) {
            // Example in 24-hour mode: x=8 gives "09", x=22 gives "23", and x=23 is the last slot
            // and gives "00".
            if (x != hourArray.length - 1) {
                if (x < 9) {
                    hourArray[x] = "0" + String.valueOf(x + 1);
                } else {
                    hourArray[x] = String.valueOf(x + 1);
                }
            } else {
                if (is24Hour) {
                    hourArray[x] = "00";
                } else {
                    hourArray[x] = "12";
                }
            }

        }

        for (int y = 0; y < minuteArray.length; y++) {
            if (y <= 9) {
                minuteArray[y] = "0" + String.valueOf(y);
            } else {
                minuteArray[y] = String.valueOf(y);
            }
        }

        hourAdapter = new MinutesAdapter(this, R.layout.list_item, hourArray, false);
        hourList.setAdapter(hourAdapter);

        minuteAdapter = new MinutesAdapter(this, R.layout.list_item, minuteArray, false);
        minuteList.setAdapter(minuteAdapter);

        //default amount to scroll the list to on start: hour.
        int hourHeader = 78;
        // The scroll listeners reduce positions modulo the array length, so 78 maps to hour index
        // 78 % 24 = 6 and 209 maps to minute index 209 % 60 = 29, before the middle-row offset is
        // added.
        hourList.setSelection(hourHeader);

        //default amount to scroll the list to on start: minute.
        int minuteHeader = 209;
        minuteList.setSelection(minuteHeader);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //checking preferences to set 24hr view default, default is 24 hr view

        SharedPreferences settings = getSharedPreferences("SETTINGS", MODE_PRIVATE);
        // With no saved value, the preference defaults to the 24-hour layout.
        is24Hour = settings.getBoolean("is24hrs", true);
        if (is24Hour) {
            setContentView(R.layout.activity_choose_time);
        } else {
            setContentView(R.layout.activity_choose_time_ampm);
        }

        FontProvider fontProvider = new FontProvider(getApplicationContext());

        hourList = (ListView) findViewById(R.id.chooseTimeActivity_listHours);
        minuteList = (ListView) findViewById(R.id.chooseTimeActivity_listMinutes);

        if(!is24Hour){
            // These views exist only in the AM/PM layout, so they are looked up only when is24Hour
            // is false.
            amButton = (RadioButton) findViewById(R.id.choosetTimeActivity_am);
            pmButton = (RadioButton) findViewById(R.id.chooseTimeActivity_pm);

            amButton.setTypeface(fontProvider.getTypeface());
            pmButton.setTypeface(fontProvider.getTypeface());

            amButton.setChecked(true);
            // Each listener unchecks the other button when its own becomes checked, so only one
            // stays checked and amSelected follows the latest choice; unchecking events are
            // ignored.
            amButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b){
                        pmButton.setChecked(false);
                        amSelected = true;
                    }
                }
            });

            pmButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b){
                        amButton.setChecked(false);
                        amSelected = false;
                    }
                }
            });

        }

        TextView titleText = (TextView) findViewById(R.id.chooseTimeActivity_titlePromptText);
        hourText = (TextView) findViewById(R.id.chooseTimeActivity_hourText);
        minuteText = (TextView) findViewById(R.id.chooseTimeActivity_minuteText);
        TextView colonText = (TextView) findViewById(R.id.chooseTimeActivity_colon);
        moonView = (ImageView) findViewById(R.id.chooseTimeActivity_moonView);
        Button nextButton = (Button) findViewById(R.id.chooseTimeActivity_nextButton);

        titleText.setTypeface(fontProvider.getTypeface());
        hourText.setTypeface(fontProvider.getTypeface());
        minuteText.setTypeface(fontProvider.getTypeface());
        colonText.setTypeface(fontProvider.getTypeface());

        // The moon animation and the lists are started after all views are found, because both use
        // the fields set above.
        startMoonAnimation();
        populateTimeLists();

        minuteList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 209 with 5 rows visible gives (209 + 2) % 60 = 31, so
                // minute 31 is shown.
                minute = (firstVisibleItem + (visibleItemCount / 2)) % minuteAdapter.getItems().length; //always gets minute in middle
                setMinuteText(minute);
            }
        });

        hourList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index 23 exists only in the 24-hour array and holds the "00" label, so it maps
                // to hour 0. In AM/PM mode the largest index is 11, which maps to 12 below.
                if(((firstVisibleItem + (visibleItemCount / 2)) % hourAdapter.getItems().length) > 22){
                    hour = 0;
                }else{

                    // Any other index maps to its label's value: with 78 first and 5 visible, (78
                    // + 2) % 24 = 8, giving hour 9.
                    hour = ((firstVisibleItem + (visibleItemCount / 2)) % hourAdapter.getItems().length) + 1;

                }

                // The displayed hour is the numeric value, so the 00 label shows as "00" through
                // the zero-padding in setHourText.
                setHourText(hour);

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChooseTime.this, WakeUp.class);
                // Hour is sent as the raw label value, 0–23 in 24-hour mode or 1–12 in AM/PM mode,
                // and the isAM extra is added only in the second case.
                intent.putExtra("hour", hour);
                intent.putExtra("minute", minute);
                if(!is24Hour){
                    intent.putExtra("isAM", amSelected);
                }
                startActivity(intent);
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
