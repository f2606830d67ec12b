/*
 * Defines what a playback source reports, namely live and playable flags and a URL, plus nested
 * quality, MP4 and sprite types.
 */
package root.video.model;

public interface PlaybackSource {

  public interface SpriteInfo {
  }

  public interface Quality extends Comparable<Quality> {
    public int getBandwidth();
  }

  public interface Mp4Option extends Comparable<Mp4Option> {
    public Quality getQuality();
  }

  public boolean isLive();
  public boolean isPlayable();
  public String getUrl();
}
