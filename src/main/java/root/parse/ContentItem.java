/*
 * Defines immutable value types for parsed content: on-air state, songs, programmes, speakers, tag
 * ids, links, podcasts, episodes and paged lists of podcasts and episodes. Each subclass can be
 * passed through an Android Parcel. Its writeToParcel output must be read back by its static
 * CREATOR in exactly the same field order. A nullable nested object or list is preceded by an int
 * presence flag (1 present, 0 absent). Container types (OnAir, Episode, Podcasts, Episodes) write
 * their children by calling the children's writeToParcel and read them with the children's
 * CREATOR, so changing one type's field order also changes the byte layout inside its containers.
 * Every equals and hashCode uses all fields, with null-tolerant comparison and 31-based hash
 * combining.
 */
package root.parse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Abstract base with no state of its own. Each subclass implements Parcelable, equals, hashCode
 * and toString itself.
 */
public abstract class ContentItem implements Parcelable
{

	/**
	 * The marker argument is ignored, and every subclass constructor shown passes null for it.
	 */
	public ContentItem(DefaultConstructorMarker marker)
	{
	}

	/**
	 * Snapshot of what is currently playing: a refresh time plus a song, programme and speaker,
	 * any of which may be null.
	 */
	public static final class OnAir extends ContentItem
	{

		public static final Parcelable.Creator<OnAir> CREATOR;
		public final long refreshTime;
		public final Song song;
		public final Programme programme;
		public final Speaker speaker;

		public int describeContents()
		{
			return 0;
		}

		public boolean equals(Object other)
		{
			if (this != other)
			{
				if (!(other instanceof OnAir))
				{
					return false;
				}

				OnAir that = (OnAir) other;
				// refreshTime is compared by value. The three nested objects are compared with
				// Intrinsics.areEqual, which treats two nulls as equal and never dereferences a
				// null.
				if (this.refreshTime != that.refreshTime || !Intrinsics.areEqual(this.song, that.song) || !Intrinsics.areEqual(this.programme, that.programme) || !Intrinsics.areEqual(this.speaker, that.speaker))
				{
					return false;
				}
			}

			return true;
		}

		public int hashCode()
		{
			int result = Long.hashCode(this.refreshTime);
			int song = this.song != null ? this.song.hashCode() : 0;
			int programme = this.programme != null ? this.programme.hashCode() : 0;
			int speaker = this.speaker != null ? this.speaker.hashCode() : 0;
			// Standard 31-based combination with 0 for each null part. For example, refreshTime 1
			// with all three parts null gives ((1*31+0)*31+0)*31+0 = 29791.
			return ((result * 31 + song) * 31 + programme) * 31 + speaker;
		}

		public String toString()
		{
			return "OnAir(refreshTime=" + this.refreshTime + ", song=" + this.song + ", programme=" + this.programme + ", speaker=" + this.speaker + ")";
		}

		public void writeToParcel(Parcel parcel, int flags)
		{
			Intrinsics.checkNotNullParameter(parcel, "parcel");
			// Layout is a long, then for song, programme and speaker in that order an int flag,
			// followed by the nested payload only when the flag is 1. createFromParcel depends on
			// this exact order.
			parcel.writeLong(this.refreshTime);
			Song song = this.song;
			if (song != null)
			{
				parcel.writeInt(1);
				// Nested objects are always written with flags 0, whatever flags this method
				// received.
				song.writeToParcel(parcel, 0);
			} else
			{
				parcel.writeInt(0);
			}

			Programme programme = this.programme;
			if (programme != null)
			{
				parcel.writeInt(1);
				programme.writeToParcel(parcel, 0);
			} else
			{
				parcel.writeInt(0);
			}

			Speaker speaker = this.speaker;
			if (speaker != null)
			{
				parcel.writeInt(1);
				speaker.writeToParcel(parcel, 0);
			} else
			{
				parcel.writeInt(0);
			}

		}

