/*
 * Holds one int identifier, set in a static initializer, so read at run time.
 */
package root.feedback;

public final class MenuIds {

    public static final int menu_feedback_form_activity;

    static {
        menu_feedback_form_activity = 2131623937;
    }
}
