/*
 * Click handler that switches a DeviceInfoSection's report view between shown and gone, and swaps
 * the label's end icon between the up and down expand drawables. Each expansion restarts
 * collection of the device report.
 */
package root.feedbackinfo;

import android.view.View;

import root.feedback.ColorRes;
import root.feedback.DrawableRes;
import root.uitools.FeedbackUiTools;

public class ExpandToggleListener implements View.OnClickListener {

    public final DeviceInfoSection item;

    public ExpandToggleListener(DeviceInfoSection item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (item.reportView.getVisibility() == View.GONE) {
            item.reportView.setVisibility(View.VISIBLE);
            // The drawable goes in the right slot; with intrinsic bounds the drawable keeps its
            // own size.
            item.labelView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    FeedbackUiTools.tintedDrawable(v.getContext(), DrawableRes.ic_expand_up, ColorRes.color_icon_gray), null);

            // Any earlier task is cancelled before a new one replaces it in reportTask, so only
            // the latest task is meant to fill the view. Collapsing does not cancel a running
            // task.
            if (item.reportTask != null) {
                item.reportTask.cancel(true);
            }
            item.reportTask = new CollectDeviceInfoTask(item);
            item.reportTask.execute();
        } else {
            item.reportView.setVisibility(View.GONE);
            item.labelView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    FeedbackUiTools.tintedDrawable(v.getContext(), DrawableRes.ic_expand, ColorRes.color_icon_gray), null);
        }
    }
}
