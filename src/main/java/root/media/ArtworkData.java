/*
 * Adds no members to ArtworkMeta and only narrows the artwork type further.
 */
package root.media;

public interface ArtworkData extends ArtworkMeta {
}
