package root.gb;

/**
 * Download progress of a widget, in percent.
 */
public interface DownloadProgressView {
    void setProgress(boolean indeterminate, int percent);
}
