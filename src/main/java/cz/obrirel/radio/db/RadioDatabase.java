/*
 * Declares the Room database for podcasts and their episodes: an abstract database that hands out
 * a RadioDao, the DAO's operations, and two immutable value classes matching the Podcast and
 * Episode tables. Podcast and Episode compare, hash and print all their fields. Two separately
 * read rows are therefore equal exactly when every column matches.
 */
package cz.obrirel.radio.db;

import java.util.List;

import androidx.room.RoomDatabase;
import root.parse.ContentItem;

public abstract class RadioDatabase extends RoomDatabase {

    /**
     * In RadioDatabase_Impl, every call returns one lazily created, shared instance.
     */
    public abstract RadioDao getDao();

    public interface RadioDao {

        Episode getEpisode(String episodeId);

        List<Podcast> getPodcasts();

        List<Episode> getEpisodes(String podcastId);

        void insertPodcast(Podcast podcast);

        void insertEpisode(Episode episode);

        int updateEpisodeState(int state, String episodeId);

        int deletePodcast(String podcastId);

        /**
         * Takes the parsed ContentItem.Episode type rather than the stored Episode class.
         */
        void insertEpisodeForDownload(ContentItem.Episode episode);

        int deleteEpisode(String episodeId);
    }

    /**
     * A row of the Podcast table. Both fields map to NOT NULL text columns, with id as the primary
     * key.
     */
    public static final class Podcast {
        public final String id;
        public final String name;

        public Podcast(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Podcast)) return false;
            Podcast podcast = (Podcast) o;
            // Intrinsics.areEqual compares with null awareness: two null values count as equal,
            // and a null never equals a non-null.
            return kotlin.jvm.internal.Intrinsics.areEqual(id, podcast.id) &&
                    kotlin.jvm.internal.Intrinsics.areEqual(name, podcast.name);
        }

        @Override
        public int hashCode() {
            // Uses the 31-multiplier scheme, with a null field contributing 0. Example: id "a"
            // (hash 97) and name null give 97 * 31 + 0 = 3007. Equal podcasts always get equal
            // hashes.
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Podcast(id=").append(id).append(", name=").append(name).append(")");
            return sb.toString();
        }
    }

    /**
     * A row of the Episode table keyed by id. originTagId and originTagName are the only columns
     * allowed to be null.
     */
    public static final class Episode {
        public final String id;
        public final String name;
        public final String spl;
        public final String originTagId;
        public final String originTagName;
        public final int dotId;
        public final long duration;
        public final int state;
        public final long ts;

        public Episode(String id, String name, String spl,
                       String originTagId, String originTagName, int dotId,
                       long duration, int state, long ts) {
            this.id = id;
            this.name = name;
            this.spl = spl;
            this.originTagId = originTagId;
            this.originTagName = originTagName;
            this.dotId = dotId;
            this.duration = duration;
            this.state = state;
            this.ts = ts;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Episode)) return false;
            Episode episode = (Episode) o;
            // All nine fields must match. Primitives are compared with ==, and strings are
            // compared with null awareness.
            return kotlin.jvm.internal.Intrinsics.areEqual(id, episode.id) &&
                    kotlin.jvm.internal.Intrinsics.areEqual(name, episode.name) &&
                    kotlin.jvm.internal.Intrinsics.areEqual(spl, episode.spl) &&
                    kotlin.jvm.internal.Intrinsics.areEqual(originTagId, episode.originTagId) &&
                    kotlin.jvm.internal.Intrinsics.areEqual(originTagName, episode.originTagName) &&
                    dotId == episode.dotId &&
                    duration == episode.duration &&
                    state == episode.state &&
                    ts == episode.ts;
        }

        @Override
        public int hashCode() {
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (spl != null ? spl.hashCode() : 0);
            result = 31 * result + (originTagId != null ? originTagId.hashCode() : 0);
            result = 31 * result + (originTagName != null ? originTagName.hashCode() : 0);
            result = 31 * result + dotId;
            // Long.hashCode XORs the two 32-bit halves of the value, so the high bits of large
            // durations and timestamps still change the hash.
            result = 31 * result + Long.hashCode(duration);
            result = 31 * result + state;
            result = 31 * result + Long.hashCode(ts);
            return result;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Episode(id=").append(id).append(", name=").append(name)
                    .append(", spl=").append(spl).append(", originTagId=").append(originTagId)
                    .append(", originTagName=").append(originTagName).append(", dotId=").append(dotId)
                    .append(", duration=").append(duration).append(", state=").append(state)
                    .append(", ts=").append(ts).append(")");
            return sb.toString();
        }
    }
}
