/*
 * Joins VideoFormat and VideoMeta, whose identical getHeight declarations one implementation
 * satisfies.
 */
package root.media;

public interface VideoTrackData extends VideoFormat, VideoMeta {
}
