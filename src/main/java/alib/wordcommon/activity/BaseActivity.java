package alib.wordcommon.activity;

import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;

/** Base of the word screens: keeps the one player that plays their sounds, released with the screen. */
public class BaseActivity extends FragmentActivity {
    protected MediaPlayer mediaPlayer;

    /** A new player each time; the one before it is released. */
    public MediaPlayer getMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        return mediaPlayer;
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
