package root.media;

/**
 * The notification actions and colour of a media item.
 */
public interface PlaybackControls extends Meta {
    boolean useStopAction();

    boolean usePlayPauseActions();

    boolean useNavigationActions();

    boolean useNavigationActionsInCompactView();

    boolean isSeekable();

    boolean isColorized();

    int getColor();
}
