package root.media;

/**
 * The format of the track that plays.
 */
public interface Format extends TrackData {
}
