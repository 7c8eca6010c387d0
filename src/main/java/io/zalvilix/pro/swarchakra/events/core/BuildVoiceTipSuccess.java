/*
 * An immutable event holding a position and a MediaPlayer. The event keeps the player itself, not
 * a copy, so whoever receives it deals with that same player.
 */
package io.zalvilix.pro.swarchakra.events.core;

import android.media.MediaPlayer;

/**
 * The voice tip of the step at position is prepared in mediaPlayer, ready to start.
 */
public class BuildVoiceTipSuccess {
    int position;
    MediaPlayer mediaPlayer;

    public BuildVoiceTipSuccess(int position, MediaPlayer mediaPlayer)
    {
        this.position = position;
        this.mediaPlayer = mediaPlayer;
    }

    public int getPosition() {
        return position;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
