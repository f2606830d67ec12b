package root.feedback;

import java.util.ArrayList;

import root.attachment.Attachment;
import root.attachment.LogAttachment;

/**
 * One feedback report, as FeedbackSender posts it; the comment names each field's form part.
 */
public class FeedbackReport {

    public String userEmail; // user_email
    public String userName; // user_name
    public String appVersion; // app_version
    public String userId; // user_id
    public String description; // description
    public String appId; // app
    public LogAttachment consoleLog; // console_log
    public LogAttachment deviceLog; // device_log
    public LogAttachment diagnosticLog; // diagnostic_log
    public ArrayList<Attachment> screenshots = new ArrayList<>(); // screenshot[]
}
