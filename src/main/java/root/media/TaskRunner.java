/*
 * Submits a LinkLoadTask for an artwork's link to a static cached thread pool and records the task
 * against its link, so a link still recorded is not submitted again. Both static fields are set
 * once at class load.
 */
package root.media;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class TaskRunner {
    public static final ExecutorService executor;
    /**
     * Keys are weak, so an entry drops out once its task is not strongly reachable elsewhere.
     */
    public static final Map<Runnable, String> submittedTasks = new WeakHashMap();

    static {
        ExecutorService newCachedThreadPool = Executors.newCachedThreadPool();
        Intrinsics.checkNotNullExpressionValue(newCachedThreadPool, "Executors.newCachedThreadPool()");
        executor = newCachedThreadPool;
    }

    // Starts a task for the item's link unless a task for the same link is still tracked.
    public static void submitOnce(Artwork artwork, Function2 onSuccess) {
        submitOnce(artwork, onSuccess, null, 4);
    }

    public static void submitOnce(Artwork artwork, Function2 onSuccess, Function2 onFailure, int mask) {
        Intrinsics.checkNotNullParameter(onSuccess, "success");
        String link = artwork != null ? artwork.getLink() : null;
        // A null artwork or link submits nothing; containsValue scans every recorded entry.
        if (link != null && !submittedTasks.containsValue(link)) {
            LinkLoadTask task = new LinkLoadTask(link, onSuccess, artwork, onFailure);
            executor.submit(task);
            submittedTasks.put(task, link);
        }
    }
}
