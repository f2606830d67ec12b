/*
 * Defines Parcelable value objects of several kinds that are written to and rebuilt from an
 * Android Parcel. Each concrete class reports a bit mask from typeFlags(), and the is-checks on
 * Payload each test one bit of that mask, so callers can tell the kinds apart without instanceof.
 * Every concrete class pairs writeToParcel with a static CREATOR that reads the same fields in the
 * same order, and booleans travel as the ints 1 and 0. Instances keep only final fields and
 * compare by value, with hashCode built from the fields equals compares. Some classes add
 * mask-driven constructors or copy helpers in which each set bit picks a default or a copied value
 * for one field.
 */
package root.media;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import root.text.StringBuilders;

/**
 * Payload itself declares no CREATOR; each concrete subclass below declares its own, and the
 * annotation silences the ParcelCreator lint check for this class.
 */
@SuppressLint({"ParcelCreator"})
public abstract class Payload implements TypedPayload {
    // The marker argument is ignored and Payload keeps no state; every subclass here passes null
    // to it.
    public Payload(DefaultConstructorMarker marker) {
    }

    @Override
    public boolean isAnalytics() {
        // Tests bit 128 of the subclass's mask; NonStreamAnalytics gets 128 from AnalyticsPayload,
        // so this is true for it and false for the other kinds here.
        return (typeFlags() & 128) != 0;
    }

    @Override
    public boolean isArtwork() {
        // Bit 4 is set by Artwork; AudioTrack's 48 and VideoTrack's 80 leave it clear, since 48 &
        // 4 and 80 & 4 are both 0.
        return (typeFlags() & 4) != 0;
    }

    @Override
    public boolean isPendingOpen() {
        // Bit 8 comes from PendingOpen; for example 80 & 8 is 0, so a VideoTrack reports false.
        return (typeFlags() & 8) != 0;
    }

    @Override
    public boolean isShowSeries() {
        // Bit 1 comes from ShowSeriesEpisode, whose typeFlags returns exactly 1.
        return (typeFlags() & 1) != 0;
    }

    @Override
    public boolean isNotificationConfig() {
        // Bit 512 comes from NotificationConfig; each concrete class here sets at most one of
        // these five bits, so at most one of the five checks is true for any of them, and none is
        // true for the two tracks.
        return (typeFlags() & 512) != 0;
    }

    // Abstract base that fixes typeFlags at 128 for its subclass, which makes isAnalytics true; it
    // adds no fields of its own.
    public static abstract class AnalyticsPayload extends Payload implements AnalyticsData {
        public AnalyticsPayload(DefaultConstructorMarker marker) {
            super(null);
        }

        @Override
        public int typeFlags() {
            return 128;
        }

        public static final class NonStreamAnalytics extends AnalyticsPayload implements NonStreamAnalyticsData {
            /**
             * Android rebuilds instances from a Parcel through this static CREATOR field, so its
             * read order must stay in step with writeToParcel.
             */
            public static final Parcelable.Creator<NonStreamAnalytics> CREATOR = new NonStreamAnalyticsCreator();
            /**
             * contextId, videoId, videoName, sectionName and service are checked non-null by the
             * constructor; videoType is not checked and may be null.
             */
            public final String contextId;
            public final long durationSec;
            public final boolean fullscreen;
            public final boolean pip;
            public final boolean replay;
            public final String sectionName;
            public final String service;
            public final String videoId;
            public final String videoName;
            public final String videoType;

            public static final class NonStreamAnalyticsCreator implements Parcelable.Creator<NonStreamAnalytics> {
                @Override
                public NonStreamAnalytics createFromParcel(Parcel parcel) {
                    // Throws if the parcel is null; "in" only names the parameter in the error
                    // message.
                    Intrinsics.checkNotNullParameter(parcel, "in");
                    // Reads contextId, videoId, the replay, fullscreen and pip ints, videoName,
                    // sectionName, service, the long durationSec and videoType, exactly as
                    // writeToParcel writes them; any nonzero int becomes true. A null string read
                    // for one of the five required fields makes the constructor throw.
                    return new NonStreamAnalytics(parcel.readString(), parcel.readString(), parcel.readInt() != 0,
                            parcel.readInt() != 0, parcel.readInt() != 0, parcel.readString(), parcel.readString(),
                            parcel.readString(), parcel.readLong(), parcel.readString());
                }

