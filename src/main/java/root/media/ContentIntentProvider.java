/*
 * A Meta that supplies a PendingIntent; Media.contentIntentProvider exposes one.
 */
package root.media;

import android.app.PendingIntent;

public interface ContentIntentProvider extends Meta {
    PendingIntent getPendingIntent();
}
