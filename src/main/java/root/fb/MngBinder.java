/*
 * An Android Binder that exposes a PlayerManagement through a weak reference, so a client that
 * holds the binder does not keep the management object alive. Each getter reads the reference
 * afresh and forwards to the same getter on the referent. Once the referent has been collected,
 * every getter returns null, so callers must check each result rather than cache the binder's
 * answers as valid.
 */
package root.fb;

import android.content.Context;
import android.os.Binder;

import java.lang.ref.WeakReference;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import root.parse.ContentItem;

public final class MngBinder extends Binder implements PlayerManagement {
    /**
     * This is the only state the binder holds. It is set once in the constructor and is never
     * replaced.
     */
    public final WeakReference<PlayerManagement> managementRef;

    public MngBinder(PlayerManagement management) {
        // A null argument fails here at once through the Kotlin null check, instead of later
        // showing up as null results.
        Intrinsics.checkNotNullParameter(management, "management");
        this.managementRef = new WeakReference<>(management);
    }

    @Override
    public PlayerManagement.Source<List<ContentItem.Podcast>, Pair<String, String>> getPodcasts() {
        // Copying the referent into a local before the check means it cannot be collected between
        // the null test and the forwarded call.
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            return playerManagement.getPodcasts();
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
    public PlayerManagement.SleepTimer getSleepTimer() {
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            return playerManagement.getSleepTimer();
        }
        return null;
    }

    @Override
    public PlayerManagement.Query<ContentItem.RadioLink> getRadioLink() {
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            // A null result cannot tell a collected management apart from one whose own getter
            // returned null.
            return playerManagement.getRadioLink();
        }
        return null;
    }

    @Override
    public PlayerManagement.Factory<Context, PlayerManagement.Availability> getAvailability() {
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            return playerManagement.getAvailability();
        }
        return null;
    }

    @Override
    public PlayerManagement.Source<List<ContentItem.Episode>, Pair<String, String>> getEpisodes() {
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            return playerManagement.getEpisodes();
        }
        return null;
    }

    @Override
    public PlayerManagement.Observable<Boolean> isLoading() {
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            // Each call reaches the management's observable for that getter, so observers added
            // through it attach to the management's channel, not to the binder.
            return playerManagement.isLoading();
        }
        return null;
    }

    @Override
    public PlayerManagement.Query<List<ContentItem.Song>> getSongs() {
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            return playerManagement.getSongs();
        }
        return null;
    }

    @Override
    public PlayerManagement.Query<ContentItem.OnAir> getOnAir() {
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            return playerManagement.getOnAir();
        }
        return null;
    }

    @Override
    public PlayerManagement.DatabaseHost getDatabaseHandler() {
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            // The database host comes from the management in the same way, so download and delete
            // calls made through it go to the live management object.
            return playerManagement.getDatabaseHandler();
        }
        return null;
    }

    @Override
    public PlayerManagement.Observable<Boolean> isPodcastStripVisible() {
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            return playerManagement.isPodcastStripVisible();
        }
        return null;
    }

    @Override
    public PlayerManagement.Observable<Pair<String, String>> getSelectedPodcast() {
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            return playerManagement.getSelectedPodcast();
        }
        return null;
    }

    @Override
    public PlayerManagement.Factory<Context, PlayerManagement.VolumeRange> getVolume() {
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            // Like the other factories here, the volume channel still needs its context through
            // apply before it has data to publish.
            return playerManagement.getVolume();
        }
        return null;
    }

    @Override
    public PlayerManagement.Query<ContentItem.RadioTagId> getRadioTagId() {
        PlayerManagement playerManagement = this.managementRef.get();
        if (playerManagement != null) {
            return playerManagement.getRadioTagId();
        }
        return null;
    }

    @Override
    public String toString() {
        // Shows the current referent, so after collection the text reads
        // MngBinder(management=null).
        return new StringBuilder("MngBinder(management=").append(this.managementRef.get()).append(')').toString();
    }
}