                @Override
                public NonStreamAnalytics[] newArray(int size) {
                    // Returns an array of the given length filled with nulls, as the
                    // Parcelable.Creator contract expects.
                    return new NonStreamAnalytics[size];
                }
            }

            // Fields whose bit is set in mask come from the original; contextId, sectionName, service and
            // videoType too; a field whose bit is clear takes the passed value.
            public static NonStreamAnalytics copy$default(NonStreamAnalytics original, String contextId, String videoId, boolean replay, boolean fullscreen, boolean pip, String videoName, String sectionName, String service, long durationSec, String videoType, int mask) {
                // Bit values by field: 1 contextId, 2 videoId, 4 replay, 8 fullscreen, 16 pip, 32
                // videoName, 64 sectionName, 128 service, 256 durationSec, 512 videoType. For
                // example mask 1023 copies every field, while mask 1021, all bits but 2, takes the
                // passed videoId and copies the other nine.
                String newContextId = (mask & 1) != 0 ? original.contextId : contextId;
                String newVideoId = (mask & 2) != 0 ? original.videoId : videoId;
                boolean newReplay = (mask & 4) != 0 ? original.replay : replay;
                boolean newFullscreen = (mask & 8) != 0 ? original.fullscreen : fullscreen;
                boolean newPip = (mask & 16) != 0 ? original.pip : pip;
                String newVideoName = (mask & 32) != 0 ? original.videoName : videoName;
                String newSectionName = (mask & 64) != 0 ? original.sectionName : sectionName;
                String newService = (mask & 128) != 0 ? original.service : service;
                long newDurationSec = (mask & 256) != 0 ? original.durationSec : durationSec;
                String newVideoType = (mask & 512) != 0 ? original.videoType : videoType;
                // A null instance to copy fails before this check when any mask bit is set,
                // because the field reads above dereference it; with mask 0 it reaches here and
                // throw null raises a NullPointerException.
                if (original == null) {
                    throw null;
                }
                // The strings are checked after the mask is applied, so a null argument is
                // accepted when its bit selects the copied value and throws when its bit is clear;
                // videoType is not checked here.
                Intrinsics.checkNotNullParameter(newContextId, "contextId");
                Intrinsics.checkNotNullParameter(newVideoId, "videoId");
                Intrinsics.checkNotNullParameter(newVideoName, "videoName");
                Intrinsics.checkNotNullParameter(newSectionName, "sectionName");
                Intrinsics.checkNotNullParameter(newService, "service");
                return new NonStreamAnalytics(newContextId, newVideoId, newReplay, newFullscreen, newPip, newVideoName, newSectionName, newService, newDurationSec, newVideoType);
            }

            @Override
            public boolean equals(Object other) {
                // The identity check returns true at once; otherwise the other object must be a
                // NonStreamAnalytics with all ten fields equal.
                if (this != other) {
                    if (other instanceof NonStreamAnalytics) {
                        NonStreamAnalytics nonStreamAnalytics = (NonStreamAnalytics) other;
                        // Intrinsics.areEqual compares the strings null-safely; a field added to
                        // this class has to appear in equals, hashCode, toString, both parcel
                        // methods and copy$default in matching positions.
                        if (Intrinsics.areEqual(this.contextId, nonStreamAnalytics.contextId) && Intrinsics.areEqual(this.videoId, nonStreamAnalytics.videoId) && this.replay == nonStreamAnalytics.replay && this.fullscreen == nonStreamAnalytics.fullscreen && this.pip == nonStreamAnalytics.pip && Intrinsics.areEqual(this.videoName, nonStreamAnalytics.videoName) && Intrinsics.areEqual(this.sectionName, nonStreamAnalytics.sectionName) && Intrinsics.areEqual(this.service, nonStreamAnalytics.service) && this.durationSec == nonStreamAnalytics.durationSec && Intrinsics.areEqual(this.videoType, nonStreamAnalytics.videoType)) {
                            return true;
                        }
                    }
                    return false;
                }
                return true;
            }

