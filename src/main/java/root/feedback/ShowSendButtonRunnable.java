/*
 * Shows the send button of the FeedbackSendTask's activity when run, changing nothing else.
 */
package root.feedback;

import android.view.View;

public class ShowSendButtonRunnable implements Runnable{
    public final FeedbackSendTask host;
    public ShowSendButtonRunnable(FeedbackSendTask feedbackSendTask){
        host = feedbackSendTask;
    }
    @Override
    public void run() {
        host.activity.sendButton.setVisibility(View.VISIBLE);
    }
}
