/*
 * A media track that also gives a height.
 */
package root.media;

public interface VideoMeta extends MediaTrack {
    int getHeight();
}
