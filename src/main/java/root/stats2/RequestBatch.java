/*
 * Groups queued entries, keyed by Long, under one header string in insertion order, with a running
 * byte count and a sid.
 */
package root.stats2;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class RequestBatch {
  public final String header;
  public final LinkedHashMap<Long, String> entries;
  public int byteCount;
  public String sid;

  public RequestBatch(String header) {
    Intrinsics.checkNotNullParameter(header, "header");
    this.header = header;
    this.entries = new LinkedHashMap<>();
  }
}
