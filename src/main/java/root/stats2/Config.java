package root.stats2;

import kotlin.jvm.internal.Intrinsics;

public final class Config {
  public final String appName;
  public final Host host;
  public final int connectTimeout;
  public final int readTimeout;
  public final int retryCount;
  public final boolean keepAlive;
  public final String userAgent;
  public final boolean trackConnectionChanges;
  public final boolean batchEnabled;
  public final String abGroup;
  public final boolean debug;

  /**
   * Each set bit in mask replaces the matching argument with a default: 2 host, 4 connect timeout,
   * 8 read timeout, 16 retry count, 32 keep-alive, 64 user agent, 0x80 connection tracking, 0x100
   * batching, 0x400 debug.
   */
  public Config(String appName, Host host, int connectTimeout, int readTimeout, int retryCount,
      boolean keepAlive, String userAgent, boolean trackConnectionChanges, boolean batchEnabled,
      String abGroup, boolean debug, int mask) {
    if ((mask & 2) != 0) {
      host = new Host.DefaultHost();
    }
    // For example, mask 4 | 16 sets connectTimeout to 3000 and retryCount to 1 and keeps
    // readTimeout as passed.
    connectTimeout = (mask & 4) != 0 ? 3000 : connectTimeout;
    readTimeout = (mask & 8) != 0 ? 3000 : readTimeout;
    retryCount = (mask & 16) != 0 ? 1 : retryCount;
    keepAlive = (mask & 32) != 0 ? false : keepAlive;
    if ((mask & 64) != 0) {
      userAgent = "";
    }
    trackConnectionChanges = (mask & 0x80) != 0 ? false : trackConnectionChanges;
    batchEnabled = (mask & 0x100) != 0 ? false : batchEnabled;
    int abGroupMask = mask & 0x200;
    debug = (mask & 0x400) != 0 ? false : debug;

    // These run after defaulting, so they see the substituted host and user agent rather than the
    // raw arguments.
    Intrinsics.checkNotNullParameter(appName, "appName");
    Intrinsics.checkNotNullParameter(host, "host");
    Intrinsics.checkNotNullParameter(userAgent, "userAgent");

    this.appName = appName;
    this.host = host;
    this.connectTimeout = connectTimeout;
    this.readTimeout = readTimeout;
    this.retryCount = retryCount;
    this.keepAlive = keepAlive;
    this.userAgent = userAgent;
    this.trackConnectionChanges = trackConnectionChanges;
    this.batchEnabled = batchEnabled;
    // The abGroup argument is kept unless its default bit 0x200 is set.
    this.abGroup = abGroupMask != 0 ? null : abGroup;
    this.debug = debug;
  }

}
