package root.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Marks a media item as audio or as a live stream. Tags set bit 2, which no other meta uses.
 */
public enum MediaTag implements Meta {
    AUDIO, LIVE;

    public static final Parcelable.Creator<MediaTag> CREATOR = new Parcelable.Creator<MediaTag>() {
        @Override
        public MediaTag createFromParcel(Parcel parcel) {
            return MediaTag.valueOf(parcel.readString());
        }

        @Override
        public MediaTag[] newArray(int size) {
            return new MediaTag[size];
        }
    };

    @Override
    public int typeFlags() {
        return 2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name());
    }
}
