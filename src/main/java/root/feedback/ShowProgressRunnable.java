package root.feedback;

import android.view.View;

/**
 * Changes a view, so it must run on that view's UI thread.
 */
public class ShowProgressRunnable implements Runnable{
    public final FeedbackSendTask host;
    public ShowProgressRunnable(FeedbackSendTask feedbackSendTask){
        host = feedbackSendTask;
    }
    @Override
    public void run() {
        host.activity.sendButton.setVisibility(View.VISIBLE);
    }
}
