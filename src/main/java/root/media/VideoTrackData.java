package root.media;

public interface VideoTrackData extends TrackData {
    int getHeight();
}
