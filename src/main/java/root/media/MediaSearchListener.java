/*
 * An UpdateListener that receives each loaded Media together with its source string.
 */
package root.media;

public interface MediaSearchListener extends UpdateListener {
    void onMediaLoaded(String source, Media media);
}
