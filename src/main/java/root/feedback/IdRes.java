package root.feedback;

import cz.obrirel.radio.R;

/** The R.id resources under the names that the code reads. */
public final class IdRes {

    public static final int toolbar = R.id.toolbar;
    public static final int sections = R.id.sections;
    public static final int send = R.id.send;
    public static final int sendProgress = R.id.sendProgress;
    public static final int label = R.id.label;
    public static final int systemReportName = R.id.systemReportName;
    public static final int systemReportUserEmail = R.id.systemReportUserEmail;
    public static final int systemReportUserInput = R.id.systemReportUserInput;
    public static final int reportImages = R.id.reportImages;
    public static final int reportAddImage = R.id.reportAddImage;
    public static final int systemReportInfo = R.id.systemReportInfo;
    public static final int routeInside = R.id.routeInside;
    public static final int image = R.id.image;
    public static final int name = R.id.name;
    public static final int delete = R.id.delete;
    public static final int toolbar_feedback_form_activity = R.id.toolbar_feedback_form_activity;
    public static final int info_feedback_form_activity = R.id.info_feedback_form_activity;
    public static final int email_section_feedback_form_activity = R.id.email_section_feedback_form_activity;
    public static final int message_section_feedback_form_activity = R.id.message_section_feedback_form_activity;
    public static final int images_section_feedback_form_activity = R.id.images_section_feedback_form_activity;
    public static final int add_image_feedback_form_activity = R.id.add_image_feedback_form_activity;
    public static final int info_section_feedback_form_activity = R.id.info_section_feedback_form_activity;
    public static final int name_input_feedback_form_activity = R.id.name_input_feedback_form_activity;
    public static final int mail_input_feedback_form_activity = R.id.mail_input_feedback_form_activity;
    public static final int message_input_feedback_form_activity = R.id.message_input_feedback_form_activity;
    public static final int images_feedback_form_activity = R.id.images_feedback_form_activity;
    public static final int info_label_feedback_form_activity = R.id.info_label_feedback_form_activity;
    public static final int send_feedback_form_activity = R.id.send_feedback_form_activity;
    public static final int progress_send_feedback_form_activity = R.id.progress_send_feedback_form_activity;
}
