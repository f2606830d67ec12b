/*
 * An UpdateListener that receives the video and audio track formats, one callback each.
 */
package root.media;

public interface MetadataListener extends UpdateListener {
    void onVideoFormat(VideoTrackData format);

    void onAudioFormat(AudioTrackData format);
}
