/*
 * Represents a failed lookup as a PlaybackSource that holds only an error message, is never live
 * or playable, and returns a null URL.
 */
package root.video.model;

import kotlin.jvm.internal.Intrinsics;

public final class SplErrorModel implements PlaybackSource {

  public final String message;

  public SplErrorModel(String msg) {
    message = msg;
  }

  @Override public boolean isLive() { return false; }
  @Override public boolean isPlayable() { return false; }
  @Override public String getUrl() { return null; }

  /**
   * Two errors are equal when their messages are equal or both null, and hashCode agrees by
   * returning 0 for a null message.
   */
  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof SplErrorModel)) return false;

    SplErrorModel splErrorModel = (SplErrorModel)o;

    return Intrinsics.areEqual(message, splErrorModel.message);
  }

  @Override public int hashCode() {
    return message != null ? message.hashCode() : 0;
  }

  @Override public String toString() {
    return "SplErrorModel(msg=" + message + ')';
  }
}
