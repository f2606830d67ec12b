/*
 * Shows a dialog built from a KillswitchResponse passed in the launching Intent, with one button
 * per action, and keeps it in front of the app. onCreate fills in the title, message and buttons,
 * then registers the activity for app-wide lifecycle callbacks. When onActivityResumed sees a
 * different activity resume, it relaunches the dialog with the same response and finishes the
 * current copy. Callbacks are unregistered on the paths that finish the dialog and in onDestroy.
 */
package cz.obrirel.killswitch;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.List;

import root.killswitch.KillswitchEvent;
import root.killswitch.Layouts;
import root.killswitch.ViewIds;
import root.model.KillswitchAction;
import root.model.KillswitchResponse;

public final class KillswitchActivity extends AppCompatActivity implements Application.ActivityLifecycleCallbacks {
    /**
     * Class name of the last resumed activity app-wide. It stays null until the first resume is
     * seen, which lets the dialog's own first resume pass without a relaunch.
     */
    public String currentActivityName;
    /**
     * Read from the Intent extra "response" in onCreate and passed on unchanged to any relaunched
     * copy.
     */
    public KillswitchResponse response;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (this) {
            String activityName = activity.getClass().getName();

            boolean sameKillSwitchActivity = getClass().getName().equals(activityName) && getClass().getName().equals(currentActivityName);

            // Example: the dialog resumes first, so nothing happens and its name is recorded. If
            // another activity then resumes, the previous name is non-null and the class differs,
            // so a new dialog starts in a new task and this one finishes. A resume of this same
            // class never relaunches.
            if (currentActivityName != null && !getClass().getName().equals(activityName) && !sameKillSwitchActivity) {
                Intent intent = new Intent(activity, KillswitchActivity.class);
                intent.putExtra("response", response);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // The new copy registers its own callbacks in onCreate, so this copy stops
                // listening before it finishes.
                unregisterCallbacks();
                finish();
            }

            currentActivityName = activityName;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(Layouts.layout_dialog);

        // Together with the empty onBackPressed, neither touches outside nor the back key can
        // close the dialog; only an action can.
        setFinishOnTouchOutside(false);

        // The dialog cannot be built without a response. A missing extra ends in a
        // NullPointerException just below.
        response = getIntent().getParcelableExtra("response");

        TextView title = findViewById(ViewIds.alertTitle);
        if (response == null) {
            throw new NullPointerException();
        }
        title.setText(response.title);

        TextView message = findViewById(ViewIds.message);
        if (response == null) {
            throw new NullPointerException();
        }
        message.setText(response.message);

        List<KillswitchAction> actions = response.actions;
        final ViewGroup actionContainer = findViewById(ViewIds.actionContainer);
        for (int i = 0; i < actions.size(); i++) {
            final KillswitchAction action = actions.get(i);
            // Inflating with actionContainer as root attaches the new views to it and returns the
            // container itself. The button added on pass i is then read back as child i.
            ViewGroup container = (ViewGroup) getLayoutInflater().inflate(Layouts.action_template, actionContainer);
            final Button button = (Button) container.getChildAt(i);
            button.setText(action.title);

            // Each listener captures its own action, so a tap runs the action shown on that
            // button.
            button.setOnClickListener(v -> {
                handleAction(action, v);
            });
        }

        // Registered only after the UI is filled in. From here on, every activity resume in the
        // app is checked by onActivityResumed.
        getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A copy destroyed by the system (e.g. recreated on rotation) must not stay registered.
        unregisterCallbacks();
    }

    public final void unregisterCallbacks() {
        getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    public void handleAction(KillswitchAction action, View view) {
        // Every action is logged before it is dispatched, including names the switch below
        // ignores.
        root.x7.KillswitchLog.logAction(action);
        String actionName = action.name;
        switch (actionName) {
            // Callbacks are removed first, then every activity of the task is finished and the
            // process ends.
            case "die":
                unregisterCallbacks();
                root.x7.KillswitchLog.logEvent(KillswitchEvent.ACTION_DIE);
                ActivityCompat.finishAffinity(this);
                System.exit(0);
                break;
            // Closes only the dialog. Unregistering first keeps the next activity's resume from
            // bringing it back.
            case "cancel":
                unregisterCallbacks();
                root.x7.KillswitchLog.logEvent(KillswitchEvent.INFO_CANCELLED);
                finish();
                break;
            // Opens the link with ACTION_VIEW but leaves the dialog and its callbacks in place.
            case "link":
                String link = action.link;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link));
                startActivity(intent);
                break;
        }
    }

    /**
     * Left empty so the back key cannot dismiss the dialog.
     */
    @Override
    public void onBackPressed() {
    }
}
