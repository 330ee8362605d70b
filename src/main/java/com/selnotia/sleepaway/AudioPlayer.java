/*
 * Loops one raw audio resource without a gap by chaining two MediaPlayers: play starts the first,
 * and prepareNext queues a second copy with setNextMediaPlayer. When a player finishes, the
 * listener releases it, promotes the queued one and queues a fresh copy, so two players exist
 * while playing.
 */
package com.selnotia.sleepaway;

import android.content.Context;
import android.media.MediaPlayer;

class AudioPlayer {
    private Context context;
    private int rawSong;
    private MediaPlayer currentPlayer, nextPlayer;
    private boolean playing;

    AudioPlayer(Context context){
        this.context = context;
    }

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
             public void onCompletion(MediaPlayer mp) {
                 mp.reset();
                 mp.release();
                 currentPlayer = nextPlayer;
                 prepareNext();
             }
    };

    private void prepareNext(){
        nextPlayer = MediaPlayer.create(context, rawSong);
        currentPlayer.setNextMediaPlayer(nextPlayer);
        currentPlayer.setOnCompletionListener(completionListener);
    }

    void stop(){
        // Does nothing unless play has run, because both players would otherwise be null.
        if(playing) {
            currentPlayer.reset();
            nextPlayer.reset();
            currentPlayer.release();
            nextPlayer.release();
            currentPlayer = null;
            nextPlayer = null;
            playing = false;
        }
    }

    void play(int rawFile){
        this.rawSong = rawFile;
        currentPlayer = MediaPlayer.create(context, rawFile);
        currentPlayer.start();
        prepareNext();
        playing = true;
    }
}
