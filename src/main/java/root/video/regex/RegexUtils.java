/*
 * Declares RegexUtils, a public class with no fields or methods.
 */
package root.video.regex;

public class RegexUtils {
}
