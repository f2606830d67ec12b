package root.core;

/**
 * A session that lasts while the app has a visible activity. In a switch from A to B, A stops
 * after B resumes, so visible activities are counted: the session starts on the first resume and
 * stops when the last one stops.
 */
public abstract class SessionLifecycle {
    private int visible;

    public abstract void startSession();

    public abstract void stopSession();

    public final void activityResumed() {
        if (visible++ == 0) {
            startSession();
        }
    }

    public final void activityStopped() {
        if (visible > 0 && --visible == 0) {
            stopSession();
        }
    }
}
