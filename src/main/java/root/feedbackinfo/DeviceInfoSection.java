/*
 * Shows device information as a section of the feedback screen. bindViews takes the hosting
 * FeedbackActivity from the view's context, finds the label and report views, and puts a
 * gray-tinted expand icon at the label's end. appendRow builds each report row twice: as plain
 * text in a caller's buffer and as HTML in htmlReport.
 */
package root.feedbackinfo;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import cz.obrirel.feedback.FeedbackActivity;

import java.lang.ref.WeakReference;

import root.feedback.ColorRes;
import root.feedback.DrawableRes;
import root.feedback.IdRes;
import root.feedback.StringRes;
import root.feedback.LayoutRes;
import root.uitools.FeedbackUiTools;

public class DeviceInfoSection extends FeedbackSection implements Parcelable {

    public static final Creator<DeviceInfoSection> CREATOR = new Creator<DeviceInfoSection>() {

        @Override
        public DeviceInfoSection createFromParcel(Parcel source) {
            return new DeviceInfoSection(source);
        }

        @Override
        public DeviceInfoSection[] newArray(int size) {
            return new DeviceInfoSection[size];
        }
    };

    public TextView labelView;
    public TextView reportView;

    public StringBuilder htmlReport = new StringBuilder();

    public AsyncTask<Void, Void, String> reportTask;

    public WeakReference<FeedbackActivity> activityRef;

    public DeviceInfoSection() {
        titleResId = StringRes.feedback_info_label;
    }

    public DeviceInfoSection(Parcel in) {
        super(in);
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.section_sent_info;
    }

    @Override
    public void bindViews(View view) {
        // The cast throws ClassCastException if the view's context is not a FeedbackActivity; the
        // weak reference keeps this section from holding the activity alive.
        activityRef = new WeakReference<>((FeedbackActivity) view.getContext());

        reportView = (TextView) view.findViewById(IdRes.systemReportInfo);
        labelView = (TextView) view.findViewById(IdRes.label);

        labelView.setCompoundDrawablesWithIntrinsicBounds(null, null, FeedbackUiTools.tintedDrawable(activityRef.get(), DrawableRes.ic_expand, ColorRes.color_icon_gray), null);
    }

    // Appends one row both to the plain-text report and to the item's HTML report.
    public static void appendRow(DeviceInfoSection item, String rowName, Object value, StringBuilder plainText, boolean addNewLine) {
        // A null value becomes empty text and HTML breaks become newlines, so "Model" with "A<br
        // />B" gives "Model : A\nB" followed by a blank line.
        plainText.append(rowName).append(" : ").append(value == null ? "" : value.toString().replace("<br />", "\n")).append("\n").append("\n");

        // StringBuilder writes a null value here as the text "null".
        item.htmlReport.append(rowName).append(": ").append(value).append("<br />");

        // An extra break leaves a blank line after this row in the HTML.
        if (addNewLine) {
            item.htmlReport.append("<br />");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The creator hands the parcel to the superclass constructor, so this write order must
        // match its read order.
        dest.writeString(title);
        dest.writeInt(titleResId);
    }
}
