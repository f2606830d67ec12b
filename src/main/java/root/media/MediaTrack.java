package root.media;

/**
 * A track of a media item that a download can ask for.
 */
public interface MediaTrack extends Meta {
}
