package cz.obrirel.exo2;

import android.app.Notification;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.Scheduler;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.util.NotificationUtil;

import java.util.List;

import cz.obrirel.radio.R;
import root.media.PlaybackHelper;

public final class DownloadServiceExo2 extends DownloadService {

  public DownloadServiceExo2() {
    super(-1);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // This one string resource id is used for the channel name and is also passed twice more to
    // createNotificationChannel.
    int channelId = R.string.exo_download_notification_channel_name;
    String channelName = getString(channelId);
    NotificationUtil.createNotificationChannel(this, channelName, channelId, channelId, 1);
  }

  /**
   * Downloads go into the player's one cache and its download index.
   */
  @Override
  protected DownloadManager getDownloadManager() {
    return new DownloadManager(this, PlaybackHelper.getDatabaseProvider(this), PlaybackHelper.getSimpleCache(this),
        PlaybackHelper.getHttpDataSourceFactory(this), PlaybackHelper.executor);
  }

  @Override
  protected Scheduler getScheduler() {
    return null;
  }

  @Override
  protected Notification getForegroundNotification(List<Download> downloads, int notMetRequirements) {
    return new DownloadNotificationHelper(this, getString(R.string.exo_download_notification_channel_name))
        .buildProgressNotification(this, android.R.drawable.stat_sys_download, null, null, downloads, notMetRequirements);
  }

}
