/*
 * Pairs a MediaPlayer with the resource id it plays, so stop can find it by id.
 */
package app.solitaire.ui;

import android.media.MediaPlayer;

public class PlayingSound {
    public MediaPlayer player;
    public int soundId;

    public PlayingSound(int soundId, MediaPlayer player) {
        this.soundId = soundId;
        this.player = player;
    }
}