            @Override
            public int hashCode() {
                String contextId = this.contextId;
                // Folds fields in constructor order as result = (result + fieldHash) * 31, with
                // booleans counting 1 or 0 and a null string 0; it covers exactly the fields
                // equals compares, so equal objects get equal hashes.
                int result = (contextId != null ? contextId.hashCode() : 0) * 31;
                String videoId = this.videoId;
                result = (result + (videoId != null ? videoId.hashCode() : 0)) * 31;
                result = (result + (this.replay ? 1 : 0)) * 31;
                result = (result + (this.fullscreen ? 1 : 0)) * 31;
                result = (result + (this.pip ? 1 : 0)) * 31;
                String videoName = this.videoName;
                result = (result + (videoName != null ? videoName.hashCode() : 0)) * 31;
                String sectionName = this.sectionName;
                result = (result + (sectionName != null ? sectionName.hashCode() : 0)) * 31;
                String service = this.service;
                // service and durationSec are folded in one step; Long.hashCode XORs the long's
                // high and low 32 bits, so a durationSec of 90 contributes 90.
                result = ((result + (service != null ? service.hashCode() : 0)) * 31 + Long.hashCode(this.durationSec)) * 31;
                String videoType = this.videoType;
                return result + (videoType != null ? videoType.hashCode() : 0);
            }

            @Override
            public String toString() {
                // Lists every field with its name in constructor order; the last value and the
                // closing text are passed to StringBuilders.finish.
                StringBuilder builder = StringBuilders.start("NonStreamAnalytics(contextId=");
                builder.append(this.contextId);
                builder.append(", videoId=");
                builder.append(this.videoId);
                builder.append(", replay=");
                builder.append(this.replay);
                builder.append(", fullscreen=");
                builder.append(this.fullscreen);
                builder.append(", pip=");
                builder.append(this.pip);
                builder.append(", videoName=");
                builder.append(this.videoName);
                builder.append(", sectionName=");
                builder.append(this.sectionName);
                builder.append(", service=");
                builder.append(this.service);
                builder.append(", durationSec=");
                builder.append(this.durationSec);
                builder.append(", videoType=");
                return StringBuilders.finish(builder, this.videoType, ")");
            }

            /**
             * Throws for a null contextId, videoId, videoName, sectionName or service before any
             * field is assigned; videoType, the three booleans and durationSec are stored
             * unchecked.
             */
            public NonStreamAnalytics(String contextId, String videoId, boolean replay, boolean fullscreen, boolean pip, String videoName, String sectionName, String service, long durationSec, String videoType) {
                super(null);
                Intrinsics.checkNotNullParameter(contextId, "contextId");
                Intrinsics.checkNotNullParameter(videoId, "videoId");
                Intrinsics.checkNotNullParameter(videoName, "videoName");
                Intrinsics.checkNotNullParameter(sectionName, "sectionName");
                Intrinsics.checkNotNullParameter(service, "service");
                this.contextId = contextId;
                this.videoId = videoId;
                this.replay = replay;
                this.fullscreen = fullscreen;
                this.pip = pip;
                this.videoName = videoName;
                this.sectionName = sectionName;
                this.service = service;
                this.durationSec = durationSec;
                this.videoType = videoType;
            }

            @Override
            public long getDurationSec() {
                return this.durationSec;
            }

            @Override
            public String getSectionName() {
                return this.sectionName;
            }

            @Override
            public String getService() {
                return this.service;
            }

            @Override
            public String getVideoType() {
                return this.videoType;
            }

            @Override
            public String getVideoId() {
                return this.videoId;
            }

            @Override
            public String getContextId() {
                return this.contextId;
            }

            @Override
            public String getVideoName() {
                return this.videoName;
            }

            /**
             * Returns 0 because no field is a file descriptor, the case describeContents exists to
             * flag.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public boolean isFullscreen() {
                return this.fullscreen;
            }

            @Override
            public boolean isPip() {
                return this.pip;
            }

            @Override
            public boolean isReplay() {
                return this.replay;
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
                // Rejects a null parcel, then writes the ten fields in the order createFromParcel
                // reads them.
                Intrinsics.checkNotNullParameter(parcel, "parcel");
                parcel.writeString(this.contextId);
                parcel.writeString(this.videoId);
                // Booleans go out through writeInt as 1 or 0; durationSec is the one long in the
                // sequence.
                parcel.writeInt(this.replay ? 1 : 0);
                parcel.writeInt(this.fullscreen ? 1 : 0);
                parcel.writeInt(this.pip ? 1 : 0);
                parcel.writeString(this.videoName);
                parcel.writeString(this.sectionName);
                parcel.writeString(this.service);
                parcel.writeLong(this.durationSec);
                // A null videoType is written as a null string and read back as null.
                parcel.writeString(this.videoType);
            }
        }
    }

    // Abstract base for the two track kinds; it defines no typeFlags, so each subclass supplies
    // its own mask, and both of those masks include bit 16.
    public static abstract class Track extends Payload implements TrackData {
        public Track(DefaultConstructorMarker marker) {
            super(null);
        }

        public static final class AudioTrack extends Track implements AudioTrackData {
            public static final Parcelable.Creator<AudioTrack> CREATOR = new AudioTrackCreator();
            public final int bitrate;
            public final int channelCount;
            /**
             * language may be null: neither the constructor nor the Creator checks it.
             */
            public final String language;

