/*
 * Holds one impression of a view, with an optional URL, under a fresh random UUID. The shared
 * static current field holds the latest impression, and the Companion instance named lock guards
 * replacing it.
 */
package root.stats2;

import java.util.UUID;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Impression {
  public static final Companion lock = new Companion(null);
  public static Impression current = null;

  public final String uuid;
  public final String url;
  public final String view;

  public Impression(String view, String url) {
    Intrinsics.checkNotNullParameter(view, "view");
    this.view = view;
    this.url = url;
    String uuid2 = UUID.randomUUID().toString();
    Intrinsics.checkNotNullExpressionValue(uuid2, "UUID.randomUUID().toString()");
    this.uuid = uuid2;
  }

  public static final class Companion {

    public Companion(DefaultConstructorMarker defaultMarker) {
    }

  }
}
