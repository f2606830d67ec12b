package root.media;

public interface TrackData extends Meta {
    String getLanguage();
}
