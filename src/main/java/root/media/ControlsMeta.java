/*
 * The PlaybackControls meta that Media.findControlsMeta returns and Media.controls exposes.
 */
package root.media;

public interface ControlsMeta extends PlaybackControls {
}
