/*
 * A ControlsMeta whose default methods answer each PlaybackControls action and seek question from
 * its own has- and is-methods. An implementation supplies those five flags, but isColorized and
 * getColor still need their own code.
 */
package root.media;

public interface NotificationConfigData extends ControlsMeta {
    boolean hasStop();

    boolean hasPlayPause();

    boolean hasNavigation();

    boolean hasCompactNavigation();

    boolean isSeekAllowed();

    @Override
    default boolean useStopAction() {
        return hasStop();
    }

    @Override
    default boolean usePlayPauseActions() {
        return hasPlayPause();
    }

    @Override
    default boolean useNavigationActions() {
        return hasNavigation();
    }

    @Override
    default boolean useNavigationActionsInCompactView() {
        return hasCompactNavigation();
    }

    @Override
    default boolean isSeekable() {
        return isSeekAllowed();
    }
}
