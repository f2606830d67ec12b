package root.gb;

/**
 * Download state of a widget: 1 not downloaded, 2 queued, 3 downloading, 4 downloaded.
 */
public interface DownloadStateView {
    int getState();

    void setState(int state);
}
