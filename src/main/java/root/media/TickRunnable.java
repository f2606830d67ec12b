package root.media;

import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;

/**
 * One class serves both ticks of the controller: type 1 evaluates the settled playback state and
 * type 0 sends position updates. owner must be a PlayerController.
 */
public final class TickRunnable implements Runnable {
    public final int type;
    public final Object owner;

    // type 1 evaluates the settled playback state, type 0 dispatches the position tick
    @Override
    public final void run() {
        int type = this.type;

        if (type != 0) {
            // Any type other than 0 or 1 throws NullPointerException.
            if (type != 1) {
                throw null;
            }

            boolean playing = ((PlayerController) owner).isPlaying.get();
            int playerState = ((PlayerController) owner).playerState.get();
            // Listeners are read before the controller adds or removes itself below.
            Collection<StateListener> stateListeners = ((PlayerController) owner).getListeners(StateListener.class);
            // Ready and playing gives state 2, once until the state changes. The controller joins
            // as its own position listener, and ticks start ahead of queued work.
            if (playing && playerState == 3 && ((PlayerController) owner).settledState.getAndSet(2) != 2) {
                PlayerController controller = (PlayerController) owner;
                controller.addListener(controller);
                for (StateListener listener : stateListeners) {
                    Intrinsics.checkNotNullParameter(listener, "s");
                    listener.onStateChanged(2);
                }

                PlaybackHelper.mainHandler.postAtFrontOfQueue(((PlayerController) owner).positionRunnable);
            }

            // Ready and paused gives state 3, and position ticks stop.
            if (!playing && playerState == 3) {
                ((PlayerController) owner).settledState.set(3);
                PlayerController controller = (PlayerController) owner;
                controller.updateListeners.remove(controller);
                for (StateListener listener : stateListeners) {
                    Intrinsics.checkNotNullParameter(listener, "s");
                    listener.onStateChanged(3);
                }

                PlaybackHelper.mainHandler.removeCallbacks(((PlayerController) owner).positionRunnable);
            }

            // Player state 1 while not playing stores 1, clears both formats and stops ticks.
            if (!playing && playerState == 1) {
                ((PlayerController) owner).settledState.set(1);
                ((PlayerController) owner).audioFormat.set(null);
                ((PlayerController) owner).videoFormat.set(null);
                PlayerController controller = (PlayerController) owner;
                controller.updateListeners.remove(controller);

                for (StateListener listener : stateListeners) {
                    Intrinsics.checkNotNullParameter(listener, "s");
                    listener.onStateChanged(1);
                }

                PlaybackHelper.mainHandler.removeCallbacks(((PlayerController) owner).positionRunnable);
            }

            // Handled like state 1 but reports 4. Any combination not matched above, such as
            // player state 2, leaves settledState as it was.
            if (!playing && playerState == 4) {
                ((PlayerController) owner).settledState.set(4);
                ((PlayerController) owner).audioFormat.set(null);
                ((PlayerController) owner).videoFormat.set(null);
                PlayerController controller = (PlayerController) owner;
                controller.updateListeners.remove(controller);

                for (StateListener listener : stateListeners) {
                    Intrinsics.checkNotNullParameter(listener, "s");
                    listener.onStateChanged(4);
                }
                PlaybackHelper.mainHandler.removeCallbacks(((PlayerController) owner).positionRunnable);
            }
            return;
        }

        // The position and the buffered position go to every position listener. That includes the
        // controller, which reposts this tick.
        long position = ((PlayerController) owner).player.getCurrentPosition();
        long bufferedPosition = ((PlayerController) owner).player.getBufferedPosition();

        for (PositionListener listener : ((PlayerController) owner).getListeners(PositionListener.class)) {
            Intrinsics.checkNotNullParameter(listener, "it");
            listener.onPositionChanged(position, bufferedPosition);
        }
    }

    public TickRunnable(int type, Object owner) {
        super();
        this.type = type;
        this.owner = owner;
    }
}
