/*
 * Robolectric tests for the feedback screens. Each report goes to a local FeedbackServer, whose
 * address reaches the app through the feedback.url system property. Most tests open
 * FeedbackActivity with the first intent of the route built by createRoute, fill in fields, attach
 * images through the 32766 picker and tap send. They then read the multipart report the server
 * queued, checking field values, headers and screenshot parts. waitFor and nextReport both give up
 * after 20 seconds, and waitFor keeps idling the main looper so that results posted from sending
 * threads are delivered.
 */
package cz.obrirel.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.obrirel.feedback.widget.SearchInputView;
import cz.obrirel.feedback.widget.ToolbarShadow;
import cz.obrirel.radio.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import root.feedback.DeviceInfo;
import root.feedbackinfo.FeedbackSection;
import root.permission.Permissions;
import stubs.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Created fresh for each test; it queues each received request in reports and answers with its
     * status field.
     */
    private FeedbackServer server;

    @Before
    public void startServer() throws Exception {
        server = new FeedbackServer();
        // Set before any activity opens and cleared in stopServer, so no other test in the same
        // JVM inherits the address.
        System.setProperty("feedback.url", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("feedback.url");
        server.close();
    }

    /** The Info tab's way in: the first intent of createRoute's section. */
    private static Intent infoTabIntent() {
        // A bare Activity, built without setup, serves as the host handed to createRoute.
        Activity host = Robolectric.buildActivity(Activity.class).get();
        return FeedbackRouteActivity.createRoute(host, "rclassic", R.style.Theme_AppRadio).intents.get(0);
    }

    private static FeedbackActivity openFeedback() {
        return Robolectric.buildActivity(FeedbackActivity.class, infoTabIntent()).setup().get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls against a 20-second wall-clock deadline; the 10 ms sleep gives sending threads
        // time to post their results.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private FeedbackServer.Report nextReport() throws InterruptedException {
        // Blocks for up to 20 seconds waiting for the next request; null means none arrived and
        // fails with the message.
        FeedbackServer.Report report = server.reports.poll(20, TimeUnit.SECONDS);
        assertNotNull("no report reached the stand-in", report);
        return report;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static File image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The file holds its own name as UTF-8, so "a.jpg" writes the 5 bytes a.jpg; screenshots()
        // reads each part's text back and compares it with file names.
        Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Taps an add button with the permission granted, and picks the file in the picker. */
    private static void pick(Activity activity, View addButton, File file) {
        // Assumes the storage permission is already granted; without it, the tap asks for
        // permission with code 3 instead of opening the picker.
        addButton.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(32766, picker.requestCode);
        // The result carries the file URI as data with no ClipData, so it is read as a single
        // pick.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static Set<String> screenshots(FeedbackServer.Report report) {
        Set<String> names = new HashSet<>();
        // One name per image part, so the set ignores their order.
        for (FeedbackServer.Part part : report.parts("screenshot[]")) {
            names.add(part.text());
        }
        return names;
    }

    @Test
    public void sendsTheReportFromTheInfoTabAndFinishes() throws Exception {
        FeedbackActivity activity = openFeedback();
        // String.valueOf turns the CharSequence title into text for the comparison, and a null
        // title into "null".
        assertEquals(string(R.string.feedback_title), String.valueOf(activity.getSupportActionBar().getTitle()));
        activity.emailSection.nameInput.setText("Jana");
        activity.emailSection.userEmailInput.setText("jana@example.org");
        activity.messageSection.messageInput.setText("The stream stops at night");

        // The send button and the progress view swap at once on the click, before the request
        // completes.
        activity.sendButton.performClick();
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        assertEquals(View.GONE, activity.sendButton.getVisibility());

        FeedbackServer.Report report = nextReport();
        assertEquals("The stream stops at night", report.text("description"));
        assertEquals("Jana", report.text("user_name"));
        assertEquals("jana@example.org", report.text("user_email"));
        assertEquals("rclassic", report.text("app"));
        // The version must end with a number in parentheses, for example "2.1 (57)".
        assertTrue(report.text("app_version").matches(".*\\(\\d+\\)"));
        assertNotNull(report.text("user_id"));
        assertTrue(report.text("console_log").contains("onCreate"));
        // The device log travels as a file part named device_log, not as a plain field.
        assertEquals("device_log", report.parts("device_log").get(0).filename);
        assertEquals("application/json;version=1", report.accept);
        assertEquals("cs", report.acceptLanguage);
        assertTrue(report.parts("screenshot[]").isEmpty());

        // The activity finishes only after a successful answer, and the sent toast appears at that
        // point.
        waitFor(activity::isFinishing);
        assertEquals(string(R.string.lib_feedback_report_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.reportSent);
    }

    @Test
    public void emptyMessageShowsAToastAndSendsNothing() throws Exception {
        FeedbackActivity activity = openFeedback();
        activity.emailSection.nameInput.setText("Jana");

        // An empty message is rejected before any request is made: the toast appears, the button
        // stays, and the 500 ms poll finds no report.
        activity.sendButton.performClick();

        assertEquals(string(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.sendButton.getVisibility());
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        assertNull(server.reports.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void failedSendShowsAToastAndBringsTheButtonBack() throws Exception {
        FeedbackActivity activity = openFeedback();
        activity.messageSection.messageInput.setText("Hello");

        // an error status
        server.status = 500;
        activity.sendButton.performClick();
        // The server still records the request but answers 500, which the activity treats as a
        // failure.
        assertEquals(500, nextReport().status);
        waitFor(() -> activity.sendButton.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        assertEquals(string(R.string.lib_feedback_report_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // an I/O error: nothing listens any more
        server.close();
        // Cleared so that the following assertion can only see a toast from the second attempt,
        // not the identical one from the first.
        ShadowToast.reset();
        // With the server closed the connection fails, and the same failure path restores the
        // button.
        activity.sendButton.performClick();
        waitFor(() -> activity.sendButton.getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.lib_feedback_report_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void attachesUpToThreeImagesAndSendsThoseNotDeleted() throws Exception {
        FeedbackActivity activity = openFeedback();
        View add = activity.attachmentsSection.addButton;

        // without the storage permission a tap asks for it, with request code 3
        add.performClick();
        // The first tap only asks for permission; Robolectric records the request as an activity
        // started for result with code 3.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode); // not the picker
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.STORAGE);
        // Robolectric does not answer permission requests, so the grant result is delivered by
        // hand; it opens the picker without another tap.
        activity.onRequestPermissionsResult(3, new String[]{Permissions.STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(32766, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("a.jpg"))));

        pick(activity, add, image("b.jpg"));
        pick(activity, add, image("c.jpg"));
        // With three images attached, the add button hides.
        assertEquals(View.GONE, add.getVisibility());
        ViewGroup rows = activity.attachmentsSection.attachmentsLayout;
        // Three images give four children, so the layout holds one child besides the image rows.
        assertEquals(4, rows.getChildCount());
        // the newest row comes first
        assertEquals("c.jpg", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());

        // Newest first puts c.jpg at 0 and b.jpg at 1, so this deletes b.jpg and leaves a.jpg and
        // c.jpg to send.
        rows.getChildAt(1).findViewById(R.id.delete).performClick();
        assertEquals(3, rows.getChildCount());
        assertEquals(View.VISIBLE, add.getVisibility());

        activity.messageSection.messageInput.setText("Two pictures");
        activity.sendButton.performClick();
        FeedbackServer.Report report = nextReport();
        assertEquals(Set.of("a.jpg", "c.jpg"), screenshots(report));
        assertEquals("image/jpeg", report.parts("screenshot[]").get(0).contentType);
    }

    @Test
    public void deviceReportFillsInAndItsLabelTogglesIt() throws Exception {
        FeedbackActivity activity = openFeedback();
        TextView report = activity.deviceInfoSection.reportView;
        TextView label = activity.deviceInfoSection.labelView;

        // Both conditions must hold before the report text is read; the task's status alone does
        // not show that the listener is set.
        waitFor(() -> label.hasOnClickListeners() && activity.deviceInfoSection.reportTask.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(report.getText().toString().contains("appPackage : cz.obrirel.radio"));
        // The report is filled in while it is still collapsed.
        assertEquals(View.GONE, report.getVisibility());
        // expanding collects the report again
        DeviceInfo.model = "Expanded";
        // DeviceInfo.model was just changed, so the text shown after expanding proves that the
        // report is collected again on each expand.
        label.performClick();
        assertEquals(View.VISIBLE, report.getVisibility());
        waitFor(() -> report.getText().toString().contains("model : Expanded"));
        label.performClick();
        assertEquals(View.GONE, report.getVisibility());

        activity.messageSection.messageInput.setText("With the report");
        activity.sendButton.performClick();
        // The diagnostic_log field must match the report text shown at send time.
        assertEquals(report.getText().toString(), nextReport().text("diagnostic_log"));
    }

    @Test
    public void formHidesTheSectionsItIsToldAndItsMenuSends() throws Exception {
        // Granted up front so that pick() finds the picker started for result directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.STORAGE);
        // Both flags set to false hide the email and info sections, while the message and images
        // sections stay visible.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackFormActivity.class)
                .putExtra("ARG_EMAIL", false).putExtra("ARG_INFO", false);
        FeedbackFormActivity activity = Robolectric.buildActivity(FeedbackFormActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.email_section_feedback_form_activity).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.info_section_feedback_form_activity).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message_section_feedback_form_activity).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.images_section_feedback_form_activity).getVisibility());

        View add = activity.findViewById(R.id.add_image_feedback_form_activity);
        pick(activity, add, image("kept.jpg"));
        pick(activity, add, image("deleted.jpg"));
        ViewGroup images = activity.findViewById(R.id.images_feedback_form_activity);
        // Unlike FeedbackActivity's list, these rows run oldest first with nothing else between
        // them: kept.jpg at 0, deleted.jpg at 1.
        images.getChildAt(1).findViewById(R.id.delete).performClick();
        assertEquals(1, images.getChildCount());

        activity.messageInput.setText("From the form");
        // The form sends from its menu item, not from a button.
        shadowOf(activity).clickMenuItem(R.id.send_feedback_form_activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_send_feedback_form_activity).getVisibility());
        FeedbackServer.Report report = nextReport();
        assertEquals("From the form", report.text("description"));
        assertEquals("", report.text("app")); // no SERVICE_ID: sent empty, not a crash
        assertEquals("", report.text("user_email"));
        assertEquals(Set.of("kept.jpg"), screenshots(report));
        waitFor(activity::isFinishing);
        assertEquals(string(R.string.lib_feedback_report_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void routeScreenListsItsSectionsAndARowStartsItsIntent() {
        Activity host = Robolectric.buildActivity(Activity.class).get();
        ArrayList<FeedbackSection> sections = new ArrayList<>();
        // A theme of Integer.MIN_VALUE yields a route whose intent carries no theme extra, as the
        // last assertion checks.
        sections.add(FeedbackRouteActivity.createRoute(host, "rclassic", Integer.MIN_VALUE));
        Intent intent = new Intent(host, FeedbackRouteActivity.class).putParcelableArrayListExtra("sections_extra", sections);
        FeedbackRouteActivity activity = Robolectric.buildActivity(FeedbackRouteActivity.class, intent).setup().get();

        // The first child of the sections container is the view for the single section passed in.
        ViewGroup section = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sections)).getChildAt(0);
        assertEquals(string(R.string.feedback_title), ((TextView) section.findViewById(R.id.label)).getText().toString());
        ViewGroup routes = section.findViewById(R.id.routeInside);
        TextView row = (TextView) routes.getChildAt(0);
        assertEquals(string(R.string.feedback_your_opinion), row.getText().toString());

        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("rclassic", started.getStringExtra("appId_extra"));
        assertFalse(started.hasExtra("theme"));
    }

    @Test
    public void widgetsInflateFromTheirLayouts() {
        FeedbackActivity activity = openFeedback();
        assertTrue(activity.emailSection.userEmailInput instanceof SearchInputView);
        List<View> shadows = new ArrayList<>();
        collect(activity.findViewById(android.R.id.content), ToolbarShadow.class, shadows);
        assertEquals(1, shadows.size());

        // Inflated against a parent for its layout parameters but not attached; collect adds to
        // the same list, so the total goes from 1 to 2.
        View route = LayoutInflater.from(activity).inflate(R.layout.activity_route, new LinearLayout(activity), false);
        collect(route, ToolbarShadow.class, shadows);
        assertEquals(2, shadows.size());
    }

    private static void collect(View view, Class<?> type, List<View> found) {
        // Depth-first: each view is tested before its descendants, so matches are listed in tree
        // order.
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
