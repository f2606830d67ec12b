package root.media;

public interface NotificationConfigData extends Meta {
    boolean hasStop();

    boolean hasPlayPause();

    boolean hasNavigation();

    boolean hasCompactNavigation();

    boolean isSeekAllowed();

    boolean isColorized();

    int getColor();
}
