package cz.obrirel.exo2;

import android.app.Notification;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.Scheduler;
import com.google.android.exoplayer2.util.NotificationUtil;

import java.util.List;

import cz.obrirel.radio.R;
import root.media.PlaybackHelper;
import root.player.ObserverRegistry;

public final class DownloadServiceExo2 extends DownloadService {

  public DownloadServiceExo2() {
    super(-1);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // This one string resource id is used for the channel id and is also passed twice more to
    // createNotificationChannel.
    int nameResId = R.string.exo_download_notification_channel_name;
    String channelId = getString(nameResId);
    NotificationUtil.createNotificationChannel(this, channelId, nameResId, nameResId, NotificationUtil.IMPORTANCE_MIN);
  }

  /**
   * Downloads go into the player's one cache and its download index; their states go to the
   * registry's observers.
   */
  @Override
  protected DownloadManager getDownloadManager() {
    DownloadManager manager = new DownloadManager(this, PlaybackHelper.getDatabaseProvider(this),
        PlaybackHelper.getSimpleCache(this), PlaybackHelper.getHttpDataSourceFactory(this), PlaybackHelper.executor);
    manager.addListener(new ObserverRegistry.DownloadListener());
    return manager;
  }

  @Override
  protected Scheduler getScheduler() {
    return null;
  }

  /**
   * The downloads' progress on the channel made in onCreate (built here, as exoplayer-ui's helper
   * needs a newer androidx.core than the app's), updated while they run.
   */
  @Override
  protected Notification getForegroundNotification(List<Download> downloads, int notMetRequirements) {
    int percent = 0;
    for (Download download : downloads) {
      percent = Math.max(percent, (int) download.getPercentDownloaded());
      // The manager tells state changes only; the progress reaches the observers with each update.
      if (download.state == Download.STATE_DOWNLOADING) {
        ObserverRegistry.DownloadListener.notify(download.request.id, 3, Math.max(0, download.getPercentDownloaded()));
      }
    }
    return new NotificationCompat.Builder(this, getString(R.string.exo_download_notification_channel_name))
        .setSmallIcon(android.R.drawable.stat_sys_download).setOngoing(true).setProgress(100, percent, false).build();
  }

}
