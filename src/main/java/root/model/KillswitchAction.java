package root.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One button of the kill-switch dialog. name says what it does: "die", "cancel" or "link"; link is
 * the address that a "link" action opens.
 */
public class KillswitchAction implements Parcelable {

    public static final Creator<KillswitchAction> CREATOR = new Creator<KillswitchAction>() {
        @Override
        public KillswitchAction createFromParcel(Parcel in) {
            return new KillswitchAction(in.readString(), in.readString(), in.readString());
        }

        @Override
        public KillswitchAction[] newArray(int size) {
            return new KillswitchAction[size];
        }
    };

    public final String title;
    public final String name;
    public final String link;

    public KillswitchAction(String title, String name, String link) {
        this.title = title;
        this.name = name;
        this.link = link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(name);
        dest.writeString(link);
    }
}
