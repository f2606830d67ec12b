package root.player;

import android.os.Binder;

import root.media.PlaybackItem;

/**
 * What a bound ServiceExo2 hands out: its player controls.
 */
public final class PlayerBinder extends Binder {
    public final PlaybackItem player;

    public PlayerBinder(PlaybackItem player) {
        this.player = player;
    }
}
