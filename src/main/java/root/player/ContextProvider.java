/*
 * Supplies a Context to whoever holds this interface.
 */
package root.player;

import android.content.Context;

public interface ContextProvider {
    Context getContext();
}
