/*
 * Wraps a java.util.regex Pattern compiled once in the constructor, so an invalid regex throws
 * PatternSyntaxException there rather than at match time; toString returns the source regex.
 */
package root.video.regex;

import java.io.Serializable;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

public final class RegexPattern implements Serializable {

  public final Pattern pattern;

  public RegexPattern(String regex) {
    Intrinsics.checkNotNullParameter(regex, "pattern");
    Pattern nativePattern = Pattern.compile(regex);
    Intrinsics.checkNotNullExpressionValue(nativePattern, "Pattern.compile(pattern)");
    Intrinsics.checkNotNullParameter(nativePattern, "nativePattern");
    pattern = nativePattern;
  }

  /**
   * The whole input must match, not just a substring: the regex \d+ matches 123 but not a123.
   */
  public final boolean matches(CharSequence input) {
    Intrinsics.checkNotNullParameter(input, "input");
    return pattern.matcher(input).matches();
  }

  @Override public String toString() {
    String pattern = this.pattern.toString();
    Intrinsics.checkNotNullExpressionValue(pattern, "nativePattern.toString()");
    return pattern;
  }
}
