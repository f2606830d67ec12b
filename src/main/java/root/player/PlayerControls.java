package root.player;

import root.media.Initializer;
import root.media.PlaybackItem;

/**
 * The player calls of a service that also gives the player it builds its context and tag.
 */
public interface PlayerControls extends PlaybackItem, Initializer {
}
