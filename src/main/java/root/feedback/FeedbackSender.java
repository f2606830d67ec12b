/*
 * Turns a FeedbackReport into a multipart form POST and reports the outcome to a SendCallback.
 * sendFeedback logs the main fields and calls postMultipart. postMultipart adds six text fields,
 * three log files and every screenshot, picks the final address and executes the request
 * synchronously on the calling thread. sendFeedback then calls onSuccess only for HTTP 200, and
 * onFailure for any other status or for an IOException or JSONException.
 */
package root.feedback;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Objects;

import org.json.JSONException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import root.attachment.Attachment;

public class FeedbackSender {

    /**
     * Interface for receiving the result of feedback sending
     */
    public interface SendCallback {
        void onSuccess();

        void onFailure();
    }

    public SendCallback callback;

    /**
     * The context is held weakly so a pending send does not keep the activity alive; get() returns
     * null once the context has been collected.
     */
    public WeakReference<Context> contextRef;

    public final OkHttpClient client = new OkHttpClient();

    public FeedbackSender(SendCallback callback, Context context) {
        this.callback = callback;
        this.contextRef = new WeakReference<>(context);
    }

    public final boolean postMultipart(String url, FeedbackReport report) throws IOException, JSONException {
        // OkHttp takes no null form value: a missing one is sent empty.
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("user_email", Objects.toString(report.userEmail, ""))
                .addFormDataPart("user_name", Objects.toString(report.userName, ""))
                .addFormDataPart("app_version", Objects.toString(report.appVersion, ""))
                .addFormDataPart("user_id", Objects.toString(report.userId, ""))
                .addFormDataPart("description", Objects.toString(report.description, ""))
                .addFormDataPart("app", Objects.toString(report.appId, ""));
        // Each log goes in a file part whose field name and filename are the same, as raw
        // octet-stream bytes taken from the attachment.
        bodyBuilder.addFormDataPart("console_log", "console_log", RequestBody.create(MediaType.get("application/octet-stream"), report.consoleLog.getData(contextRef.get())));
        bodyBuilder.addFormDataPart("diagnostic_log", "diagnostic_log", RequestBody.create(MediaType.get("application/octet-stream"), report.diagnosticLog.getData(contextRef.get())));
        bodyBuilder.addFormDataPart("device_log", "device_log", RequestBody.create(MediaType.get("application/octet-stream"), report.deviceLog.getData(contextRef.get())));

        int screenshotIndex = 0;
        // Screenshots share the field name screenshot[] and are told apart by filename, so two
        // attachments become screenshot0 and screenshot1.
        for (Attachment screenshot : report.screenshots) {
            bodyBuilder.addFormDataPart("screenshot[]", "screenshot" + screenshotIndex, RequestBody.create(MediaType.get("image/jpeg"), screenshot.getData(contextRef.get())));
            screenshotIndex++;
        }

        // The setting feedback.url, when given, replaces the address (run and tests: this machine).
        url = System.getProperty("feedback.url", url);
        // Web socket schemes are sent over plain HTTP(S)
        if (url.regionMatches(true, 0, "ws:", 0, 3)) {
            // Matching ignores case and replaces only the 3- or 4-character prefix, so a WSS:
            // address becomes https: with the rest unchanged.
            url = "http:" + url.substring(3);
        } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
            url = "https:" + url.substring(4);
        }
        Request request = new Request.Builder().url(url).post(bodyBuilder.build())
                .header("Accept", "application/json;version=1")
                .header("Accept-Language", "cs")
                .build();

        try (Response response = FirebasePerfOkHttpClient.execute(client.newCall(request))) {
            // Only exactly 200 counts as sent, so 201 or 204 report failure; try-with-resources
            // closes the response either way.
            return response.code() == 200;
        }
    }

    /**
     * Sends the feedback to the REST API and notifies the callback
     * @param report feedback informations
     */
    public void sendFeedback(FeedbackReport report) {
        try {
            // String concatenation prints absent fields as null in this log line.
            FeedbackLogger.log(this.getClass().getName(), "Calling feedback " + report.userEmail + "," + report.appVersion + "," + report.userId + "," + report.appId + "," + report.description);

            boolean result = postMultipart("https://api.example/send_feedback", report);
            if (result) {
                callback.onSuccess();
            }
            else {
                callback.onFailure();
            }
        }
        catch (IOException | JSONException ex) {
            // Network and JSON errors end here and are reported as onFailure instead of being
            // thrown to the calling task.
            ex.printStackTrace();
            FeedbackLogger.log(FeedbackSender.class.getName(), ex.getMessage());
            callback.onFailure();
        }
    }
}
