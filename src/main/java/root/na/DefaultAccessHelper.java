/*
 * Makes reflective fields and methods accessible by calling setAccessible(true) directly.
 */
package root.na;

import java.lang.reflect.AccessibleObject;

public final class DefaultAccessHelper extends AccessHelper {
    @Override
    public void makeAccessible(AccessibleObject object) {
        object.setAccessible(true);
    }
}