            public static final class AudioTrackCreator implements Parcelable.Creator<AudioTrack> {
                @Override
                public AudioTrack createFromParcel(Parcel parcel) {
                    Intrinsics.checkNotNullParameter(parcel, "in");
                    // Reads language, channelCount and bitrate in writeToParcel's order, which is
                    // also the constructor's parameter order.
                    return new AudioTrack(parcel.readString(), parcel.readInt(), parcel.readInt());
                }

                @Override
                public AudioTrack[] newArray(int size) {
                    return new AudioTrack[size];
                }
            }

            @Override
            public boolean equals(Object other) {
                if (this != other) {
                    if (other instanceof AudioTrack) {
                        AudioTrack audioTrack = (AudioTrack) other;
                        // Equal when the languages match null-safely and channelCount and bitrate
                        // are both equal.
                        if (Intrinsics.areEqual(getLanguage(), audioTrack.getLanguage()) && this.channelCount == audioTrack.channelCount && this.bitrate == audioTrack.bitrate) {
                            return true;
                        }
                    }
                    return false;
                }
                return true;
            }

            @Override
            public int hashCode() {
                String language = getLanguage();
                // Example: a null language, 2 channels and bitrate 128000 give ((0 * 31) + 2) * 31
                // + 128000 = 128062.
                return ((((language != null ? language.hashCode() : 0) * 31) + this.channelCount) * 31) + this.bitrate;
            }

            @Override
            public String toString() {
                // A null language is appended as the text null by StringBuilder.append.
                StringBuilder builder = StringBuilders.start("Audio(language=");
                builder.append(getLanguage());
                builder.append(", channelCount=");
                builder.append(this.channelCount);
                builder.append(", bitrate=");
                builder.append(this.bitrate);
                builder.append(")");
                return builder.toString();
            }

            /**
             * No argument is checked; channelCount and bitrate may be any int, zero or negative
             * included.
             */
            public AudioTrack(String language, int channelCount, int bitrate) {
                super(null);
                this.language = language;
                this.channelCount = channelCount;
                this.bitrate = bitrate;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public String getLanguage() {
                return this.language;
            }

            @Override
            public int typeFlags() {
                // 48 is 32 | 16: bit 16 is shared with VideoTrack and bit 32 is set by no other
                // class here, and none of the five Payload checks is true for it.
                return 48;
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
                Intrinsics.checkNotNullParameter(parcel, "parcel");
                // Writes language, channelCount and bitrate, the order AudioTrackCreator reads
                // them.
                parcel.writeString(getLanguage());
                parcel.writeInt(this.channelCount);
                parcel.writeInt(this.bitrate);
            }
        }

        public static final class VideoTrack extends Track implements VideoTrackData {
            public static final Parcelable.Creator<VideoTrack> CREATOR = new VideoTrackCreator();
            public final int height;
            /**
             * language may be null, as in AudioTrack; width and height are stored as given.
             */
            public final String language;
            public final int width;

            public static final class VideoTrackCreator implements Parcelable.Creator<VideoTrack> {
                @Override
                public VideoTrack createFromParcel(Parcel parcel) {
                    Intrinsics.checkNotNullParameter(parcel, "in");
                    // Reads language, width and height in writeToParcel's order, matching the
                    // constructor's parameters.
                    return new VideoTrack(parcel.readString(), parcel.readInt(), parcel.readInt());
                }

                @Override
                public VideoTrack[] newArray(int size) {
                    return new VideoTrack[size];
                }
            }

