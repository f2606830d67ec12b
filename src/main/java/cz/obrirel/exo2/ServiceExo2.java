/*
 * Runs playback as a bound service that forwards each PlayerControls call to a PlaybackItem, which
 * is created lazily through getPlayer. The player is built in onCreate and gets this service as a
 * listener, so its settled-state callbacks reach onSettledStateChanged. Binding reads the session
 * tag from the intent and returns a PlayerBinder around the service. The player drives foreground
 * state through startForegroundNotification and stopForegroundNotification. release drops the
 * player so that a later getPlayer builds a new one.
 */
package cz.obrirel.exo2;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import kotlin.jvm.functions.Function0;
import root.media.Media;
import root.media.Meta;
import root.media.PlaybackItem;
import root.player.ContextProvider;
import root.player.ForegroundController;
import root.player.PlayerBinder;
import root.player.PlayerControls;
import root.player.SessionTagProvider;
import root.media.PlayerController;
import root.media.UpdateListener;
import root.media.VideoFormat;

public final class ServiceExo2 extends Service implements PlayerControls, SessionTagProvider, ForegroundController, ContextProvider {

  public static final String CLASS_NAME = ServiceExo2.class.getName();

  /**
   * Falls back to the class name and is overwritten on every bind.
   */
  public String mediaSessionTag = CLASS_NAME;

  public PlaybackItem player;

  // Creates the player on first use.
  public final Function0<PlaybackItem> playerInitializer = new Function0<PlaybackItem>() {
    // The new player is stored in the field as well as returned, so later getPlayer calls reuse
    // it.
    @Override public PlaybackItem invoke() {
      ServiceExo2 service = ServiceExo2.this;
      service.player = new PlayerController(service);
      return service.player;
    }
  };

  @Override
  public void onCreate() {
    super.onCreate();
    // Calling getPlayer here creates the player as the service starts and registers the service
    // for its updates.
    getPlayer().addListener(this);
  }

  @Override
  public void load(String link, Meta... metadata) {
    getPlayer().load(link, metadata);
  }

  @Override
  public void pause() {
    getPlayer().pause();
  }

  @Override
  public void stop() {
    getPlayer().stop();
  }

  @Override
  public void play() {
    getPlayer().play();
  }

  /**
   * Frees the player and its session; the next call builds a new one.
   */
  @Override
  public void release() {
    // The field is cleared before the player is released, so any later getPlayer builds a fresh
    // player instead of returning the freed one.
    PlaybackItem player = this.player;
    this.player = null;
    if (player != null) {
      player.release();
    }
  }

  @Override
  public void onDestroy() {
    // The player is freed before the service itself is torn down.
    release();
    super.onDestroy();
  }

  @Override
  public boolean isLive() {
    return getPlayer().isLive();
  }

  @Override
  public long getPosition() {
    return getPlayer().getPosition();
  }

  @Override
  public long getDuration() {
    return getPlayer().getDuration();
  }

  @Override
  public void seekTo(long position) {
    getPlayer().seekTo(position);
  }

  @Override
  public VideoFormat getVideoFormat() {
    return getPlayer().getVideoFormat();
  }

  @Override
  public IBinder onBind(Intent intent) {
    String it = intent.getStringExtra("MEDIA_SESSION_TAG");
    // A missing extra restores the class name rather than keeping the tag from an earlier bind.
    this.mediaSessionTag = it == null ? CLASS_NAME : it;
    return new PlayerBinder(this);
  }

  @Override
  public void setMedia(Media media) {
    getPlayer().setMedia(media);
  }

  @Override
  public String getSessionTag() {
    return mediaSessionTag;
  }

  @Override
  public void addListener(UpdateListener listener) {
    getPlayer().addListener(listener);
  }

  @Override
  public Context getContext() {
    return this;
  }

  @Override
  public void stopForegroundNotification(int notificationId, boolean removeNotification) {
    // notificationId is not used; passing true to stopForeground also removes the notification.
    stopForeground(removeNotification);
  }

  @Override
  public void startForegroundNotification(int notificationId, Notification notification) {
    startForeground(notificationId, notification);
  }

  @Override
  public void onSettledStateChanged(int state) {
    // Only player state 1 leaves the foreground and removes the notification. Every other value
    // does nothing.
    switch (state) {
      case 1:
        stopForeground(true);
        break;
      default:
        break;
    }
  }

  /**
   * Every forwarding method goes through here: it returns the stored player, or builds one with
   * playerInitializer when the field is null.
   */
  public final PlaybackItem getPlayer() {
    PlaybackItem player = this.player;
    return player == null ? playerInitializer.invoke() : player;
  }

}
