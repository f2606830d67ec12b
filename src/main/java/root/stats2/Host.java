/*
 * Describes where stats requests are sent. DefaultHost is the only variant shown here, and it
 * carries a fixed URL.
 */
package root.stats2;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class Host {

  public static final class DefaultHost extends Host {
    public final String url;

    public DefaultHost() {
      super(null);
      this.url = "https://stats.example/app/hit";
    }
  }


  public Host(DefaultConstructorMarker defaultMarker) {
  }
}