		public OnAir(long refreshTime, Song song, Programme programme, Speaker speaker)
		{
			super(null);
			this.refreshTime = refreshTime;
			this.song = song;
			this.programme = programme;
			this.speaker = speaker;
		}

		static
		{
			// Android finds the unparceling factory through the static field named CREATOR. The
			// cast is needed because OnAirCreator implements the raw Creator interface.
			CREATOR = (Parcelable.Creator) (new OnAir.OnAirCreator());
		}

		public static final class OnAirCreator implements Parcelable.Creator
		{

			public Object createFromParcel(Parcel in)
			{
				Intrinsics.checkNotNullParameter(in, "in");
				// Java evaluates arguments left to right, so the inline reads consume the long
				// first, then each flag immediately before its optional payload, mirroring
				// writeToParcel. A flag of 0 skips the nested read and yields null.
				return new OnAir(in.readLong(), in.readInt() != 0 ? Song.CREATOR.createFromParcel(in) : null, in.readInt() != 0 ? Programme.CREATOR.createFromParcel(in) : null, in.readInt() != 0 ? Speaker.CREATOR.createFromParcel(in) : null);
			}

			public Object[] newArray(int size)
			{
				// Returns an array of the requested size filled with nulls, as Parcelable.Creator
				// requires.
				return new OnAir[size];
			}
		}
	}

	/**
	 * A song entry. The constructor requires artist and title to be non-null, while timestamp is
	 * optional.
	 */
	public static final class Song extends ContentItem
	{

		public static final Parcelable.Creator<Song> CREATOR;
		public final String artist;
		public final String title;
		public final Long timestamp;

		public int describeContents()
		{
			return 0;
		}

		public boolean equals(Object other)
		{
			if (this != other)
			{
				if (!(other instanceof Song))
				{
					return false;
				}

				Song song = (Song) other;
				// All three fields must match. A null timestamp equals only another null
				// timestamp.
				if (!Intrinsics.areEqual(this.artist, song.artist) || !Intrinsics.areEqual(this.title, song.title) || !Intrinsics.areEqual(this.timestamp, song.timestamp))
				{
					return false;
				}
			}

			return true;
		}

		public int hashCode()
		{
			String text = this.artist;
			// Hash is built field by field as (artist*31 + title)*31 + timestamp, using 0 for a
			// null. For example, artist "a" and title "a" (hash 97 each) with no timestamp give
			// (97*31+97)*31 = 96224.
			int result = (text != null ? text.hashCode() : 0) * 31;
			text = this.title;
			int partial = (result + (text != null ? text.hashCode() : 0)) * 31;
			Long stamp = this.timestamp;
			return partial + (stamp != null ? stamp.hashCode() : 0);
		}

		public String toString()
		{
			return "Song(artist=" + this.artist + ", title=" + this.title + ", timestamp=" + this.timestamp + ")";
		}

		public void writeToParcel(Parcel parcel, int flags)
		{
			Intrinsics.checkNotNullParameter(parcel, "parcel");
			// Both strings are written without flags because the constructor guarantees they are
			// non-null. The optional timestamp gets an int flag before its long.
			parcel.writeString(this.artist);
			parcel.writeString(this.title);
			Long timestamp = this.timestamp;
			if (timestamp != null)
			{
				parcel.writeInt(1);
				parcel.writeLong(timestamp);
			} else
			{
				parcel.writeInt(0);
			}

		}

		static
		{
			CREATOR = (Parcelable.Creator) (new Song.SongCreator());
		}

		public Song(String artist, String title, Long timestamp)
		{
			super(null);
			// checkNotNullParameter throws on a null argument, so every constructed Song,
			// including one read from a parcel, has non-null artist and title.
			Intrinsics.checkNotNullParameter(artist, "artist");
			Intrinsics.checkNotNullParameter(title, "title");

			this.artist = artist;
			this.title = title;
			this.timestamp = timestamp;
		}

		public static final class SongCreator implements Parcelable.Creator
		{

