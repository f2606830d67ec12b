package root.feedback;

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

/**
 * Runs on a worker thread: gathers the form fields, app version, logs and device info into one
 * FeedbackReport and passes it to FeedbackSender.
 */
public class FeedbackSendTask extends AsyncTask<Void, Integer, Void> {

    public final FeedbackActivity activity;

    public FeedbackSendTask(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public Void doInBackground(Void... params) {
        // If cancelled before it starts, nothing is collected or sent and the task returns null.
        if (!isCancelled()) {
            FeedbackActivity feedbackActivity = this.activity;
            FeedbackReport feedback = new FeedbackReport();
            AutoCompleteTextView emailInput = feedbackActivity.emailSection.userEmailInput;
            // A missing input leaves the field null, not an empty string.
            feedback.userEmail = emailInput == null ? null : emailInput.getText().toString();
            EditText nameInput = feedbackActivity.emailSection.nameInput;
            feedback.userName = nameInput == null ? null : nameInput.getText().toString();
            String appVersion;
            try {
                PackageInfo packageInfo = feedbackActivity.getPackageManager().getPackageInfo(feedbackActivity.getPackageName(), 0);
                // For example, versionName "2.1" and versionCode 42 give "2.1(42)".
                appVersion = packageInfo.versionName + "(" + packageInfo.versionCode + ")";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // If the package is not found, appVersion stays null and the rest of the report is
                // still sent.
                appVersion = null;
            }
            feedback.appVersion = appVersion;
            feedback.appId = feedbackActivity.getIntent().getStringExtra("appId_extra");
            feedback.description = feedbackActivity.messageSection.getMessage();
            feedback.screenshots = feedbackActivity.attachmentsSection.attachments;
            feedback.consoleLog = new LogAttachment(FeedbackLogger.getConsoleLog());

            // Collect at most 1000 lines of the logcat output
            StringBuilder builder = new StringBuilder();
            try {
                Process process = Runtime.getRuntime().exec("logcat -d");
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                int lineCount = 0;
                while (true) {
                    String line = reader.readLine();
                    // The limit is checked after reading, so when there are more than 1000 lines
                    // the next one is read and then dropped.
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
            // After an IOException, the lines read so far are kept. The text may be empty.
            String appLog = builder.toString();
            try {
                // Mode 0 is MODE_PRIVATE, so each send overwrites the previous "applog" file.
                OutputStreamWriter writer = new OutputStreamWriter(feedbackActivity.openFileOutput("applog", 0));
                writer.append(appLog);
                writer.close();
            } catch (NullPointerException | IOException e) {
                e.toString();
            }
            String filesDir = feedbackActivity.getFilesDir().getAbsolutePath();
            String appLogPath = new File(filesDir, "applog").getAbsolutePath();
            // The path is built whether or not the write above succeeded.
            feedback.deviceLog = new LogAttachment(appLogPath, true);
            feedback.userId = Settings.Secure.getString(feedbackActivity.getContentResolver(), "android_id");

            // Store the device info text so it can be attached as a file
            try {
                OutputStreamWriter writer = new OutputStreamWriter(feedbackActivity.openFileOutput("deviceInfo", 0));
                writer.write(feedbackActivity.logSection.reportView.getText().toString());
                writer.close();
            } catch (NullPointerException | IOException e) {
                e.toString();
            }
            String deviceInfoDir = feedbackActivity.getFilesDir().getAbsolutePath();
            String deviceInfoPath = new File(deviceInfoDir, "deviceInfo").getAbsolutePath();
            feedback.diagnosticLog = new LogAttachment(deviceInfoPath, true);

            // The send blocks until the listener has been called. The progress runnable is posted
            // only after that.
            new FeedbackSender(new FeedbackListener(this), this.activity).sendFeedback(feedback);
            // post() runs the runnable on the UI thread, because views must not be touched from
            // here.
            this.activity.sendButton.post(new ShowSendButtonRunnable(this));
        }

        return null;
    }
}
