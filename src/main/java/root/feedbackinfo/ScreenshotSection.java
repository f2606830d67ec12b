/*
 * Feedback section for file attachments, shown as thumbnails in a FlexboxLayout; its add button is
 * hidden once three are attached. bindViews keeps the FeedbackActivity through a weak reference
 * and wires the add button either to a permission request or to the attachment picker. It also
 * creates one delete listener shared by every row. addAttachment appends to the list and calls
 * rebuildAttachments, which removes the old rows and inflates one row per attachment; a delete
 * click removes the tagged attachment and rebuilds the rows. Attachments are parcelled as an array
 * after the base title fields.
 */
package root.feedbackinfo;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.flexbox.FlexboxLayout;

import cz.obrirel.feedback.FeedbackActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import root.attachment.Attachment;
import root.feedback.DimensionIds;
import root.feedback.DrawableRes;
import root.feedback.FeedbackLogger;
import root.feedback.IdRes;
import root.feedback.StringRes;
import root.feedback.LayoutRes;
import root.permission.Permissions;
import root.uitools.FeedbackUiTools;

public class ScreenshotSection extends FeedbackSection implements Parcelable {

    /**
     * Kept in the order they were added. Each row is inserted at index 0, so the newest appears
     * first.
     */
    public ArrayList<Attachment> attachments = new ArrayList<>();

    public FlexboxLayout attachmentsLayout;
    public ImageView addButton;
    public View.OnClickListener removeListener;
    public WeakReference<FeedbackActivity> activityRef;

    public ScreenshotSection() {
        this.titleResId = StringRes.feedback_screenshot_label;
    }

    public ScreenshotSection(Parcel in) {
        super(in);
        // Reads back the array written by writeToParcel, after super(in) has read the title
        // fields; the Attachment class loader is needed to recreate that type.
        Parcelable[] parcelables = in.readParcelableArray(Attachment.class.getClassLoader());
        this.attachments = new ArrayList<>();
        for (Parcelable parcelable : parcelables) {
            this.attachments.add((Attachment) parcelable);
        }
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.section_screenshot;
    }

    @Override
    public void bindViews(final View sectionView) {
        // The section view's context must be a FeedbackActivity, or this cast throws
        // ClassCastException.
        activityRef = new WeakReference<FeedbackActivity>((FeedbackActivity) sectionView.getContext());
        this.attachmentsLayout = sectionView.findViewById(IdRes.reportImages);
        this.addButton = sectionView.findViewById(IdRes.reportAddImage);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Permissions.isGranted(sectionView.getContext())) {
                    // find the activity behind any context wrappers
                    Activity activity = null;
                    for (Context context = sectionView.getContext(); context instanceof ContextWrapper;
                            context = ((ContextWrapper) context).getBaseContext()) {
                        if (context instanceof Activity) {
                            activity = (Activity) context;
                            break;
                        }
                    }
                    // If no Activity turns up in the chain of context wrappers, null is passed
                    // here.
                    Permissions.request(activity);
                } else {
                    requestAttachment();
                }
            }
        });
        // One listener serves every delete button; each click finds its attachment through the
        // button's tag.
        this.removeListener = new RemoveAttachmentListener();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.titleResId);
        // The list is copied into a typed array because writeParcelableArray takes an array.
        Attachment[] array = new Attachment[attachments.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = attachments.get(i);
        }
        dest.writeParcelableArray(array, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScreenshotSection> CREATOR = new Creator<ScreenshotSection>() {
        @Override
        public ScreenshotSection createFromParcel(Parcel in) {
            return new ScreenshotSection(in);
        }

        @Override
        public ScreenshotSection[] newArray(int size) {
            return new ScreenshotSection[size];
        }
    };

    public void addAttachment(Attachment attachment) {
        FeedbackLogger.log(ScreenshotSection.class.getName(), "addAttachment");
        this.attachments.add(attachment);
        // The list is always updated, but rows are rebuilt only while the activity is alive and
        // not finishing. bindViews must have set activityRef before this is called.
        if (activityRef.get() != null && !activityRef.get().isFinishing()) {
            rebuildAttachments();
        }
    }

    public void requestAttachment() {
        FeedbackLogger.log(ScreenshotSection.class.getName(), "requestAttachment");
        if (activityRef.get() != null && !activityRef.get().isFinishing()) {
            // The keyboard is hidden before the picker opens.
            activityRef.get().hideKeyboard();
            FeedbackUiTools.openAttachmentPicker(activityRef.get(), false);
        }
    }

    public void rebuildAttachments() {
        if (activityRef.get() == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(activityRef.get());
        int size = activityRef.get().getResources().getDimensionPixelSize(DimensionIds.image_attachment_size);
        // Removes every child except the last, which stays in place, so running the rebuild again
        // never adds rows twice.
        attachmentsLayout.removeViews(0, attachmentsLayout.getChildCount() - 1);
        for (Attachment attachment : attachments) {
            ViewGroup row = (ViewGroup) inflater.inflate(LayoutRes.image_attachment, attachmentsLayout, false);
            ImageView thumbnail = row.findViewById(IdRes.image);
            TextView nameView = row.findViewById(IdRes.name);
            ImageButton deleteButton = row.findViewById(IdRes.delete);

            FragmentActivity host = activityRef.get();
            String source = attachment.getUri();
            // Glide loads the URI center-cropped at size by size pixels, with the photo
            // placeholder shown while loading and the file placeholder shown if loading fails.
            Glide.with(host).load(source).apply(
                new RequestOptions().centerCrop().placeholder(DrawableRes.bm_photo)
                    .override(size, size).error(DrawableRes.bm_file_placeholder)).into(thumbnail);
            deleteButton.setOnClickListener(removeListener);
            // The tag carries the attachment to RemoveAttachmentListener.
            deleteButton.setTag(attachment);

            nameView.setText(attachment.getName());
            row.setPadding(10, 10, 10, 10);
            // Index 0 puts each row before the earlier ones, so later attachments appear first and
            // all rows stay before the kept last child.
            attachmentsLayout.addView(row, 0);
        }
        // The add button is visible only while there are fewer than three attachments; at three or
        // more it is gone.
        addButton.setVisibility(attachments.size() < 3 ? View.VISIBLE : View.GONE);
    }
    public class RemoveAttachmentListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Attachment attachment = (Attachment) v.getTag();
            // The delete button's direct parent is taken to be the row that rebuildAttachments
            // inflated.
            View row = (View) v.getParent();

            FeedbackLogger.log(ScreenshotSection.class.getName(), "removeAttachment");
            // The row is removed at once; rebuildAttachments then redraws every remaining row from
            // the list.
            attachmentsLayout.removeView(row);
            // ArrayList.remove(Object) drops only the first element equal to attachment.
            attachments.remove(attachment);
            rebuildAttachments();
        }
    }
}
