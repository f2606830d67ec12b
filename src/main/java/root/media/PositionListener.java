/*
 * A listener for the playback position and the buffered position.
 */
package root.media;

public interface PositionListener extends UpdateListener {
    void onPositionChanged(long position, long bufferedPosition);
}
