package com.torsavik.cosmetology.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.torsavik.cosmetology.R;

/**
 * The session music: R.raw.music played in a loop. One player for the whole app. pause keeps the
 * position; stop releases the player, and the next play starts from the beginning.
 */
public class VoicePlayer {

    private static VoicePlayer voicePlayer;

    private final Context context;
    private MediaPlayer mediaPlayer;

    private VoicePlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * One player per application context, i.e. one for the whole app.
     */
    public static VoicePlayer getVoicePlayer(Context context) {
        if (voicePlayer == null || voicePlayer.context != context.getApplicationContext()) {
            voicePlayer = new VoicePlayer(context);
        }
        return voicePlayer;
    }

    public void play() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(context, R.raw.music);
            // create returns null when the audio can't be prepared; then nothing plays.
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.setLooping(true);
        }
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }
}
