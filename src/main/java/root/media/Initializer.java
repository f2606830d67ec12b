package root.media;

import root.player.ContextProvider;
import root.player.SessionTagProvider;

/**
 * What a PlayerController is built from.
 */
public interface Initializer extends ContextProvider, SessionTagProvider {
}