			public Object createFromParcel(Parcel in)
			{
				Intrinsics.checkNotNullParameter(in, "in");
				// The long is read only when the preceding flag is nonzero, matching the write
				// side. The value is boxed back into a Long.
				return new Song(in.readString(), in.readString(), in.readInt() != 0 ? Long.valueOf(in.readLong()) : null);
			}

			public Object[] newArray(int size)
			{
				return new Song[size];
			}
		}
	}

	/**
	 * A programme with a possibly null title and a prerecorded flag.
	 */
	public static final class Programme extends ContentItem
	{

		public static final Parcelable.Creator<Programme> CREATOR;
		public final String title;
		public final boolean isPrerecorded;

		public int describeContents()
		{
			return 0;
		}

		public boolean equals(Object other)
		{
			if (this != other)
			{
				if (!(other instanceof Programme))
				{
					return false;
				}

				Programme programme = (Programme) other;
				if (!Intrinsics.areEqual(this.title, programme.title) || this.isPrerecorded != programme.isPrerecorded)
				{
					return false;
				}
			}

			return true;
		}

		public int hashCode()
		{
			String text = this.title;
			int result = (text != null ? text.hashCode() : 0) * 31;
			boolean prerecorded = this.isPrerecorded;
			// Setting true again changes nothing. The hash only adds 1 when prerecorded is true
			// and 0 when it is false.
			if (prerecorded)
			{
				prerecorded = true;
			}

			// For example, a null title with isPrerecorded true hashes to 0*31+1 = 1.
			return result + (prerecorded ? 1 : 0);
		}

		public String toString()
		{
			return "Programme(title=" + this.title + ", isPrerecorded=" + this.isPrerecorded + ")";
		}

		public void writeToParcel(Parcel parcel, int flags)
		{
			Intrinsics.checkNotNullParameter(parcel, "parcel");
			parcel.writeString(this.title);
			// The boolean travels as an int. The reader treats any nonzero value as true.
			parcel.writeInt(this.isPrerecorded == true ? 1 : 0);
		}

		public Programme(String title, boolean isPrerecorded)
		{
			super(null);
			this.title = title;
			this.isPrerecorded = isPrerecorded;
		}

		static
		{
			CREATOR = (Parcelable.Creator) (new Programme.ProgrammeCreator());
		}

		public static final class ProgrammeCreator implements Parcelable.Creator
		{

			public Object createFromParcel(Parcel in)
			{
				Intrinsics.checkNotNullParameter(in, "in");
				return new Programme(in.readString(), in.readInt() != 0);
			}

			public Object[] newArray(int size)
			{
				return new Programme[size];
			}
		}
	}

	/**
	 * A speaker whose title, email and image URL may all be null. The constructor performs no
	 * checks.
	 */
	public static final class Speaker extends ContentItem
	{

		public static final Parcelable.Creator<Speaker> CREATOR;
		public final String title;
		public final String email;
		public final String imageUrl;

		public int describeContents()
		{
			return 0;
		}

		public boolean equals(Object other)
		{
			if (this != other)
			{
				if (!(other instanceof Speaker))
				{
					return false;
				}

				Speaker speaker = (Speaker) other;
				if (!Intrinsics.areEqual(this.title, speaker.title) || !Intrinsics.areEqual(this.email, speaker.email) || !Intrinsics.areEqual(this.imageUrl, speaker.imageUrl))
				{
					return false;
				}
			}

			return true;
		}

		public int hashCode()
		{
			String text = this.title;
			int result = (text != null ? text.hashCode() : 0) * 31;
			text = this.email;
			// Combines as (title*31 + email)*31 + imageUrl, with 0 for any null string.
			int partial = ((text != null ? text.hashCode() : 0) + result) * 31;
			String url = this.imageUrl;
			return partial + (url != null ? url.hashCode() : 0);
		}

		public String toString()
		{
			return "Speaker(title=" + this.title + ", email=" + this.email + ", imageUrl=" + this.imageUrl + ")";
		}

