/*
 * Logger singleton created on first request, whose instances all point to the one shared
 * InstanceHolder. The debug, verbose, info and warning methods return at once unless enabled is
 * true. Trace, error and fatal have empty bodies.
 */
package root.logging;

import java.util.Locale;

public class Logger {
  /**
   * volatile lets the double-checked locking in getInstance publish a fully built Logger to other
   * threads.
   */
  public static volatile Logger instance;

  public final InstanceHolder holder;
  /**
   * False by default, so the logging calls return before formatting anything.
   */
  public boolean enabled = false;

  public static Logger getInstance() {
    if (instance == null) {
      synchronized (Logger.class) {
        // This second check inside the lock stops two threads that both saw null from creating two
        // loggers.
        if (instance == null) {
          instance = new Logger();
        }
      }
    }
    return instance;
  }

  public Logger() {
    InstanceHolder sharedHolder;
    // Locking on the class means the shared holder is created only once, even when several Loggers
    // are built at the same time.
    synchronized (InstanceHolder.class) {
      if (InstanceHolder.instance == null) {
        InstanceHolder.instance = new InstanceHolder();
      }
      sharedHolder = InstanceHolder.instance;
    }
    holder = sharedHolder;
  }

  public void logTrace(String message) {
    // nothing is written out
  }

  public void logDebug(String message, Object... supplements) {
    if (!enabled) {
      return;
    }

    // the formatted text is not written out
    String.format(Locale.ENGLISH,
        message, supplements);
  }

  public void logVerbose(String message, Object... supplements) {
    if (!enabled) {
      return;
    }

    String.format(Locale.ENGLISH,
        message, supplements);
  }

  public void logInfo(String message, Object... supplements) {
    if (!enabled) {
      return;
    }

    String.format(Locale.ENGLISH,
        message, supplements);
  }

  public void logWarning(String message, Object... supplements) {
    if (!enabled) {
      return;
    }

    String.format(Locale.ENGLISH,
        message, supplements);
  }

  public void logError(String message) {
    // nothing is written out
  }

  public void logFatal(String message) {
    // nothing is written out
  }
}
