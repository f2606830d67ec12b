package root.player;

/**
 * Hears the download state of an episode: 1 none, 2 queued, 3 downloading (with its percent), 4
 * downloaded.
 */
public interface DownloadObserver {
    void updateDownloadState(String id, int state, float progress);
}
