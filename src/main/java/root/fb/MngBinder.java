package root.fb;

import android.content.Context;
import android.os.Binder;

import java.lang.ref.WeakReference;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import root.parse.ContentItem;

/**
 * Binder handed to bound clients. It holds the management only weakly, so an open binding does not
 * keep that object reachable.
 */
public final class MngBinder extends Binder implements PlayerManagement {
    /**
     * Once the referent is collected, every getter returns null, including those typed as
     * Observable. Callers must null-check every result.
     */
    public final WeakReference<PlayerManagement> managementRef;

    public MngBinder(PlayerManagement management) {
        // Rejects null up front, because a null referent would look the same as one that has
        // already been collected.
        Intrinsics.checkNotNullParameter(management, "management");
        this.managementRef = new WeakReference<>(management);
    }

    @Override
    public PlayerManagement.Source<List<ContentItem.Podcast>, Pair<String, String>> getHistory() {
        // The reference is read again on each call. Storing get()'s result in a field would turn
        // the weak hold into a strong one.
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            return playerManagement.getHistory();
        }
        return null;
    }

    @Override
    public PlayerManagement.Player getPlayer() {
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            return playerManagement.getPlayer();
        }
        return null;
    }

    @Override
    public PlayerManagement.Scheduler getQueue() {
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            return playerManagement.getQueue();
        }
        return null;
    }

    @Override
    public PlayerManagement.Query<ContentItem.RadioLink> getTracks() {
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            return playerManagement.getTracks();
        }
        return null;
    }

    @Override
    public PlayerManagement.Factory<Context, PlayerManagement.Availability> getContextFactory() {
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            return playerManagement.getContextFactory();
        }
        return null;
    }

    @Override
    public PlayerManagement.Source<List<ContentItem.Episode>, Pair<String, String>> getFavorites() {
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            return playerManagement.getFavorites();
        }
        return null;
    }

    @Override
    public PlayerManagement.Observable<Boolean> isLoading() {
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            return playerManagement.isLoading();
        }
        return null;
    }

    @Override
    public PlayerManagement.Query<List<ContentItem.Song>> getPlaylists() {
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            return playerManagement.getPlaylists();
        }
        return null;
    }

    @Override
    public PlayerManagement.Query<ContentItem.OnAir> getArtists() {
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            return playerManagement.getArtists();
        }
        return null;
    }

    @Override
    public PlayerManagement.DatabaseHost getDatabaseHandler() {
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            return playerManagement.getDatabaseHandler();
        }
        return null;
    }

    @Override
    public PlayerManagement.Observable<Boolean> isConnected() {
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            return playerManagement.isConnected();
        }
        return null;
    }

    @Override
    public PlayerManagement.Observable<Pair<String, String>> getCurrentMedia() {
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            return playerManagement.getCurrentMedia();
        }
        return null;
    }

    @Override
    public PlayerManagement.Factory<Context, PlayerManagement.Sizes> getLayoutFactory() {
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            return playerManagement.getLayoutFactory();
        }
        return null;
    }

    @Override
    public PlayerManagement.Query<ContentItem.RadioTagId> getAlbums() {
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            return playerManagement.getAlbums();
        }
        return null;
    }

    @Override
    public String toString() {
        // get() is read at call time, so the text shows the management as it is now, whether or
        // not it has been collected.
        return new StringBuilder("MngBinder(management=").append(this.managementRef.get()).append(')').toString();
    }
}
