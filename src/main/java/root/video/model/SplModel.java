/*
 * Models a playable on-demand source read from a base URL. The constructor resolves the relative
 * HLS link against that URL once, and getUrl returns the stored result. Nested value types carry
 * HLS qualities, MP4 options, sprite layout and subtitles. Qualities and MP4 options are ordered
 * by bandwidth, so sorting either set puts the lowest bandwidth first. Constructing SplModel or
 * SubtitlesModel throws MalformedURLException when a link cannot be resolved against its base.
 */
package root.video.model;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class SplModel implements PlaybackSource {

  /**
   * Equality uses both label and bandwidth, but ordering uses bandwidth only. Two qualities with
   * equal bandwidth and different labels therefore compare as 0 while being unequal, and a sorted
   * set would keep just one of them.
   */
  public static final class QualityModel implements Quality {
    /**
     * Intrinsics.compare yields -1, 0 or 1. For bandwidths 800000 and 1200000 it returns -1, so
     * the lower bandwidth sorts first. A null other fails the parameter check.
     */
    @Override public int compareTo(Quality other) {
      Intrinsics.checkNotNullParameter(other, "other");
      return Intrinsics.compare(bandwidth, other.getBandwidth());
    }

    public final String label;
    @Override public int getBandwidth() { return bandwidth; }
    public final int bandwidth;

    public QualityModel(String label, int bandwidth) {
      Intrinsics.checkNotNullParameter(label, "label");

      this.label = label;
      this.bandwidth = bandwidth;
    }

    @Override public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof QualityModel)) return false;

      QualityModel qualityModel = (QualityModel)o;

      return Intrinsics.areEqual(label, qualityModel.label)
          && bandwidth == qualityModel.bandwidth;
    }

    @Override public int hashCode() {
      int result = label != null ? label.hashCode() : 0;
      result = 31 * result + bandwidth;
      return result;
    }

    @Override public String toString() {
      return "QualityModel(label=" + label + ", bandwidth=" + bandwidth + ')';
    }
  }

  /**
   * Only quality is checked for null. splUrl and mp4Url may be null, and the MP4 link is kept as
   * given rather than resolved against splUrl.
   */
  public static final class Mp4Model implements Mp4Option {
    /**
     * Ordering looks only at the two qualities' bandwidths and ignores both URLs, so options with
     * equal bandwidth compare as 0.
     */
    @Override public int compareTo(Mp4Option other) {
      Intrinsics.checkNotNullParameter(other, "other");
      return Intrinsics.compare(quality.getBandwidth(), other.getQuality().getBandwidth());
    }

    public final URL splUrl;
    public final String mp4Url;
    @Override public Quality getQuality() { return quality; }
    public final Quality quality;

    public Mp4Model(URL splUrl, String mp4Url, Quality quality) {
      Intrinsics.checkNotNullParameter(quality, "quality");

      this.splUrl = splUrl;
      this.mp4Url = mp4Url;
      this.quality = quality;
    }

    @Override public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof Mp4Model)) return false;

      Mp4Model mp4Model = (Mp4Model)o;

      return Intrinsics.areEqual(splUrl, mp4Model.splUrl)
          && Intrinsics.areEqual(mp4Url, mp4Model.mp4Url)
          && Intrinsics.areEqual(quality, mp4Model.quality);
    }

    @Override public int hashCode() {
      int result = splUrl != null ? splUrl.hashCode() : 0;
      result = 31 * result + (mp4Url != null ? mp4Url.hashCode() : 0);
      result = 31 * result + (quality != null ? quality.hashCode() : 0);
      return result;
    }

    @Override public String toString() {
      return "Mp4Model(splUrl=" + splUrl + ", mp4Url=" + mp4Url + ", quality=" + quality + ')';
    }
  }

  /**
   * Stores the layout numbers and image URLs exactly as passed. Only urls is checked for null, and
   * the list is kept by reference, not copied.
   */
  public static final class SpriteModel implements SpriteInfo {
    public final int columns;
    public final int rows;
    public final int frameDuration;
    public final int frameWidth;
    public final int frameHeight;
    public final List<URL> urls;

    public SpriteModel(int columns, int rows, int frameDuration, int frameWidth, int frameHeight,
        List<URL> urls) {
      Intrinsics.checkNotNullParameter(urls, "urls");

      this.columns = columns;
      this.rows = rows;
      this.frameDuration = frameDuration;
      this.frameWidth = frameWidth;
      this.frameHeight = frameHeight;
      this.urls = urls;
    }

    @Override public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof SpriteModel)) return false;

      SpriteModel that = (SpriteModel)o;

      return columns == that.columns
          && rows == that.rows
          && frameDuration == that.frameDuration
          && frameWidth == that.frameWidth
          && frameHeight == that.frameHeight
          && Intrinsics.areEqual(urls, that.urls);
    }

    @Override public int hashCode() {
      int result = columns;
      result = 31 * result + rows;
      result = 31 * result + frameDuration;
      result = 31 * result + frameWidth;
      result = 31 * result + frameHeight;
      result = 31 * result + (urls != null ? urls.hashCode() : 0);
      return result;
    }

    @Override public String toString() {
      return "SpriteModel(columns=" + columns + ", rows=" + rows + ", frameDuration="
          + frameDuration + ", frameWidth=" + frameWidth + ", frameHeight=" + frameHeight + ", urls="
          + urls + ')';
    }
  }

  public static final class SubtitlesModel {
    public final URL splUrl;
    public final String relativeLink;
    public final String language;
    public final String name;

    /**
     * splUrl and relativeLink must be non-null, while language and name may be null. With a base
     * path ending in /a/b and a link c, resolution gives /a/c; an absolute link replaces the base
     * entirely.
     */
    public SubtitlesModel(URL splUrl, String relativeLink,
        String language, String name) throws MalformedURLException {
      Intrinsics.checkNotNullParameter(splUrl, "splUrl");
      Intrinsics.checkNotNullParameter(relativeLink, "relativeLink");

      this.splUrl = splUrl;
      this.relativeLink = relativeLink;
      this.language = language;
      this.name = name;

      // Throws MalformedURLException when the link cannot be resolved against splUrl
      Intrinsics.checkNotNullExpressionValue(new URL(this.splUrl, this.relativeLink).toString(),
          "URL(this.splUrl, this.relativeLink).toString()");
    }

    @Override public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof SubtitlesModel)) return false;

      SubtitlesModel that = (SubtitlesModel)o;

      return Intrinsics.areEqual(splUrl, that.splUrl)
          && Intrinsics.areEqual(relativeLink, that.relativeLink)
          && Intrinsics.areEqual(language, that.language)
          && Intrinsics.areEqual(name, that.name);
    }

    @Override public int hashCode() {
      int result = splUrl != null ? splUrl.hashCode() : 0;
      result = 31 * result + (relativeLink != null ? relativeLink.hashCode() : 0);
      result = 31 * result + (language != null ? language.hashCode() : 0);
      result = 31 * result + (name != null ? name.hashCode() : 0);
      return result;
    }

    @Override public String toString() {
      return "SubtitlesModel(splUrl=" + splUrl + ", relativeLink=" + relativeLink + ", language="
          + language + ", name=" + name + ')';
    }
  }

  public final URL splUrl;
  public final String splHlsLink;
  public final Set<Quality> hlsQualities;
  public final Set<Mp4Option> mp4s;
  public final SpriteInfo sprite;
  public final long duration;
  /**
   * Subtitle entries are typed as Object, so nothing here requires them to be SubtitlesModel
   * instances.
   */
  public final Set<Object> subtitles;
  /**
   * Fixed at true for every instance and left out of equals and hashCode.
   */
  public final boolean playable = true;
  /**
   * Absolute URL derived once in the constructor from splUrl and splHlsLink, and returned by
   * getUrl.
   */
  public final String resolvedUrl;

  /**
   * The sets, sprite and subtitles are stored by reference without null checks or copying, so
   * later changes the caller makes to those sets show through this model.
   */
  public SplModel(URL splUrl, String splHlsLink,
      Set<? extends Quality> hlsQualities, Set<? extends Mp4Option> mp4s,
      SpriteInfo sprite, long duration, Set<Object> subtitles)
      throws MalformedURLException {
    Intrinsics.checkNotNullParameter(splUrl, "splUrl");
    Intrinsics.checkNotNullParameter(splHlsLink, "splHlsLink");

    this.splUrl = splUrl;
    this.splHlsLink = splHlsLink;
    // The cast changes only the static element type from a wildcard to Quality; the same set
    // object is kept.
    this.hlsQualities = (Set<Quality>)hlsQualities;
    this.mp4s = (Set<Mp4Option>)mp4s;
    this.sprite = sprite;
    this.duration = duration;
    this.subtitles = subtitles;

    // URL(context, spec) resolves a relative HLS link against splUrl. For example, base path
    // /v/x.spl with link master.m3u8 gives /v/master.m3u8. An unparsable spec throws
    // MalformedURLException, and no SplModel is created.
    String urlString = new URL(this.splUrl, this.splHlsLink).toString();
    Intrinsics.checkNotNullExpressionValue(urlString, "URL(this.splUrl, this.splHlsLink).toString()");
    this.resolvedUrl = urlString;
  }

  /**
   * Compares only the seven constructor inputs. resolvedUrl follows from splUrl and splHlsLink,
   * and playable never varies, so leaving them out keeps equals consistent.
   */
  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof SplModel)) return false;

    SplModel splModel = (SplModel)o;

    return Intrinsics.areEqual(splUrl, splModel.splUrl)
        && Intrinsics.areEqual(splHlsLink, splModel.splHlsLink)
        && Intrinsics.areEqual(hlsQualities, splModel.hlsQualities)
        && Intrinsics.areEqual(mp4s, splModel.mp4s)
        && Intrinsics.areEqual(sprite, splModel.sprite)
        && duration == splModel.duration
        && Intrinsics.areEqual(subtitles, splModel.subtitles);
  }

  @Override public int hashCode() {
    int result = splUrl != null ? splUrl.hashCode() : 0;
    result = 31 * result + (splHlsLink != null ? splHlsLink.hashCode() : 0);
    result = 31 * result + (hlsQualities != null ? hlsQualities.hashCode() : 0);
    result = 31 * result + (mp4s != null ? mp4s.hashCode() : 0);
    result = 31 * result + (sprite != null ? sprite.hashCode() : 0);
    result = 31 * result + (Long.hashCode(duration));
    result = 31 * result + (subtitles != null ? subtitles.hashCode() : 0);
    return result;
  }

  @Override public String toString() {
    return "Spl4Model(splUrl=" + splUrl + ", splHlsLink=" + splHlsLink + ", hlsQualities="
        + hlsQualities + ", mp4s=" + mp4s + ", sprite=" + sprite + ", duration=" + duration
        + ", subtitles=" + subtitles + ')';
  }

  /**
   * Never live, unlike SplLocationModel, whose flag is fixed at true.
   */
  @Override public boolean isLive() { return false; }
  @Override public boolean isPlayable() { return playable; }
  @Override public String getUrl() { return resolvedUrl; }
}
