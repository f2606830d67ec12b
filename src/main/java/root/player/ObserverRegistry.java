package root.player;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The download observers, held weakly, that the download manager's listener calls.
 */
public final class ObserverRegistry {
    public static final Map<DownloadObserver, Object> observers = Collections.synchronizedMap(new WeakHashMap<>());
}
