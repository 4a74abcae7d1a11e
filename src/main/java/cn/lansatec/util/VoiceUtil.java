/*
 * Keeps at most one MediaPlayer across all callers in a static field.
 */
package cn.lansatec.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one spoken prompt (a raw sound) at a time.
 */
public class VoiceUtil {
    private static MediaPlayer mediaPlayer;

    public static void playVoice(Context context, int rawResId) {
        // Stopping first releases any earlier player, so prompts never overlap.
        stopVoice();
        // create gives null when the sound can't be opened; then nothing plays.
        mediaPlayer = MediaPlayer.create(context, rawResId);
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * The field is set to null after release, so a second call does nothing instead of touching a
     * released player.
     */
    public static void stopVoice() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