            @Override
            public boolean equals(Object other) {
                if (this != other) {
                    if (other instanceof VideoTrack) {
                        VideoTrack videoTrack = (VideoTrack) other;
                        // Equal when the languages match null-safely and width and height are both
                        // equal.
                        if (Intrinsics.areEqual(getLanguage(), videoTrack.getLanguage()) && this.width == videoTrack.width && this.height == videoTrack.height) {
                            return true;
                        }
                    }
                    return false;
                }
                return true;
            }

            @Override
            public int hashCode() {
                String language = getLanguage();
                // Example: a null language, width 1920 and height 1080 give (0 * 31 + 1920) * 31 +
                // 1080 = 60600.
                return ((((language != null ? language.hashCode() : 0) * 31) + this.width) * 31) + this.height;
            }

            @Override
            public String toString() {
                StringBuilder builder = StringBuilders.start("Video(language=");
                builder.append(getLanguage());
                builder.append(", width=");
                builder.append(this.width);
                builder.append(", height=");
                builder.append(this.height);
                builder.append(")");
                return builder.toString();
            }

            /**
             * No argument is checked, so language may be null and width or height may be any int,
             * including zero or negative.
             */
            public VideoTrack(String language, int width, int height) {
                super(null);
                this.language = language;
                this.width = width;
                this.height = height;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public int getHeight() {
                return this.height;
            }

            @Override
            public String getLanguage() {
                return this.language;
            }

            @Override
            public int typeFlags() {
                // 80 is 64 | 16: it shares bit 16 with AudioTrack and adds bit 64, which no other
                // class here sets.
                return 80;
            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
                Intrinsics.checkNotNullParameter(parcel, "parcel");
                // Writes language, width and height, the order VideoTrackCreator reads them.
                parcel.writeString(getLanguage());
                parcel.writeInt(this.width);
                parcel.writeInt(this.height);
            }
        }
    }

    // Holds a single link string, which may be null; typeFlags 4 makes isArtwork true.
    public static final class Artwork extends Payload implements ArtworkData {
        public static final Parcelable.Creator<Artwork> CREATOR = new ArtworkCreator();
        public final String link;

        public static final class ArtworkCreator implements Parcelable.Creator<Artwork> {
            @Override
            public Artwork createFromParcel(Parcel parcel) {
                Intrinsics.checkNotNullParameter(parcel, "in");
                // readString returns null for a link written as null, and the constructor accepts
                // it.
                return new Artwork(parcel.readString());
            }

            @Override
            public Artwork[] newArray(int size) {
                return new Artwork[size];
            }
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof Artwork) {
                    // Two Artworks are equal when their links match, two null links included.
                    if (Intrinsics.areEqual(getLink(), ((Artwork) other).getLink())) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // A null link hashes to 0, consistent with equals treating two null links as equal.
            String link = getLink();
            if (link != null) {
                return link.hashCode();
            }
            return 0;
        }

        @Override
        public String toString() {
            StringBuilder builder = StringBuilders.start("Artwork(link=");
            return StringBuilders.finish(builder, getLink(), ")");
        }

        public Artwork(String link) {
            super(null);
            this.link = link;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String getLink() {
            return this.link;
        }

        @Override
        public int typeFlags() {
            return 4;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // The link is the entire parcel body, read back by ArtworkCreator.
            parcel.writeString(getLink());
        }
    }

    // Carries seven settings, six booleans and an int color, and reports typeFlags 512; its
    // defaults come from the mask constructor, which the no-argument constructor calls with every
    // bit set.
    public static final class NotificationConfig extends Payload implements NotificationConfigData {
        public static final Parcelable.Creator<NotificationConfig> CREATOR = new NotificationConfigCreator();
        public final int color;
        public final boolean hasCompactNavigation;
        public final boolean hasNavigation;
        public final boolean hasPlayPause;
        public final boolean hasStop;
        public final boolean isColorized;
        public final boolean isSeekAllowed;

        public static final class NotificationConfigCreator implements Parcelable.Creator<NotificationConfig> {
            @Override
            public NotificationConfig createFromParcel(Parcel parcel) {
                Intrinsics.checkNotNullParameter(parcel, "in");
                // Reads hasStop, hasPlayPause, hasNavigation, hasCompactNavigation and
                // isSeekAllowed as ints, then color as a plain int, then isColorized, the order
                // writeToParcel uses; nonzero ints become true.
                return new NotificationConfig(parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0,
                        parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt(), parcel.readInt() != 0);
            }

