/*
 * A MediaTrack with a language string, which AudioTrackData extends.
 */
package root.media;

public interface LanguageMeta extends MediaTrack {
    String getLanguage();
}
