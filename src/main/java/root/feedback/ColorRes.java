package root.feedback;

import cz.obrirel.radio.R;

/** The R.color resources under the names that the code reads. */
public final class ColorRes {

    public static final int feedback_toolbar_title = R.color.feedback_toolbar_title;
    public static final int color_icon_gray = R.color.color_icon_gray;
}
