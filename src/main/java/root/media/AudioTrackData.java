/*
 * An audio track's format and language, as MetadataListener.onAudioFormat receives it.
 */
package root.media;

public interface AudioTrackData extends Format, LanguageMeta {
}
