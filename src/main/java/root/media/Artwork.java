/*
 * A Meta with a link; ArtworkCache keys its loaded bitmaps by Artwork objects.
 */
package root.media;

public interface Artwork extends Meta {
    String getLink();
}
