/*
 * Base type for a feedback form section. inflate builds the shared section frame, inflates the
 * subclass layout into it, sets the title label, and then calls bindViews, which subclasses
 * override to find their own views. Only title and titleResId are parcelled here; the shown
 * subclasses that keep more state write it after these two fields.
 */
package root.feedbackinfo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import root.feedback.IdRes;
import root.feedback.LayoutRes;

@SuppressWarnings({"ResultOfMethodCallIgnored", "unused"})
public class FeedbackSection implements Parcelable {

  public String title;
  public int titleResId;

  public FeedbackSection() {
  }

  public FeedbackSection(Parcel in) {
    this.title = in.readString();
    this.titleResId = in.readInt();
  }

  public final View inflate(Context context, ViewGroup container) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // The frame is inflated without attaching, so it can be filled first and added to the
    // container only at the end.
    View frame = inflater.inflate(LayoutRes.feedback_section, container, false);
    // With attach set to true, inflate returns the frame itself. sectionView is therefore the
    // frame holding the subclass layout, and later lookups search both.
    View sectionView = inflater.inflate(getLayoutResId(), (ViewGroup) frame, true);

    TextView labelView = sectionView.findViewById(IdRes.label);
    // A zero titleResId gives an empty label; the title string is not used here.
    labelView.setText(titleResId != 0 ? context.getString(titleResId) : "");

    // bindViews runs before the frame is added to the container.
    bindViews(sectionView);

    container.addView(frame);
    return sectionView;
  }

  public int getLayoutResId() {
    // Subclasses override this; the default inflates another copy of the frame layout into the
    // frame.
    return LayoutRes.feedback_section;
  }

  public void bindViews(View view) {
    // default is empty
  }

  public int dpToPx(float dp, Context context){
    // Scales by densityDpi / 160 and truncates toward zero; for example, 16 dp at 480 dpi gives 16
    // * 3 = 48 px.
    return (int) (dp * ((float) context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.title);
    dest.writeInt(this.titleResId);
  }

  public static final Creator<FeedbackSection> CREATOR = new Creator<FeedbackSection>() {
    @Override
    public FeedbackSection createFromParcel(Parcel in) {
      return new FeedbackSection(in);
    }

    @Override
    public FeedbackSection[] newArray(int size) {
      return new FeedbackSection[size];
    }
  };
}
