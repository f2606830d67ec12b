package root.na;

import java.lang.reflect.AccessibleObject;

import root.ka.AndroidVersion;

/**
 * INSTANCE is picked once when the class loads. Major version below 9 gets DefaultAccessHelper;
 * anything else gets ModernAccessHelper.
 */
public abstract class AccessHelper {
    /**
     * The implementation of this class.
     */
    public static final AccessHelper INSTANCE = AndroidVersion.majorVersion < 9 ? new DefaultAccessHelper() : new ModernAccessHelper();

    /**
     * Make the specific field or method accessible
     * @param object the field or method to make accessible
     */
    public abstract void makeAccessible(AccessibleObject object);
}
