/*
 * Robolectric tests for KillswitchActivity, started each time from a parcelled intent whose
 * KillswitchResponse holds three actions: die, cancel and link. Each test taps a button or drives
 * the lifecycle, then checks what was started, whether the activity finishes, and the lines logged
 * under the "Killswitch" tag, which hold each action and then its event. Several tests start a
 * plain Activity afterwards to see whether the dialog relaunches itself over it.
 */
package cz.obrirel.killswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cz.obrirel.radio.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import root.model.KillswitchAction;
import root.model.KillswitchResponse;

@RunWith(RobolectricTestRunner.class)
public class KillswitchActivityTest {

    /** Starts the screen with a parcelled intent, as another program does. */
    private static KillswitchActivity start() {
        // Buttons follow list order: index 0 is Quit (die), 1 is Later (cancel) and 2 is Update
        // (link, the only one with a URL).
        KillswitchResponse response = new KillswitchResponse("Update needed", "This version has stopped working.",
                Arrays.asList(new KillswitchAction("Quit", "die", null), new KillswitchAction("Later", "cancel", null),
                        new KillswitchAction("Update", "link", "http://localhost/update")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KillswitchActivity.class).putExtra("response", response);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // Needed so that KillswitchResponse, a custom Parcelable, can be read back out of the
        // extras.
        received.setExtrasClassLoader(KillswitchActivity.class.getClassLoader());
        parcel.recycle();
        return Robolectric.buildActivity(KillswitchActivity.class, received).setup().get();
    }

    private static Button button(Activity activity, int index) {
        return (Button) ((ViewGroup) activity.findViewById(R.id.actionContainer)).getChildAt(index);
    }

    private static List<String> reports() {
        List<String> reports = new ArrayList<>();
        // Only the Killswitch tag is read, so the list holds KillswitchLog's lines, such as
        // "action die: Quit" for the first action.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Killswitch")) {
            reports.add(item.msg);
        }
        return reports;
    }

    @Test
    public void showsTitleMessageAndOneButtonPerActionAndLinkOpens() {
        KillswitchActivity activity = start();

        assertEquals("Update needed", ((TextView) activity.findViewById(R.id.alertTitle)).getText().toString());
        // The default dialog title view is absent; only alertTitle shows the response title.
        assertNull(activity.findViewById(androidx.appcompat.R.id.title));
        assertEquals("This version has stopped working.", ((TextView) activity.findViewById(R.id.message)).getText().toString());
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.actionContainer)).getChildCount());
        assertEquals("Quit", button(activity, 0).getText().toString());
        assertEquals("Later", button(activity, 1).getText().toString());

        button(activity, 2).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://localhost/update", opened.getDataString());
        // Opening the link leaves the dialog in place.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void dieReportsAndClosesTheApp() {
        KillswitchActivity activity = start();
        SecurityManager before = System.getSecurityManager();
        // Replaced so that System.exit throws a SecurityException carrying the status instead of
        // ending the test JVM. checkPermission allows everything else, including restoring the
        // previous manager in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            button(activity, 0).performClick();
            fail("the process did not exit");
        } catch (SecurityException expected) {
            // The die action exits with status 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The action line comes before the event line, and both are logged before the exit.
        assertEquals(Arrays.asList("action die: Quit", "event ACTION_DIE"), reports());
        // Besides exiting, the die action finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelReportsAndFinishes() {
        KillswitchActivity activity = start();

        button(activity, 1).performClick();

        assertEquals(Arrays.asList("action cancel: Later", "event INFO_CANCELLED"), reports());
        assertTrue(activity.isFinishing());
        // It no longer comes back once cancelled.
        Robolectric.buildActivity(Activity.class).setup();
        // Another activity reached resume after cancelling, yet nothing was started, so a
        // cancelled dialog does not relaunch.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void comesBackOverAnotherResumedActivityAndBackDoesNothing() {
        KillswitchActivity activity = start();

        // Back is ignored, and the dialog stays open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        Robolectric.buildActivity(Activity.class).setup();
        // Resuming another activity relaunches the dialog in a new task with the same response,
        // and the original instance finishes.
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(KillswitchActivity.class.getName(), again.getComponent().getClassName());
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        KillswitchResponse response = again.getParcelableExtra("response");
        assertEquals("Update needed", response.title);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecreatedDialogComesBackOnlyOnce() {
        KillswitchActivity activity = start();
        // After recreate and an idle, resuming another activity starts exactly one relaunch; the
        // second read finds nothing.
        activity.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        Robolectric.buildActivity(Activity.class).setup();
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(KillswitchActivity.class.getName(), again.getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
