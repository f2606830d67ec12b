package root.media;

import com.google.android.exoplayer2.Player;

import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;

/**
 * One class serves both ticks of the controller: type 1 evaluates the settled playback state and
 * type 0 sends position updates. owner must be a PlayerController.
 */
public final class TickRunnable implements Runnable {
    public final int type;
    public final PlayerController owner;

    // type 1 evaluates the settled playback state, type 0 dispatches the position tick
    @Override
    public final void run() {
        int type = this.type;

        if (type != 0) {
            // Any type other than 0 or 1 throws NullPointerException.
            if (type != 1) {
                throw null;
            }

            boolean playing = owner.isPlaying.get();
            int playerState = owner.playerState.get();
            // Listeners are read before the controller adds or removes itself below.
            Collection<StateListener> stateListeners = owner.getListeners(StateListener.class);
            // Ready and playing gives state 2, once until the state changes. The controller joins
            // as its own position listener, and ticks start ahead of queued work.
            if (playing && playerState == Player.STATE_READY && owner.settledState.getAndSet(2) != 2) {
                owner.addListener(owner);
                for (StateListener listener : stateListeners) {
                    Intrinsics.checkNotNullParameter(listener, "s");
                    listener.onStateChanged(2);
                }

                PlaybackHelper.mainHandler.postAtFrontOfQueue(owner.positionRunnable);
            }

            // Ready and paused gives state 3, and position ticks stop.
            if (!playing && playerState == Player.STATE_READY) {
                owner.settledState.set(3);
                owner.updateListeners.remove(owner);
                for (StateListener listener : stateListeners) {
                    Intrinsics.checkNotNullParameter(listener, "s");
                    listener.onStateChanged(3);
                }

                PlaybackHelper.mainHandler.removeCallbacks(owner.positionRunnable);
            }

            // Player state 1 while not playing stores 1, clears both formats and stops ticks.
            if (!playing && playerState == Player.STATE_IDLE) {
                owner.settledState.set(1);
                owner.audioFormat.set(null);
                owner.videoFormat.set(null);
                owner.updateListeners.remove(owner);

                for (StateListener listener : stateListeners) {
                    Intrinsics.checkNotNullParameter(listener, "s");
                    listener.onStateChanged(1);
                }

                PlaybackHelper.mainHandler.removeCallbacks(owner.positionRunnable);
            }

            // Handled like state 1 but reports 4. Any combination not matched above, such as
            // player state 2, leaves settledState as it was.
            if (!playing && playerState == Player.STATE_ENDED) {
                owner.settledState.set(4);
                owner.audioFormat.set(null);
                owner.videoFormat.set(null);
                owner.updateListeners.remove(owner);

                for (StateListener listener : stateListeners) {
                    Intrinsics.checkNotNullParameter(listener, "s");
                    listener.onStateChanged(4);
                }
                PlaybackHelper.mainHandler.removeCallbacks(owner.positionRunnable);
            }
            return;
        }

        // The position and the buffered position go to every position listener. That includes the
        // controller, which reposts this tick.
        long position = owner.player.getCurrentPosition();
        long bufferedPosition = owner.player.getBufferedPosition();

        for (PositionListener listener : owner.getListeners(PositionListener.class)) {
            Intrinsics.checkNotNullParameter(listener, "it");
            listener.onPositionChanged(position, bufferedPosition);
        }
    }

    public TickRunnable(int type, PlayerController owner) {
        super();
        this.type = type;
        this.owner = owner;
    }
}
