/*
 * A media track that also gives its language.
 */
package root.media;

public interface TrackData extends MediaTrack {
    String getLanguage();
}
