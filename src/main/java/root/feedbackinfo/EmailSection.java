/*
 * Feedback section for the user's name and email. It inflates its own layout, keeps references to
 * the two input views once bound, and parcels only the title fields it inherits from
 * FeedbackSection.
 */
package root.feedbackinfo;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;

import cz.obrirel.feedback.FeedbackActivity;
import cz.obrirel.feedback.widget.SearchInputView;

import root.feedback.IdRes;
import root.feedback.StringRes;
import root.feedback.LayoutRes;

@SuppressWarnings("unused")
public class EmailSection extends FeedbackSection implements Parcelable {

    public EditText nameInput;
    public SearchInputView userEmailInput;

    public EmailSection() {
        // The title resource is set only here; the Parcel constructor restores it from the parcel
        // instead.
        this.titleResId = StringRes.feedback_email_label;
    }

    public EmailSection(Parcel in) {
        super(in);
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.section_email;
    }

    @Override
    public void bindViews(View sectionView) {
        // The section view's context must be a FeedbackActivity, or this cast throws
        // ClassCastException.
        FeedbackActivity activity = (FeedbackActivity) sectionView.getContext();
        this.nameInput = sectionView.findViewById(IdRes.systemReportName);
        this.userEmailInput = sectionView.findViewById(IdRes.systemReportUserEmail);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the same two fields in the same order as FeedbackSection, matching what super(in)
        // reads back.
        dest.writeString(this.title);
        dest.writeInt(this.titleResId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EmailSection> CREATOR = new Creator<EmailSection>() {
        @Override
        public EmailSection createFromParcel(Parcel in) {
            return new EmailSection(in);
        }

        @Override
        public EmailSection[] newArray(int size) {
            return new EmailSection[size];
        }
    };
}
