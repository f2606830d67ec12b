package root.media;

import android.app.Notification;

/**
 * Hears of the playback notification, which a hosting service puts in the foreground.
 */
public interface NotificationListener extends UpdateListener {
    void onNotificationCancelled(int notificationId, boolean dismissedByUser);

    void onNotificationPosted(int notificationId, Notification notification);
}
