package root.feedback;

import android.util.Log;

/**
 * The feedback module's logger: each line goes to logcat and into a buffer, which a report sends
 * as its console log.
 */
public final class FeedbackLogger {

    public static final StringBuilder consoleLog = new StringBuilder();

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        synchronized (consoleLog) {
            consoleLog.append(tag).append(": ").append(msg).append('\n');
        }
    }

    public static String getConsoleLog() {
        synchronized (consoleLog) {
            return consoleLog.toString();
        }
    }
}
