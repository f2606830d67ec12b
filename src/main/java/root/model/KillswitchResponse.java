/*
 * Carries the dialog contents across a Parcel. writeToParcel writes the title, the message and the
 * action list in that order, and CREATOR reads them back in the same order, rebuilding each action
 * through KillswitchAction.CREATOR.
 */
package root.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * What the kill-switch dialog shows: its title, its message and one button per action.
 */
public class KillswitchResponse implements Parcelable {

    public static final Creator<KillswitchResponse> CREATOR = new Creator<KillswitchResponse>() {
        @Override
        public KillswitchResponse createFromParcel(Parcel in) {
            // The reads must follow the write order, or title and message would swap on the
            // receiving side.
            return new KillswitchResponse(in.readString(), in.readString(), in.createTypedArrayList(KillswitchAction.CREATOR));
        }

        @Override
        public KillswitchResponse[] newArray(int size) {
            return new KillswitchResponse[size];
        }
    };

    public final String title;
    public final String message;
    public final List<KillswitchAction> actions;

    public KillswitchResponse(String title, String message, List<KillswitchAction> actions) {
        this.title = title;
        this.message = message;
        this.actions = actions;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(message);
        // Pairs with createTypedArrayList; a null list is written as a marker and read back as
        // null.
        dest.writeTypedList(actions);
    }
}
