/*
 * Plays one of three raw sound resources, chosen by an integer extra, as a foreground service
 * whose notification shows the timer length and reopens MainActivity. The static isRunning flag is
 * set on each start and cleared in both teardown paths. Those paths, onDestroy and onTaskRemoved,
 * also stop the player and cancel the shared SoundCountDownTimer instance.
 */
package com.selnotia.sleepaway;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class BackgroundSoundService extends Service{

    AudioPlayer soundPlayer;
    static boolean isRunning;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        soundPlayer.stop();
        isRunning = false;
        SoundCountDownTimer.instance.cancel();
        stopForeground(true);
        Log.d("BackgroundSoundService", "Destroyed the service.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {

        Log.d("BackgroundSoundService", "Starting service. (OnStartCommand)");
        // These defaults apply when the system restarts this sticky service with a null intent;
        // sound 0 matches no case below, so nothing is played.
        int soundToPlay = 0;
        int timerLength = 0;

        if(intent != null){
            soundToPlay = intent.getIntExtra("SOUND_SELECTED", 0);
            timerLength = intent.getIntExtra("TIMER_LENGTH", 0);
        }

        isRunning = true;

        // A new player is created on every start command, replacing the reference held from any
        // earlier start.
        soundPlayer = new AudioPlayer(getApplicationContext());
        switch (soundToPlay){
            case 1:
                soundPlayer.play(R.raw.heater);
                break;
            case 2:
                soundPlayer.play(R.raw.rain);
                break;
            case 3:
                soundPlayer.play(R.raw.fire);
                break;
        }

        Log.d("BackgroundSoundService", "Started the service. (OnStartCommand)");
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Reorder-to-front brings an existing MainActivity instance forward instead of stacking a
        // new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Notification notification = new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.ic_notification)
                                .setAutoCancel(true)
                                .setContentTitle(getString(R.string.notification_title))
                                .setContentText(timerLength + ":00")
                                .setContentIntent(pendingIntent)
                                .build();

        startForeground(8888, notification);

        // START_STICKY asks the system to recreate the service after it is killed, which is why
        // the intent may be null above.
        return Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent){
        super.onTaskRemoved(rootIntent);
        soundPlayer.stop();
        SoundCountDownTimer.instance.cancel();
        isRunning = false;
        stopForeground(true);
        Log.d("BackgroundSoundService", "Service: Task removed.");
    }
}