            @Override
            public NotificationConfig[] newArray(int size) {
                return new NotificationConfig[size];
            }
        }

        // Fields whose bit is set in mask come from the original, the rest from the arguments.
        public static NotificationConfig copy$default(NotificationConfig original, boolean hasStop, boolean hasPlayPause, boolean hasNavigation, boolean hasCompactNavigation, boolean isSeekAllowed, int color, boolean isColorized, int mask) {
            // Bits by field: 1 hasStop, 2 hasPlayPause, 4 hasNavigation, 8 hasCompactNavigation,
            // 16 isSeekAllowed, 32 color, 64 isColorized. For example mask 95, all seven bits
            // except 32, copies every setting but color, which takes the passed value.
            boolean newHasStop = (mask & 1) != 0 ? original.hasStop : hasStop;
            boolean newHasPlayPause = (mask & 2) != 0 ? original.hasPlayPause : hasPlayPause;
            boolean newHasNavigation = (mask & 4) != 0 ? original.hasNavigation : hasNavigation;
            boolean newHasCompactNavigation = (mask & 8) != 0 ? original.hasCompactNavigation : hasCompactNavigation;
            boolean newIsSeekAllowed = (mask & 16) != 0 ? original.isSeekAllowed : isSeekAllowed;
            int newColor = (mask & 32) != 0 ? original.color : color;
            boolean newIsColorized = (mask & 64) != 0 ? original.isColorized : isColorized;
            // As in NonStreamAnalytics, a null instance to copy throws at the first field read
            // whose bit is set, or here when the mask is 0.
            if (original == null) {
                throw null;
            }
            // No null checks are needed because every field is a primitive.
            return new NotificationConfig(newHasStop, newHasPlayPause, newHasNavigation, newHasCompactNavigation, newIsSeekAllowed, newColor, newIsColorized);
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof NotificationConfig) {
                    NotificationConfig notificationConfig = (NotificationConfig) other;
                    // All seven settings must match; color and isColorized are read through
                    // getters that return the same fields.
                    if (this.hasStop == notificationConfig.hasStop && this.hasPlayPause == notificationConfig.hasPlayPause && this.hasNavigation == notificationConfig.hasNavigation && this.hasCompactNavigation == notificationConfig.hasCompactNavigation && this.isSeekAllowed == notificationConfig.isSeekAllowed && getColor() == notificationConfig.getColor() && isColorized() == notificationConfig.isColorized()) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Example for the defaults (false, true, true, false, true, 0, true): 0, then 31, 992,
            // 30752, then (30753 * 31 + 0) * 31 = 29553633, plus 1 gives 29553634.
            int result = (this.hasStop ? 1 : 0) * 31;
            result = (result + (this.hasPlayPause ? 1 : 0)) * 31;
            result = (result + (this.hasNavigation ? 1 : 0)) * 31;
            result = (result + (this.hasCompactNavigation ? 1 : 0)) * 31;
            result = ((result + (this.isSeekAllowed ? 1 : 0)) * 31 + getColor()) * 31;
            return result + (isColorized() ? 1 : 0);
        }

        @Override
        public boolean isColorized() {
            return this.isColorized;
        }

        @Override
        public boolean isSeekAllowed() {
            return this.isSeekAllowed;
        }

        @Override
        public String toString() {
            StringBuilder builder = StringBuilders.start("NotificationConfig(hasStop=");
            builder.append(this.hasStop);
            builder.append(", hasPlayPause=");
            builder.append(this.hasPlayPause);
            builder.append(", hasNavigation=");
            builder.append(this.hasNavigation);
            builder.append(", hasCompactNavigation=");
            builder.append(this.hasCompactNavigation);
            builder.append(", isSeekAllowed=");
            builder.append(this.isSeekAllowed);
            builder.append(", color=");
            builder.append(getColor());
            builder.append(", isColorized=");
            builder.append(isColorized());
            builder.append(")");
            return builder.toString();
        }

        public NotificationConfig() {
            // Setting all seven bits, 127, makes every argument fall back to its default: hasStop
            // false, hasPlayPause true, hasNavigation true, hasCompactNavigation false,
            // isSeekAllowed true, color 0, isColorized true.
            this(false, false, false, false, false, 0, false, 127);
        }

