/*
 * Starts a system chooser for openable image content and turns the chosen result into
 * FileAttachment objects, one per returned URI. A separate helper returns a tinted copy of a
 * drawable resource. The picker call and the result conversion are linked only through the request
 * code, which the calling activity must check in onActivityResult before it passes the Intent
 * here.
 */
package root.uitools;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import root.attachment.Attachment;
import root.attachment.FileAttachment;

/**
 * The feedback screens' image picker (result code 32766) and tinted icons.
 */
public final class FeedbackUiTools {

    public static void openAttachmentPicker(Activity activity, boolean allowMultiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        activity.startActivityForResult(Intent.createChooser(intent, null), 32766);
    }

    public static Attachment[] attachmentsFromResult(Activity activity, Intent data) {
        ClipData clip = data.getClipData();
        // A single pick arrives as the Intent's data with no ClipData, while picks made with
        // EXTRA_ALLOW_MULTIPLE arrive as ClipData items.
        if (clip == null) {
            return new Attachment[]{new FileAttachment(data.getData().toString())};
        }
        Attachment[] attachments = new Attachment[clip.getItemCount()];
        for (int i = 0; i < attachments.length; i++) {
            Uri uri = clip.getItemAt(i).getUri();
            attachments[i] = new FileAttachment(uri.toString());
        }
        return attachments;
    }

    public static Drawable tintedDrawable(Context context, int drawableRes, int colorRes) {
        // mutate() gives this drawable its own state, so the tint does not reach other drawables
        // loaded from the same resource.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes)).mutate();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
        return drawable;
    }
}
