package root.feedback;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;

import root.attachment.Attachment;
import root.certificates.a0;
import root.certificates.c0;
import root.certificates.e0;
import root.certificates.w;
import root.certificates.y;
import root.certificates.z;

/**
 * postMultipart blocks on the network, so sendFeedback must not be called on the main thread.
 */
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
     * A weak reference does not keep the context alive. get() can return null once the context has
     * been collected.
     */
    public WeakReference<Context> contextRef;

    public final a0 client = new a0();

    public FeedbackSender(SendCallback callback, Context context) {
        this.callback = callback;
        this.contextRef = new WeakReference<>(context);
    }

    public final boolean postMultipart(String url, FeedbackReport request) throws IOException, JSONException {
        z.a bodyBuilder = new z.a();
        y type = z.h_3;
        // Throws IllegalArgumentException unless the chosen type's b field is "multipart".
        if (!"multipart".equals(type.b)) {
            throw new IllegalArgumentException("multipart != " + type);
        }
        bodyBuilder.b = type;
        bodyBuilder.b(z.c.a("user_email", request.userEmail));
        bodyBuilder.b(z.c.a("user_name", request.userName));
        bodyBuilder.b(z.c.a("app_version", request.appVersion));
        bodyBuilder.b(z.c.a("user_id", request.userId));
        bodyBuilder.b(z.c.a("description", request.description));
        bodyBuilder.b(z.c.a("app", request.appId));
        // The three log parts are always added, even when a log is empty.
        bodyBuilder.a("console_log", "console_log", e0.c(y.a("application/octet-stream"), request.consoleLog.getData(contextRef.get())));
        bodyBuilder.a("diagnostic_log", "diagnostic_log", e0.c(y.a("application/octet-stream"), request.diagnosticLog.getData(contextRef.get())));
        bodyBuilder.a("device_log", "device_log", e0.c(y.a("application/octet-stream"), request.deviceLog.getData(contextRef.get())));

        int screenshotIndex = 0;
        for (Attachment screenshot : request.screenshots) {
            // All screenshots share the field name "screenshot[]". Their filenames follow list
            // order: screenshot0, screenshot1, and so on. An empty list adds no part.
            bodyBuilder.a("screenshot[]", "screenshot" + screenshotIndex, e0.c(y.a("image/jpeg"), screenshot.getData(contextRef.get())));
            screenshotIndex++;
        }
        if (bodyBuilder.c_3.isEmpty()) {
            throw new IllegalStateException("Multipart body must have at least one part.");
        }
        z body = new z(bodyBuilder.a_5, bodyBuilder.b, root.nc.c.B(bodyBuilder.c_3));

        c0.a requestBuilder = new c0.a();
        // Web socket schemes are sent over plain HTTP(S)
        if (url.regionMatches(true, 0, "ws:", 0, 3)) {
            url = "http:" + url.substring(3);
        } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
            url = "https:" + url.substring(4);
        }
        w.a urlBuilder = new w.a();
        urlBuilder.d(null, url);
        requestBuilder.e(urlBuilder.a());
        requestBuilder.c("POST", body);
        requestBuilder.c_3.d("Accept", "application/json;version=1");
        requestBuilder.c_3.d("Accept-Language", "cs");
        c0 req = requestBuilder.a();

        // Only the exact value 200 returns true. Any other value makes sendFeedback call
        // onFailure.
        return FirebasePerfOkHttpClient.execute(new root.qc.e(client, req, false)).i == 200;
    }

    /**
     * Sends the feedback to the REST API and notifies the callback
     * @param request feedback informations
     */
    public void sendFeedback(FeedbackReport request) {
        try {
            FeedbackLogger.log(this.getClass().getName(), "Calling feedback " + request.userEmail + "," + request.appVersion + "," + request.userId + "," + request.appId + "," + request.description);

            boolean result = postMultipart("https://api.example/send_feedback", request);
            if (result) {
                callback.onSuccess();
            }
            else {
                callback.onFailure();
            }
        }
        catch (IOException | JSONException ex) {
            ex.printStackTrace();
            FeedbackLogger.log(FeedbackSender.class.getName(), ex.getMessage());
            callback.onFailure();
        }
    }
}
