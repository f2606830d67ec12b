package root.stats2;

import kotlin.jvm.internal.Intrinsics;

public final class Config {
  public final String appName;
  public final Host host;
  public final int connectTimeout;
  public final int writeTimeout;
  public final int retryCount;
  public final boolean compressed;
  public final String userAgent;
  public final boolean trackConnectionChanges;
  public final boolean batchEnabled;
  public final String proxy;
  public final boolean debug;

  /**
   * Each set bit in mask replaces the matching argument with a default: 2 host, 4 connect timeout,
   * 8 write timeout, 16 retry count, 32 compressed, 64 user agent, 0x80 connection tracking, 0x100
   * batching, 0x400 debug.
   */
  public Config(String appName, Host host, int connectTimeout, int writeTimeout, int retryCount,
      boolean compressed, String userAgent, boolean trackConnectionChanges, boolean batchEnabled,
      String proxy, boolean debug, int mask) {
    if ((mask & 2) != 0) {
      host = new Host.DefaultHost();
    }
    // For example, mask 4 | 16 sets connectTimeout to 3000 and retryCount to 1 and keeps
    // writeTimeout as passed.
    connectTimeout = (mask & 4) != 0 ? 3000 : connectTimeout;
    writeTimeout = (mask & 8) != 0 ? 3000 : writeTimeout;
    retryCount = (mask & 16) != 0 ? 1 : retryCount;
    boolean compressed2 = (mask & 32) != 0 ? false : compressed;
    if ((mask & 64) != 0) {
      userAgent = "";
    }
    trackConnectionChanges = (mask & 0x80) != 0 ? false : trackConnectionChanges;
    batchEnabled = (mask & 0x100) != 0 ? false : batchEnabled;
    int proxyMask = mask & 0x200;
    debug = (mask & 0x400) != 0 ? false : debug;

    // These run after defaulting, so they see the substituted host and user agent rather than the
    // raw arguments.
    Intrinsics.checkNotNullParameter(appName, "appName");
    Intrinsics.checkNotNullParameter(host, "host");
    Intrinsics.checkNotNullParameter(userAgent, "userAgent");

    this.appName = appName;
    this.host = host;
    this.connectTimeout = connectTimeout;
    this.writeTimeout = writeTimeout;
    this.retryCount = retryCount;
    this.compressed = compressed2;
    this.userAgent = userAgent;
    this.trackConnectionChanges = trackConnectionChanges;
    this.batchEnabled = batchEnabled;
    // The proxy argument is kept unless its default bit 0x200 is set.
    this.proxy = proxyMask != 0 ? null : proxy;
    this.debug = debug;
  }

}
