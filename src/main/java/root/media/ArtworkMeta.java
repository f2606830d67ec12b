/*
 * The artwork Meta that Media.findArtworkMeta returns and Media.artwork exposes.
 */
package root.media;

public interface ArtworkMeta extends Artwork {
}