		public void writeToParcel(Parcel parcel, int flags)
		{
			Intrinsics.checkNotNullParameter(parcel, "parcel");
			// No presence flags are written here because Parcel.writeString and readString carry
			// nulls themselves. The three strings are read back in this same order.
			parcel.writeString(this.title);
			parcel.writeString(this.email);
			parcel.writeString(this.imageUrl);
		}

		public Speaker(String title, String email, String imageUrl)
		{
			super(null);
			this.title = title;
			this.email = email;
			this.imageUrl = imageUrl;
		}

		static
		{
			CREATOR = (android.os.Parcelable.Creator) (new Speaker.SpeakerCreator());
		}

		public static final class SpeakerCreator implements Parcelable.Creator
		{

			public Object createFromParcel(Parcel in)
			{
				Intrinsics.checkNotNullParameter(in, "in");
				return new Speaker(in.readString(), in.readString(), in.readString());
			}

			public Object[] newArray(int size)
			{
				return new Speaker[size];
			}
		}
	}

	/**
	 * Wraps a single required tag id string.
	 */
	public static final class RadioTagId extends ContentItem
	{

		public static final Parcelable.Creator<RadioTagId> CREATOR;
		public final String radioTagId;

		public int describeContents()
		{
			return 0;
		}

		public boolean equals(Object other)
		{
			if (this != other)
			{
				// Equal only to another RadioTagId holding an equal string. The hash is the
				// string's own hash.
				return other instanceof RadioTagId && Intrinsics.areEqual(this.radioTagId, ((RadioTagId) other).radioTagId);
			} else
			{
				return true;
			}
		}

		public int hashCode()
		{
			String text = this.radioTagId;
			return text != null ? text.hashCode() : 0;
		}

		public String toString()
		{
			return "RadioTagId(radioTagId=" + this.radioTagId + ")";
		}

		public void writeToParcel(Parcel parcel, int flags)
		{
			Intrinsics.checkNotNullParameter(parcel, "parcel");
			parcel.writeString(this.radioTagId);
		}

		public RadioTagId(String radioTagId)
		{
			super(null);
			// A null id throws here, so a parcel holding a null string fails in createFromParcel.
			Intrinsics.checkNotNullParameter(radioTagId, "radioTagId");

			this.radioTagId = radioTagId;
		}

		static
		{
			CREATOR = (Parcelable.Creator) (new RadioTagId.RadioTagIdCreator());
		}

		public static final class RadioTagIdCreator implements Parcelable.Creator
		{

			public Object createFromParcel(Parcel in)
			{
				Intrinsics.checkNotNullParameter(in, "in");
				return new RadioTagId(in.readString());
			}

			public Object[] newArray(int size)
			{
				return new RadioTagId[size];
			}
		}
	}

	/**
	 * Wraps a single required link string. It has the same shape and parcel layout as RadioTagId,
	 * but the two never compare equal because equals checks the exact subclass.
	 */
	public static final class RadioLink extends ContentItem
	{

		public static final Parcelable.Creator<RadioLink> CREATOR;
		public final String link;

		public int describeContents()
		{
			return 0;
		}

		public boolean equals(Object other)
		{
			if (this != other)
			{
				return other instanceof RadioLink && Intrinsics.areEqual(this.link, ((RadioLink) other).link);
			} else
			{
				return true;
			}
		}

		public int hashCode()
		{
			String text = this.link;
			return text != null ? text.hashCode() : 0;
		}

		public String toString()
		{
			return "RadioLink(link=" + this.link + ")";
		}

		public void writeToParcel(Parcel parcel, int flags)
		{
			Intrinsics.checkNotNullParameter(parcel, "parcel");
			parcel.writeString(this.link);
		}

		public RadioLink(String link)
		{
			super(null);
			Intrinsics.checkNotNullParameter(link, "link");

			this.link = link;
		}

		static
		{
			CREATOR = (Parcelable.Creator) (new RadioLink.RadioLinkCreator());
		}

