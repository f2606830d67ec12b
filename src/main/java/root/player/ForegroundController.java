package root.player;

import android.app.Notification;

import root.media.NotificationListener;
import root.media.StateListener;

/**
 * A service that puts the playback notification in the foreground. The player's notification and
 * state reports reach it under these names.
 */
public interface ForegroundController extends NotificationListener, StateListener {
    void stopForegroundNotification(int notificationId, boolean dismissedByUser);

    void startForegroundNotification(int notificationId, Notification notification);

    void onSettledStateChanged(int state);

    @Override
    default void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
        stopForegroundNotification(notificationId, dismissedByUser);
    }

    @Override
    default void onNotificationPosted(int notificationId, Notification notification) {
        startForegroundNotification(notificationId, notification);
    }

    @Override
    default void onStateChanged(int state) {
        onSettledStateChanged(state);
    }
}
