package root.aboutitem;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the about screen: its label and the intent that a tap starts. The row runs it through
 * its Delegate, the screen that shows the row.
 */
public class ItemAction implements Parcelable {

    public static final Creator<ItemAction> CREATOR = new Creator<ItemAction>() {
        @Override
        public ItemAction createFromParcel(Parcel in) {
            return new ItemAction(in);
        }

        @Override
        public ItemAction[] newArray(int size) {
            return new ItemAction[size];
        }
    };

    public final String title;
    public final Intent intent;

    public ItemAction(String title, Intent intent) {
        this.title = title;
        this.intent = intent;
    }

    /**
     * Reads title, then intent, the order writeToParcel writes them.
     */
    protected ItemAction(Parcel in) {
        this.title = in.readString();
        this.intent = in.readParcelable(Intent.class.getClassLoader());
    }

    public void run(Delegate delegate) {
        delegate.getActivity().startActivity(intent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeParcelable(intent, flags);
    }

    /**
     * The screen that an action runs through.
     */
    public interface Delegate {
        Activity getActivity();
    }
}
