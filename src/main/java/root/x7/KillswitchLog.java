package root.x7;

import android.util.Log;

import root.killswitch.KillswitchEvent;
import root.model.KillswitchAction;

/**
 * The kill-switch dialog's reports: each action that the user takes, and the event that it ends
 * in, go to the log under the tag "Killswitch".
 */
public final class KillswitchLog {
    private static final String TAG = "Killswitch";

    public static void logAction(KillswitchAction action) {
        Log.i(TAG, "action " + action.name + ": " + action.title);
    }

    public static void logEvent(KillswitchEvent event) {
        Log.i(TAG, "event " + event.name());
    }
}