		public static final class RadioLinkCreator implements Parcelable.Creator
		{

			public Object createFromParcel(Parcel in)
			{
				Intrinsics.checkNotNullParameter(in, "in");
				return new RadioLink(in.readString());
			}

			public Object[] newArray(int size)
			{
				return new RadioLink[size];
			}
		}
	}

	/**
	 * A podcast identified by id and name, both required. It is also embedded inside Episode and
	 * Podcasts payloads.
	 */
	public static final class Podcast extends ContentItem
	{

		public static final Parcelable.Creator<Podcast> CREATOR;
		public final String id;
		public final String name;

		public int describeContents()
		{
			return 0;
		}

		public boolean equals(Object other)
		{
			if (this != other)
			{
				if (!(other instanceof Podcast))
				{
					return false;
				}

				Podcast podcast = (Podcast) other;
				if (!Intrinsics.areEqual(this.id, podcast.id) || !Intrinsics.areEqual(this.name, podcast.name))
				{
					return false;
				}
			}

			return true;
		}

		public int hashCode()
		{
			String text = this.id;
			// Hash is id*31 + name. For example, id "a" and name "a" give 97*31+97 = 3104.
			int result = (text != null ? text.hashCode() : 0) * 31;
			text = this.name;
			return result + (text != null ? text.hashCode() : 0);
		}

		public String toString()
		{
			return "Podcast(id=" + this.id + ", name=" + this.name + ")";
		}

		public void writeToParcel(Parcel parcel, int flags)
		{
			Intrinsics.checkNotNullParameter(parcel, "parcel");
			// Only the two strings are written. Containers embed this payload directly, so adding
			// a field here shifts every later field in Episode and Podcasts parcels.
			parcel.writeString(this.id);
			parcel.writeString(this.name);
		}

		public Podcast(String id, String name)
		{
			super(null);
			Intrinsics.checkNotNullParameter(id, "id");
			Intrinsics.checkNotNullParameter(name, "name");

			this.id = id;
			this.name = name;
		}

		static
		{
			CREATOR = (Parcelable.Creator) (new Podcast.PodcastCreator());
		}

		public static final class PodcastCreator implements Parcelable.Creator
		{

			public Object createFromParcel(Parcel in)
			{
				Intrinsics.checkNotNullParameter(in, "in");
				return new Podcast(in.readString(), in.readString());
			}

			public Object[] newArray(int size)
			{
				return new Podcast[size];
			}
		}
	}

	/**
	 * One page of podcasts. endCursor is required. The podcasts list may be null, and a null list
	 * is kept distinct from an empty one.
	 */
	public static final class Podcasts extends ContentItem
	{

		public static final Parcelable.Creator<Podcasts> CREATOR;
		public final int totalCount;
		public final boolean hasNextPage;
		public final String endCursor;
		public final List<Podcast> podcasts;

		public int describeContents()
		{
			return 0;
		}

		public boolean equals(Object other)
		{
			if (this != other)
			{
				if (!(other instanceof Podcasts))
				{
					return false;
				}

				Podcasts that = (Podcasts) other;
				if (this.totalCount != that.totalCount || this.hasNextPage != that.hasNextPage || !Intrinsics.areEqual(this.endCursor, that.endCursor) || !Intrinsics.areEqual(this.podcasts, that.podcasts))
				{
					return false;
				}
			}

			return true;
		}

		public int hashCode()
		{
			int result = Integer.hashCode(this.totalCount);
			boolean nextPage = this.hasNextPage;
			if (nextPage)
			{
				nextPage = true;
			}

			// Equivalent to ((totalCount*31 + nextPage)*31 + endCursor)*31 + list. For example,
			// totalCount 2 with hasNextPage true contributes (2*31+1)*31 = 1953 before the cursor
			// hash is added.
			int partial = ((nextPage ? 1 : 0) + 31 * result) * 31;
			String text = this.endCursor;
			result = (partial + (text != null ? text.hashCode() : 0)) * 31;
			List list = this.podcasts;
			return result + (list != null ? list.hashCode() : 0);
		}

