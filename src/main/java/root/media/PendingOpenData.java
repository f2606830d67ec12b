package root.media;

import android.app.PendingIntent;

public interface PendingOpenData extends Meta {
    PendingIntent getPendingIntent();
}
