package root.events;

/**
 * A stats tracker that SznStats hands every event and activity lifecycle step to. The lifecycle
 * steps default to doing nothing.
 */
public interface Tracker {
    default void onStart() {
    }

    default void onStop() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onClear() {
    }

    default void stop() {
    }

    void track(StatsEvent event, boolean immediate);
}
