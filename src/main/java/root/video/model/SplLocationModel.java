/*
 * Wraps one link as a PlaybackSource that reports itself live and playable and returns the link
 * unchanged as its URL.
 */
package root.video.model;

import kotlin.jvm.internal.Intrinsics;

public final class SplLocationModel implements PlaybackSource {

  public final String link;
  /**
   * Both flags are constant true, so only link takes part in equals, hashCode and toString; a null
   * link is accepted and hashes to 0.
   */
  public final boolean playable = true;
  public final boolean live = true;

  public SplLocationModel(String link) {
    this.link = link;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof SplLocationModel)) return false;

    SplLocationModel that = (SplLocationModel)o;

    return Intrinsics.areEqual(link, that.link);
  }

  @Override public int hashCode() {
    return link != null ? link.hashCode() : 0;
  }

  @Override public String toString() {
    return "SplLocationModel(link=" + link + ')';
  }

  @Override public boolean isLive() { return live; }
  @Override public boolean isPlayable() { return playable; }
  @Override public String getUrl() { return link; }
}
