/*
 * Feedback section that lists labelled navigation routes. labels and intents are parallel lists:
 * index i of one pairs with index i of the other. bindViews keeps the host activity through a weak
 * reference and, for each pair, adds a 50 dp tall text row whose RouteClickListener starts that
 * intent, with a 1 dp gray divider between rows. Both lists are parcelled after the base title
 * fields, in the order the Parcel constructor reads them.
 */
package root.feedbackinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import root.feedback.IdRes;
import root.feedback.LayoutRes;

@SuppressWarnings("unused")
public class RouteSection extends FeedbackSection implements Parcelable {

    /**
     * Must be as long as intents, because bindViews reads intents.get(i) for every label index.
     */
    public ArrayList<String> labels = new ArrayList<>();
    public ArrayList<Intent> intents = new ArrayList<>();
    public WeakReference<Activity> activityRef;

    public RouteSection(Parcel in) {
        super(in);
        this.labels = in.createStringArrayList();
        this.intents = in.createTypedArrayList(Intent.CREATOR);
    }

    /**
     * Starts with one label and intent; any further pairs must be added to both lists together.
     */
    public RouteSection(int titleId, String label, Intent intent) {
        this.labels.add(label);
        this.titleResId = titleId;
        this.intents.add(intent);
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.section_route;
    }

    @Override
    public void bindViews(View sectionView) {
        // The host context must be an Activity. Click listeners reach it through a weak reference
        // that does not keep it alive.
        activityRef = new WeakReference<Activity>((Activity) sectionView.getContext());
        ViewGroup routeContainer = sectionView.findViewById(IdRes.routeInside);
        for(int i = 0; i < labels.size(); i++) {
            String labelText = labels.get(i);
            Intent intent = intents.get(i);

            TextView routeLine = null;
            // Rows are built only while the activity can still be reached. Otherwise routeLine
            // stays null, the loop stops, and rows already added stay in place.
            if (activityRef != null && activityRef.get() != null) {
                Context context = activityRef.get();
                routeLine = new TextView(context);
                LinearLayout.LayoutParams params = new LinearLayout
                        .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(50, context));
                // Side margins of 16 dp; at 320 dpi dpToPx gives 32 px on each side.
                params.rightMargin = params.leftMargin = dpToPx(16, context);
                routeLine.setGravity(Gravity.CENTER_VERTICAL);
                routeLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                routeLine.setLayoutParams(params);
                routeLine.setText(labelText);

                RouteClickListener clickListener = new RouteClickListener(this, intent);
                routeLine.setOnClickListener(clickListener);
            }

            if (routeLine == null){
                break;
            }
            routeContainer.addView(routeLine);
            // A divider follows each row except the last, so n routes get n - 1 dividers.
            if (labels.size() > 1 && i != labels.size()-1) {
                View divider = null;
                if (activityRef != null && activityRef.get() != null) {
                    Context context = activityRef.get();
                    divider = new View(context);
                    LinearLayout.LayoutParams params = new LinearLayout
                            .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(1, context));
                    // Only a left inset, so the divider runs to the right edge.
                    params.leftMargin = dpToPx(16, context);
                    divider.setBackgroundColor(ContextCompat.getColor(context, android.R.color.darker_gray));
                    divider.setLayoutParams(params);
                }
                routeContainer.addView(divider);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.titleResId);
        // The order must match the Parcel constructor: title, titleResId, labels, intents.
        dest.writeStringList(this.labels);
        dest.writeTypedList(intents);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RouteSection> CREATOR = new Creator<RouteSection>() {
        @Override
        public RouteSection createFromParcel(Parcel in) {
            return new RouteSection(in);
        }

        @Override
        public RouteSection[] newArray(int size) {
            return new RouteSection[size];
        }
    };
}
