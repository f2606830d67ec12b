package root.media;

public interface AudioTrackData extends TrackData {
}
