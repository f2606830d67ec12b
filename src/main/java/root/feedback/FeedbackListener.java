/*
 * Reacts to the result of sending feedback for the activity held by a FeedbackSendTask: each
 * result is logged, then UI changes are posted to the loading view's queue. Success hides the
 * loading view, shows a toast and finishes the activity; failure hides the view and shows a
 * failure toast but keeps the activity open.
 */
package root.feedback;

import android.view.View;
import android.widget.Toast;

public class FeedbackListener implements FeedbackSender.SendCallback {
    public final FeedbackSendTask host;
    public FeedbackListener(FeedbackSendTask feedbackSendTask){
        host = feedbackSendTask;
    }
    @Override
    public void onSuccess() {
        FeedbackLogger.log(host.activity.getLocalClassName(), "feedbackSent success");
        // Set before the post, so the flag is already true before the UI runnable runs.
        host.activity.reportSent = true;
        host.activity.loadingView.post(new Runnable() {
            @Override
            public void run() {
                host.activity.loadingView.setVisibility(View.GONE);
                Toast.makeText(host.activity, StringRes.lib_feedback_report_sent, Toast.LENGTH_LONG).show();
                host.activity.finish();
            }
        });
    }

    @Override
    public void onFailure() {
        FeedbackLogger.log(host.activity.getLocalClassName(), "feedbackSent failed");
        host.activity.loadingView.post(new Runnable() {
            @Override
            public void run() {
                host.activity.loadingView.setVisibility(View.GONE);
                Toast.makeText(host.activity, StringRes.lib_feedback_report_failed, Toast.LENGTH_LONG).show();
            }
        });
    }
}
