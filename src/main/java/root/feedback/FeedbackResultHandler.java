/*
 * Receives the outcome of a feedback send and shows it in the form activity. Each result is
 * logged, then the progress indicator is hidden and a long toast is shown. The UI work is posted
 * with runOnUiThread because the callbacks may arrive on the sending thread.
 */
package root.feedback;

import android.view.View;
import android.widget.Toast;

import cz.obrirel.feedback.FeedbackFormActivity;

public class FeedbackResultHandler implements FeedbackSender.SendCallback {

    public final FeedbackFormActivity activity;

    public FeedbackResultHandler(FeedbackFormActivity.SendFeedbackTask sendFeedbackTask, FeedbackFormActivity activity) {
        this.activity = activity;
    }

    /**
     * Feedback sending was succesful
     */
    @Override
    public void onSuccess() {
        FeedbackLogger.log(activity.getLocalClassName(), "feedbackSent success");
        activity.runOnUiThread(() -> {
            activity.findViewById(IdRes.progress_send_feedback_form_activity).setVisibility(View.GONE);
            Toast.makeText(activity, StringRes.lib_feedback_report_sent, Toast.LENGTH_LONG).show();
            // Only success closes the form; onFailure leaves the activity open with the entered
            // data.
            activity.finish();
        });
    }

    /**
     * Error during sending feedback
     */
    @Override
    public void onFailure() {
        FeedbackLogger.log(activity.getLocalClassName(), "feedbackSent failed");
        activity.runOnUiThread(() -> {
            activity.findViewById(IdRes.progress_send_feedback_form_activity).setVisibility(View.GONE);
            Toast.makeText(activity, StringRes.lib_feedback_report_failed, Toast.LENGTH_LONG).show();
        });
    }
}
