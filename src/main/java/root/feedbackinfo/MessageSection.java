/*
 * Feedback section for the free-text message. It inflates its layout, finds the message EditText
 * in bindViews, tints that view's background green, and returns the typed text through getMessage.
 */
package root.feedbackinfo;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;

import androidx.core.graphics.drawable.DrawableCompat;

import root.feedback.IdRes;
import root.feedback.StringRes;
import root.feedback.LayoutRes;

@SuppressWarnings({"ConstantConditions", "unused"})
public class MessageSection extends FeedbackSection implements Parcelable {

    public EditText messageInput;

    public MessageSection() {
        this.titleResId = StringRes.feedback_message_label;
    }

    public MessageSection(Parcel in) {
        super(in);
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.section_message;
    }

    @Override
    public void bindViews(final View sectionView) {
        messageInput = sectionView.findViewById(IdRes.systemReportUserInput);

        // color background EditText
        if (messageInput.getBackground() != null) {
            // Wrapping and then mutating gives a drawable whose tint does not reach other views
            // that share the same background state. The tinted copy is set back so the tint shows.
            Drawable background = DrawableCompat.wrap(messageInput.getBackground());
            background.mutate().setTint(Color.GREEN);
            messageInput.setBackground(background);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same field order as FeedbackSection, so super(in) reads it back correctly.
        dest.writeString(this.title);
        dest.writeInt(this.titleResId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMessage() {
        // Needs bindViews to have run, because messageInput is null until then. Returns null only
        // when the EditText has no text object; otherwise it returns the text, which may be empty.
        return messageInput.getText() != null ? messageInput.getText().toString() : null;
    }

    public static final Creator<MessageSection> CREATOR = new Creator<MessageSection>() {
        @Override
        public MessageSection createFromParcel(Parcel in) {
            return new MessageSection(in);
        }

        @Override
        public MessageSection[] newArray(int size) {
            return new MessageSection[size];
        }
    };
}
