/*
 * Copies the app's R.layout resources into fields of the same names, so feedback code can inflate
 * layouts without naming R.
 */
package root.feedback;

import cz.obrirel.radio.R;

/** The R.layout resources under the names that the code reads. */
public final class LayoutRes {

    public static final int activity_feedback = R.layout.activity_feedback;
    public static final int activity_route = R.layout.activity_route;
    public static final int feedback_form_activity = R.layout.feedback_form_activity;
    public static final int feedback_section = R.layout.feedback_section;
    public static final int section_email = R.layout.section_email;
    public static final int section_message = R.layout.section_message;
    public static final int section_screenshot = R.layout.section_screenshot;
    /**
     * DeviceInfoSection.getLayoutResId returns this field, so changing it changes the layout that
     * section inflates.
     */
    public static final int section_sent_info = R.layout.section_sent_info;
    public static final int section_route = R.layout.section_route;
    public static final int image_attachment = R.layout.image_attachment;
    public static final int act_about = R.layout.act_about;
}