        /**
         * Stores all seven values as given; color may be any int, 0 included.
         */
        public NotificationConfig(boolean hasStop, boolean hasPlayPause, boolean hasNavigation, boolean hasCompactNavigation, boolean isSeekAllowed, int color, boolean isColorized) {
            super(null);
            this.hasStop = hasStop;
            this.hasPlayPause = hasPlayPause;
            this.hasNavigation = hasNavigation;
            this.hasCompactNavigation = hasCompactNavigation;
            this.isSeekAllowed = isSeekAllowed;
            this.color = color;
            this.isColorized = isColorized;
        }

        // Each bit set in mask replaces the matching argument with its default value.
        public NotificationConfig(boolean hasStop, boolean hasPlayPause, boolean hasNavigation, boolean hasCompactNavigation, boolean isSeekAllowed, int color, boolean isColorized, int mask) {
            // Defaults per bit: 1 hasStop false, 2 hasPlayPause true, 4 hasNavigation true, 8
            // hasCompactNavigation false, 16 isSeekAllowed true, 32 color 0, 64 isColorized true.
            // Mask 2, for example, forces hasPlayPause to true and keeps the other six arguments.
            this((mask & 1) != 0 ? false : hasStop, (mask & 2) != 0 ? true : hasPlayPause, (mask & 4) != 0 ? true : hasNavigation, (mask & 8) != 0 ? false : hasCompactNavigation, (mask & 16) != 0 ? true : isSeekAllowed, (mask & 32) != 0 ? 0 : color, (mask & 64) != 0 ? true : isColorized);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public int getColor() {
            return this.color;
        }

        @Override
        public boolean hasCompactNavigation() {
            return this.hasCompactNavigation;
        }

        @Override
        public boolean hasNavigation() {
            return this.hasNavigation;
        }

        @Override
        public boolean hasPlayPause() {
            return this.hasPlayPause;
        }

        @Override
        public boolean hasStop() {
            return this.hasStop;
        }

        @Override
        public int typeFlags() {
            // 512 sets only the bit that isNotificationConfig tests.
            return 512;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Writes the settings in the order NotificationConfigCreator reads them; color is the
            // one value not reduced to 1 or 0.
            parcel.writeInt(this.hasStop ? 1 : 0);
            parcel.writeInt(this.hasPlayPause ? 1 : 0);
            parcel.writeInt(this.hasNavigation ? 1 : 0);
            parcel.writeInt(this.hasCompactNavigation ? 1 : 0);
            parcel.writeInt(this.isSeekAllowed ? 1 : 0);
            parcel.writeInt(this.color);
            parcel.writeInt(this.isColorized ? 1 : 0);
        }
    }

    // Wraps one PendingIntent, which may be null; its parcel form puts a presence flag first so
    // that null survives the round trip.
    public static final class PendingOpen extends Payload implements PendingOpenData {
        public static final Parcelable.Creator<PendingOpen> CREATOR = new PendingOpenCreator();
        public final PendingIntent pendingIntent;

        public static final class PendingOpenCreator implements Parcelable.Creator<PendingOpen> {
            @Override
            public PendingOpen createFromParcel(Parcel parcel) {
                Intrinsics.checkNotNullParameter(parcel, "in");
                // A nonzero flag means a PendingIntent follows and is rebuilt with
                // PendingIntent.CREATOR; 0 yields a PendingOpen holding null.
                return new PendingOpen(parcel.readInt() != 0 ? PendingIntent.CREATOR.createFromParcel(parcel) : null);
            }

            @Override
            public PendingOpen[] newArray(int size) {
                return new PendingOpen[size];
            }
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof PendingOpen) {
                    // Equality delegates to PendingIntent.equals through Intrinsics.areEqual, so
                    // two null intents count as equal.
                    if (Intrinsics.areEqual(getPendingIntent(), ((PendingOpen) other).getPendingIntent())) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // A null intent hashes to 0, consistent with equals.
            PendingIntent pendingIntent = getPendingIntent();
            if (pendingIntent != null) {
                return pendingIntent.hashCode();
            }
            return 0;
        }

        @Override
        public String toString() {
            StringBuilder builder = StringBuilders.start("PendingOpen(pendingIntent=");
            builder.append(getPendingIntent());
            builder.append(")");
            return builder.toString();
        }

