package root.player;

import android.app.Notification;

import root.media.NotificationListener;
import root.media.StateListener;

/**
 * A service that puts the playback notification in the foreground. The player's notification and
 * state reports reach it under these names.
 */
public interface ForegroundController extends NotificationListener, StateListener {
    void setForegroundState(int notificationId, boolean isForeground);

    void startForegroundNotification(int notificationId, Notification notification);

    void onNotificationStateChanged(int streamType);

    @Override
    default void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
        setForegroundState(notificationId, dismissedByUser);
    }

    @Override
    default void onNotificationPosted(int notificationId, Notification notification) {
        startForegroundNotification(notificationId, notification);
    }

    @Override
    default void onStateChanged(int state) {
        onNotificationStateChanged(state);
    }
}
