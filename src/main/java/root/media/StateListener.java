package root.media;

/**
 * Gets the settled state: 1 idle, 2 playing, 3 paused, 4 ended.
 */
public interface StateListener extends UpdateListener {
    void onStateChanged(int state);
}
