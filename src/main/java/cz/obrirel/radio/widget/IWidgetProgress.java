package cz.obrirel.radio.widget;

/**
 * Download progress of a widget, in percent.
 */
public interface IWidgetProgress {
    void setProgress(boolean indeterminate, int percent);
}