		public String toString()
		{
			return "Podcasts(totalCount=" + this.totalCount + ", hasNextPage=" + this.hasNextPage + ", endCursor=" + this.endCursor + ", podcasts=" + this.podcasts + ")";
		}

		public void writeToParcel(Parcel parcel, int flags)
		{
			Intrinsics.checkNotNullParameter(parcel, "parcel");
			parcel.writeInt(this.totalCount);
			parcel.writeInt(this.hasNextPage == true ? 1 : 0);
			parcel.writeString(this.endCursor);
			// A null list writes a single 0. Otherwise the layout is a 1, the element count, and
			// then each Podcast payload back to back with no per-element flags. Elements are
			// dereferenced, so none may be null.
			List list = this.podcasts;
			if (list != null)
			{
				parcel.writeInt(1);
				parcel.writeInt(list.size());
				Iterator iterator = list.iterator();

				while (iterator.hasNext())
				{
					// Each element is cast to Podcast, so only Podcast instances may appear in the
					// list.
					ContentItem.Podcast podcast = (ContentItem.Podcast) iterator.next();
					podcast.writeToParcel(parcel, 0);
				}
			} else
			{
				parcel.writeInt(0);
			}

		}

		public Podcasts(int totalCount, boolean hasNextPage, String endCursor, List<Podcast> podcasts)
		{
			super(null);
			Intrinsics.checkNotNullParameter(endCursor, "endCursor");

			this.totalCount = totalCount;
			this.hasNextPage = hasNextPage;
			this.endCursor = endCursor;
			this.podcasts = podcasts;
		}

		static
		{
			CREATOR = (Parcelable.Creator) (new Podcasts.PodcastsCreator());
		}

		public static final class PodcastsCreator implements Parcelable.Creator
		{

			public Object createFromParcel(Parcel in)
			{
				Intrinsics.checkNotNullParameter(in, "in");
				int totalCount = in.readInt();
				boolean hasNextPage = in.readInt() != 0;
				String endCursor = in.readString();
				ArrayList<Podcast> podcasts = null;
				// Reading the list only when the flag is nonzero preserves the null-versus-empty
				// distinction. A count of 0 yields an empty ArrayList.
				if (in.readInt() != 0)
				{
					int size = in.readInt();

					// Counts down from the stored size, reading one Podcast per step. A negative
					// size makes the ArrayList constructor throw before any element is read.
					for (podcasts = new ArrayList<>(size); size != 0; --size)
					{
						podcasts.add(ContentItem.Podcast.CREATOR.createFromParcel(in));
					}
				}

				return new Podcasts(totalCount, hasNextPage, endCursor, podcasts);
			}

			public Object[] newArray(int size)
			{
				return new Podcasts[size];
			}
		}
	}

	/**
	 * An episode with required id, name, spl and originTag. It also carries two booleans, an int
	 * and two longs.
	 */
	public static final class Episode extends ContentItem
	{

		public static final Parcelable.Creator<Episode> CREATOR;
		public final String id;
		public final String name;
		public final String spl;
		public final boolean downloadable;
		/**
		 * The podcast this episode belongs to. It is embedded in the parcel without a presence
		 * flag because the constructor rejects null.
		 */
		public final Podcast originTag;
		public final boolean isOnline;
		public final int dotId;
		public final long duration;
		public final long epoch;

		public int describeContents()
		{
			return 0;
		}

		public boolean equals(Object other)
		{
			if (this != other)
			{
				if (!(other instanceof Episode))
				{
					return false;
				}

				Episode that = (Episode) other;
				// Every one of the nine fields takes part. Strings and originTag use null-tolerant
				// comparison, and the primitives are compared by value.
				if (!Intrinsics.areEqual(this.id, that.id) || !Intrinsics.areEqual(this.name, that.name) || !Intrinsics.areEqual(this.spl, that.spl) || this.downloadable != that.downloadable || !Intrinsics.areEqual(this.originTag, that.originTag) || this.isOnline != that.isOnline || this.dotId != that.dotId || this.duration != that.duration || this.epoch != that.epoch)
				{
					return false;
				}
			}

			return true;
		}

