package root.lifecycle;

/**
 * A part that runs while an activity is resumed: start on resume, stop on pause.
 */
public abstract class LifecycleComponent {
    public abstract void start();

    public abstract void stop();

    public final void onResumed() {
        start();
    }

    public final void onPaused() {
        stop();
    }
}
