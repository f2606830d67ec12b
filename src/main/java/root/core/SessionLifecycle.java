package root.core;

/**
 * A session that lasts while the app has a visible activity. In a switch from A to B, A stops
 * after B starts, so started activities are counted: the session starts on the first resume and
 * stops when the last started one stops. A pause and resume in between (a translucent activity or
 * dialog on top) neither counts nor starts it again.
 */
public abstract class SessionLifecycle {
    private int visible;
    private boolean running;

    public abstract void startSession();

    public abstract void stopSession();

    public final void activityStarted() {
        visible++;
    }

    public final void activityResumed() {
        if (!running) {
            running = true;
            startSession();
        }
    }

    public final void activityStopped() {
        if (visible > 0 && --visible == 0 && running) {
            running = false;
            stopSession();
        }
    }
}
