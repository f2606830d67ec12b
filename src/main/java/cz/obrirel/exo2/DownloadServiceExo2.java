package cz.obrirel.exo2;

import root.d6.v;
import root.h5.y;
import root.player.StringRes;

public final class DownloadServiceExo2 extends y {

  public DownloadServiceExo2() {
    super(-1);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // This one string resource id is used for the channel name and is also passed twice more to
    // v.a.
    int channelId = StringRes.exo_download_notification_channel_name;
    String channelName = getString(channelId);
    v.a(this, channelName, channelId, channelId, 1);
  }

}
