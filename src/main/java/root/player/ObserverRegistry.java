/*
 * Passes download state changes from the ExoPlayer download manager on to DownloadObserver
 * objects. observers is a synchronized WeakHashMap used as a set: only its keys are read, and an
 * observer no longer referenced elsewhere can drop out without being removed. DownloadListener
 * maps each Download state to the codes 1 to 4, and notify copies the keys before calling out.
 */
package root.player;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The download observers, held weakly, that the download manager's listener calls.
 */
public final class ObserverRegistry {
    public static final Map<DownloadObserver, Object> observers = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * The download manager's listener: tells every observer the state of a download under its
     * request id, as 2 queued, 3 downloading (with its percent), 4 downloaded, 1 none.
     */
    public static final class DownloadListener implements DownloadManager.Listener {
        @Override
        public void onDownloadChanged(DownloadManager manager, Download download, Exception finalException) {
            switch (download.state) {
                case Download.STATE_QUEUED:
                // A restarting download is reported as queued, with progress 0.
                case Download.STATE_RESTARTING:
                    notify(download.request.id, 2, 0);
                    break;
                case Download.STATE_DOWNLOADING:
                    // Math.max turns a negative percent, which is given when progress is unknown,
                    // into 0.
                    notify(download.request.id, 3, Math.max(0, download.getPercentDownloaded()));
                    break;
                case Download.STATE_COMPLETED:
                    notify(download.request.id, 4, 100);
                    break;
                // Stopped, failed, removing and any other state are reported as 1.
                default:
                    notify(download.request.id, 1, 0);
            }
        }

        @Override
        public void onDownloadRemoved(DownloadManager manager, Download download) {
            notify(download.request.id, 1, 0);
        }

        public static void notify(String id, int state, float progress) {
            ArrayList<DownloadObserver> list;
            synchronized (observers) {
                // Iterating a synchronized map's key set requires holding its lock; copying under
                // the lock lets the observers run outside it, so an observer can be added or
                // dropped during a callback.
                list = new ArrayList<>(observers.keySet());
            }
            for (DownloadObserver observer : list) {
                observer.updateDownloadState(id, state, progress);
            }
        }
    }
}