		public int hashCode()
		{
			String text = this.id;
			int result = (text != null ? text.hashCode() : 0) * 31;
			text = this.name;
			result = ((text != null ? text.hashCode() : 0) + result) * 31;
			text = this.spl;
			result = ((text != null ? text.hashCode() : 0) + result) * 31;

			// Booleans contribute 1 or 0. Each field is added and then the running total is
			// multiplied by 31, in declaration order.
			int flag = this.downloadable ? 1 : 0;

			result = (result + flag) * 31;
			Podcast podcast = this.originTag;
			result = (result + (podcast != null ? podcast.hashCode() : 0)) * 31;

			flag = this.isOnline ? 1 : 0;

			result = (result + flag) * 31 + Integer.hashCode(this.dotId);
			result = result * 31 + Long.hashCode(this.duration);
			return result * 31 + Long.hashCode(this.epoch);
		}

		public String toString()
		{
			return "Episode(id=" + this.id + ", name=" + this.name + ", spl=" + this.spl + ", downloadable=" + this.downloadable + ", originTag=" + this.originTag + ", isOnline=" + this.isOnline + ", dotId=" + this.dotId + ", duration=" + this.duration + ", epoch=" + this.epoch + ")";
		}

		public void writeToParcel(Parcel parcel, int flags)
		{
			Intrinsics.checkNotNullParameter(parcel, "parcel");
			parcel.writeString(this.id);
			parcel.writeString(this.name);
			parcel.writeString(this.spl);
			parcel.writeInt(this.downloadable == true ? 1 : 0);
			// The nested Podcast payload sits between the downloadable int and the isOnline int,
			// and createFromParcel reads it at that same position.
			this.originTag.writeToParcel(parcel, 0);
			parcel.writeInt(this.isOnline == true ? 1 : 0);
			parcel.writeInt(this.dotId);
			parcel.writeLong(this.duration);
			parcel.writeLong(this.epoch);
		}

		public Episode(String id, String name, String spl, boolean downloadable, Podcast originTag, boolean isOnline, int dotId, long duration, long epoch)
		{
			super(null);
			Intrinsics.checkNotNullParameter(id, "id");
			Intrinsics.checkNotNullParameter(name, "name");
			Intrinsics.checkNotNullParameter(spl, "spl");
			Intrinsics.checkNotNullParameter(originTag, "originTag");

			this.id = id;
			this.name = name;
			this.spl = spl;
			this.downloadable = downloadable;
			this.originTag = originTag;
			this.isOnline = isOnline;
			this.dotId = dotId;
			this.duration = duration;
			this.epoch = epoch;
		}

		static
		{
			CREATOR = (Parcelable.Creator) (new Episode.EpisodeCreator());
		}

		public static final class EpisodeCreator implements Parcelable.Creator
		{

			public Object createFromParcel(Parcel in)
			{
				Intrinsics.checkNotNullParameter(in, "in");
				// Arguments are evaluated left to right, so the reads follow the write order:
				// three strings, downloadable flag, Podcast payload, isOnline flag, dotId,
				// duration, epoch.
				return new Episode(in.readString(), in.readString(), in.readString(), in.readInt() != 0, ContentItem.Podcast.CREATOR.createFromParcel(in), in.readInt() != 0, in.readInt(), in.readLong(), in.readLong());
			}

			public Object[] newArray(int size)
			{
				return new Episode[size];
			}
		}
	}

	/**
	 * One page of episodes for the given id. id and endCursor are required, and the episodes list
	 * may be null.
	 */
	public static final class Episodes extends ContentItem
	{

		public static final Parcelable.Creator<Episodes> CREATOR;
		public final String id;
		public final int totalCount;
		public final boolean hasNextPage;
		public final String endCursor;
		public final List<Episode> episodes;

