/*
 * Analytics data carrying ids, names, the duration in seconds, the video type, and the replay,
 * fullscreen and pip flags.
 */
package root.media;

public interface NonStreamAnalyticsData extends AnalyticsData {
    String getContextId();

    String getVideoId();

    boolean isReplay();

    boolean isFullscreen();

    boolean isPip();

    String getVideoName();

    String getSectionName();

    String getService();

    long getDurationSec();

    String getVideoType();
}
