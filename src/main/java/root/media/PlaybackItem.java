/*
 * Declares the playback contract: transport controls, position and duration queries, seeking,
 * loading sources or media, listeners and release.
 */
package root.media;

/**
 * The player as the services hold it.
 */
public interface PlaybackItem {
    boolean isLive();

    void addListener(UpdateListener listener);

    void stop();

    void pause();

    void play();

    long getPosition();

    long getDuration();

    void seekTo(long positionMs);

    void load(String source, Meta... metadata);

    void setMedia(Media media);

    VideoFormat getVideoFormat();

    void release();
}
