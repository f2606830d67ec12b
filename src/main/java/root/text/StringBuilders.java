package root.text;

/**
 * The two halves of a toString that lists fields: start opens the builder, finish appends the
 * last value and the closing text.
 */
public final class StringBuilders {
    public static StringBuilder start(String text) {
        return new StringBuilder(text);
    }

    public static String finish(StringBuilder builder, Object value, String tail) {
        return builder.append(value).append(tail).toString();
    }
}
