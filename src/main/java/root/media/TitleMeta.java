package root.media;

/**
 * The title a download is stored with, after its prefix.
 */
public interface TitleMeta extends MediaInfo {
    String getPrefix();

    String getTitle();
}
