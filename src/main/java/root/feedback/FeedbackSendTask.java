/*
 * Gathers a feedback report off the main thread and sends it. doInBackground reads the user's
 * email and name, the app version, the appId intent extra, the message, the attachments and the
 * console log from the activity. It captures up to 1000 lines of logcat and the device-info text
 * into the private files "applog" and "deviceInfo", and attaches both by path. It then sends
 * synchronously through FeedbackSender with a FeedbackListener, and only afterwards posts a
 * ShowSendButtonRunnable to the send button.
 */
package root.feedback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import cz.obrirel.feedback.FeedbackActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import root.attachment.LogAttachment;

public class FeedbackSendTask extends AsyncTask<Void, Integer, Void> {

    public final FeedbackActivity activity;

    public FeedbackSendTask(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public Void doInBackground(Void... params) {
        // A task cancelled before it starts builds and sends nothing and returns null.
        if (!isCancelled()) {
            FeedbackReport report = new FeedbackReport();
            AutoCompleteTextView emailInput = activity.emailSection.userEmailInput;
            // Either input can be absent from the email section; the field is then left null, and
            // the sender later sends it as an empty value.
            report.userEmail = emailInput == null ? null : emailInput.getText().toString();
            EditText nameInput = activity.emailSection.nameInput;
            report.userName = nameInput == null ? null : nameInput.getText().toString();
            String appVersion;
            try {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                // The version is the name plus the code in parentheses, so versionName 2.1 with
                // versionCode 21 gives "2.1(21)"; if the package lookup fails, the field stays
                // null.
                appVersion = packageInfo.versionName + "(" + packageInfo.versionCode + ")";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                appVersion = null;
            }
            report.appVersion = appVersion;
            report.appId = activity.getIntent().getStringExtra("appId_extra");
            report.description = activity.messageSection.getMessage();
            report.screenshots = activity.attachmentsSection.attachments;
            report.consoleLog = new LogAttachment(FeedbackLogger.getConsoleLog());

            // Collect at most 1000 lines of the logcat output
            StringBuilder builder = new StringBuilder();
            try {
                // logcat -d dumps the current buffer and exits, so the read loop ends at end of
                // stream instead of waiting for new lines.
                Process process = Runtime.getRuntime().exec("logcat -d");
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                int lineCount = 0;
                while (true) {
                    String line = reader.readLine();
                    // The 1001st line is read but not appended, so at most 1000 lines are kept; a
                    // read failure keeps whatever was already collected.
                    if (line == null || lineCount >= 1000) {
                        break;
                    }
                    builder.append(line);
                    builder.append("\n");
                    lineCount++;
                }
                reader.close();
                process.destroy();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String appLog = builder.toString();
            try {
                // MODE_PRIVATE overwrites any earlier applog file, so each send attaches only the
                // current capture.
                OutputStreamWriter writer = new OutputStreamWriter(activity.openFileOutput("applog", Context.MODE_PRIVATE));
                writer.append(appLog);
                writer.close();
            } catch (NullPointerException | IOException e) {
                e.toString();
            }
            String filesDir = activity.getFilesDir().getAbsolutePath();
            String appLogPath = new File(filesDir, "applog").getAbsolutePath();
            // The attachment refers to the file by its absolute path in the app's files directory,
            // the same place openFileOutput wrote to.
            report.deviceLog = new LogAttachment(appLogPath, true);
            report.userId = Settings.Secure.getString(activity.getContentResolver(), "android_id");

            // Store the device info text so it can be attached as a file
            try {
                OutputStreamWriter writer = new OutputStreamWriter(activity.openFileOutput("deviceInfo", Context.MODE_PRIVATE));
                writer.write(activity.deviceInfoSection.reportView.getText().toString());
                writer.close();
            } catch (NullPointerException | IOException e) {
                e.toString();
            }
            String deviceInfoDir = activity.getFilesDir().getAbsolutePath();
            String deviceInfoPath = new File(deviceInfoDir, "deviceInfo").getAbsolutePath();
            report.diagnosticLog = new LogAttachment(deviceInfoPath, true);

            // The send blocks until the listener has been called. The button runnable is posted
            // only after that.
            new FeedbackSender(new FeedbackListener(this), this.activity).sendFeedback(report);
            this.activity.sendButton.post(new ShowSendButtonRunnable(this));
        }

        return null;
    }
}