        public PendingOpen(PendingIntent pendingIntent) {
            super(null);
            this.pendingIntent = pendingIntent;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public PendingIntent getPendingIntent() {
            return this.pendingIntent;
        }

        @Override
        public int typeFlags() {
            // 8 sets only the bit that isPendingOpen tests.
            return 8;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Writes 1 then the intent, or a lone 0 for null; the early return keeps the 0 from
            // also following the intent, which would leave an extra int in the parcel and misalign
            // later reads.
            PendingIntent pendingIntent = getPendingIntent();
            if (pendingIntent != null) {
                parcel.writeInt(1);
                pendingIntent.writeToParcel(parcel, 0);
                return;
            }
            parcel.writeInt(0);
        }
    }

    // Holds three nullable strings, episode, show and series, with typeFlags 1; a second
    // constructor can null out show and series by mask.
    public static final class ShowSeriesEpisode extends Payload implements ShowSeriesEpisodeData {
        public static final Parcelable.Creator<ShowSeriesEpisode> CREATOR = new ShowSeriesEpisodeCreator();
        public final String episode;
        public final String series;
        public final String show;

        public static final class ShowSeriesEpisodeCreator implements Parcelable.Creator<ShowSeriesEpisode> {
            @Override
            public ShowSeriesEpisode createFromParcel(Parcel parcel) {
                Intrinsics.checkNotNullParameter(parcel, "in");
                // Reads episode, show and series in the order writeToParcel writes them, which is
                // the constructor's parameter order rather than the field declaration order.
                return new ShowSeriesEpisode(parcel.readString(), parcel.readString(), parcel.readString());
            }

            @Override
            public ShowSeriesEpisode[] newArray(int size) {
                return new ShowSeriesEpisode[size];
            }
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof ShowSeriesEpisode) {
                    ShowSeriesEpisode showSeriesEpisode = (ShowSeriesEpisode) other;
                    // Compares all three strings null-safely, episode first, then show, then
                    // series.
                    if (Intrinsics.areEqual(getEpisode(), showSeriesEpisode.getEpisode()) && Intrinsics.areEqual(getShow(), showSeriesEpisode.getShow()) && Intrinsics.areEqual(getSeries(), showSeriesEpisode.getSeries())) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Folds episode, show and series with the same 31-based scheme; with only series
            // non-null, the first two steps yield 0 and the result is series.hashCode().
            String episode = getEpisode();
            int seriesHash = 0;
            int result = (episode != null ? episode.hashCode() : 0) * 31;
            String show = getShow();
            result = (result + (show != null ? show.hashCode() : 0)) * 31;
            String series = getSeries();
            if (series != null) {
                seriesHash = series.hashCode();
            }
            return result + seriesHash;
        }

        @Override
        public String toString() {
            StringBuilder builder = StringBuilders.start("ShowSeriesEpisode(episode=");
            builder.append(getEpisode());
            builder.append(", show=");
            builder.append(getShow());
            builder.append(", series=");
            return StringBuilders.finish(builder, getSeries(), ")");
        }

        /**
         * No argument is checked, so any of the three may be null.
         */
        public ShowSeriesEpisode(String episode, String show, String series) {
            super(null);
            this.episode = episode;
            this.show = show;
            this.series = series;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String getEpisode() {
            return this.episode;
        }

        @Override
        public int typeFlags() {
            return 1;
        }

        @Override
        public String getShow() {
            return this.show;
        }

        @Override
        public String getSeries() {
            return this.series;
        }

        // Bit 2 of mask clears show and bit 4 clears series.
        public ShowSeriesEpisode(String episode, String show, String series, int mask) {
            // episode is always taken as passed and bit 1 has no effect; mask 6 stores the passed
            // episode with null show and series, while mask 0 keeps all three arguments.
            super(null);
            String showOrDefault = (mask & 2) != 0 ? null : show;
            int seriesDefault = mask & 4;
            this.episode = episode;
            this.show = showOrDefault;
            this.series = seriesDefault != 0 ? null : series;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Writes episode, show and series, the order ShowSeriesEpisodeCreator reads them.
            parcel.writeString(getEpisode());
            parcel.writeString(getShow());
            parcel.writeString(getSeries());
        }
    }
}