		public int describeContents()
		{
			return 0;
		}

		public boolean equals(Object other)
		{
			if (this != other)
			{
				if (!(other instanceof Episodes))
				{
					return false;
				}

				Episodes that = (Episodes) other;
				if (!Intrinsics.areEqual(this.id, that.id) || this.totalCount != that.totalCount || this.hasNextPage != that.hasNextPage || !Intrinsics.areEqual(this.endCursor, that.endCursor) || !Intrinsics.areEqual(this.episodes, that.episodes))
				{
					return false;
				}
			}

			return true;
		}

		public int hashCode()
		{
			String text = this.id;
			// Starts from id*31 + totalCount, then folds in hasNextPage, endCursor and the list in
			// the same way as Podcasts. Here id is the first field.
			int result = ((text != null ? text.hashCode() : 0) * 31 + Integer.hashCode(this.totalCount)) * 31;
			boolean nextPage = this.hasNextPage;
			if (nextPage)
			{
				nextPage = true;
			}

			int partial = ((nextPage ? 1 : 0) + result) * 31;
			text = this.endCursor;
			result = (partial + (text != null ? text.hashCode() : 0)) * 31;
			List list = this.episodes;
			return result + (list != null ? list.hashCode() : 0);
		}

		public String toString()
		{
			return "Episodes(id=" + this.id + ", totalCount=" + this.totalCount + ", hasNextPage=" + this.hasNextPage + ", endCursor=" + this.endCursor + ", episodes=" + this.episodes + ")";
		}

		public void writeToParcel(Parcel parcel, int flags)
		{
			Intrinsics.checkNotNullParameter(parcel, "parcel");
			parcel.writeString(this.id);
			parcel.writeInt(this.totalCount);
			parcel.writeInt(this.hasNextPage == true ? 1 : 0);
			parcel.writeString(this.endCursor);
			// Same list layout as Podcasts: a presence flag, then the count, then each Episode
			// payload. Each Episode payload itself contains a full Podcast payload, and elements
			// must be non-null Episode instances.
			List list = this.episodes;
			if (list != null)
			{
				parcel.writeInt(1);
				parcel.writeInt(list.size());
				Iterator iterator = list.iterator();

				while (iterator.hasNext())
				{
					ContentItem.Episode episode = (ContentItem.Episode) iterator.next();
					episode.writeToParcel(parcel, 0);
				}
			} else
			{
				parcel.writeInt(0);
			}

		}

		public Episodes(String id, int totalCount, boolean hasNextPage, String endCursor, List<Episode> episodes)
		{
			super(null);
			Intrinsics.checkNotNullParameter(id, "id");
			Intrinsics.checkNotNullParameter(endCursor, "endCursor");

			this.id = id;
			this.totalCount = totalCount;
			this.hasNextPage = hasNextPage;
			this.endCursor = endCursor;
			this.episodes = episodes;
		}

		static
		{
			CREATOR = (Parcelable.Creator) (new Episodes.EpisodesCreator());
		}

		public static final class EpisodesCreator implements Parcelable.Creator
		{

			public Object createFromParcel(Parcel in)
			{
				Intrinsics.checkNotNullParameter(in, "in");
				String id = in.readString();
				int totalCount = in.readInt();
				boolean hasNextPage = in.readInt() != 0;
				String endCursor = in.readString();
				ArrayList<Episode> episodes = null;
				// id, count, flag and cursor are read into locals first, so the parcel is consumed
				// in write order before the list is rebuilt.
				if (in.readInt() != 0)
				{
					int size = in.readInt();

					for (episodes = new ArrayList<>(size); size != 0; --size)
					{
						episodes.add(ContentItem.Episode.CREATOR.createFromParcel(in));
					}
				}

				return new Episodes(id, totalCount, hasNextPage, endCursor, episodes);
			}

			public Object[] newArray(int size)
			{
				return new Episodes[size];
			}
		}
	}
}
