package root.feedback;

/**
 * What the feedback form sends as its console log: the feedback logger's lines.
 */
public final class Environment {

    public static String describe() {
        return FeedbackLogger.getConsoleLog();
    }
}
