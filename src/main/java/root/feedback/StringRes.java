/*
 * Copies the app's R.string resources into fields of the same names, so feedback code can read its
 * texts without naming R.
 */
package root.feedback;

import cz.obrirel.radio.R;

/** The R.string resources under the names that the code reads. */
public final class StringRes {

    public static final int feedback_empty = R.string.feedback_empty;
    public static final int feedback_title = R.string.feedback_title;
    public static final int feedback_your_opinion = R.string.feedback_your_opinion;
    public static final int feedback_email_label = R.string.feedback_email_label;
    public static final int feedback_message_label = R.string.feedback_message_label;
    public static final int feedback_screenshot_label = R.string.feedback_screenshot_label;
    /**
     * DeviceInfoSection's constructor sets its titleResId from this field.
     */
    public static final int feedback_info_label = R.string.feedback_info_label;
    public static final int lib_feedback_report_sent = R.string.lib_feedback_report_sent;
    public static final int lib_feedback_report_failed = R.string.lib_feedback_report_failed;
}
