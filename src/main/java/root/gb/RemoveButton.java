package root.gb;

/**
 * Download progress of a widget, in percent.
 */
public interface RemoveButton {
    void setProgress(boolean indeterminate, int percent);
}
