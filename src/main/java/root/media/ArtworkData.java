package root.media;

/**
 * An artwork image, found by its link.
 */
public interface ArtworkData {
    String getLink();
}
