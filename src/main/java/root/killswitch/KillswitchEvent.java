package root.killswitch;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The events that the kill-switch dialog reports: the app was closed by a "die" action, or the
 * dialog was cancelled.
 */
public enum KillswitchEvent implements Parcelable {
    ACTION_DIE,
    INFO_CANCELLED;

    public static final Creator<KillswitchEvent> CREATOR = new Creator<KillswitchEvent>() {
        @Override
        public KillswitchEvent createFromParcel(Parcel in) {
            return valueOf(in.readString());
        }

        @Override
        public KillswitchEvent[] newArray(int size) {
            return new KillswitchEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
}
