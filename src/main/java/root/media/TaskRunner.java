package root.media;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskRunner {
    public static final ExecutorService executor;
    /**
     * Keys are held weakly, so an entry disappears once its task is no longer referenced, and the
     * same link can then be submitted again.
     */
    public static final Map<Runnable, String> submittedTasks = new WeakHashMap();

    static {
        ExecutorService newCachedThreadPool = Executors.newCachedThreadPool();
        root.cc.j.d(newCachedThreadPool, "Executors.newCachedThreadPool()");
        executor = newCachedThreadPool;
    }

    // Starts a task for the item's link unless a task for the same link is still tracked.
    public static void submitOnce(ArtworkData playbackUrl, root.bc.p onSuccess, root.bc.p onFailure, int defaults) {
        int failureDefault = defaults & 4;
        root.cc.j.e(onSuccess, "success");
        String link = playbackUrl != null ? playbackUrl.getLink() : null;
        // A null item or link starts nothing. The duplicate check scans every tracked link.
        if (link != null && !submittedTasks.containsValue(link)) {
            LinkLoadTask task = new LinkLoadTask(link, onSuccess, playbackUrl, null);
            executor.submit(task);
            submittedTasks.put(task, link);
        }
    }
}
