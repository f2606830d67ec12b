package root.feedback;

import cz.obrirel.radio.R;

/** The R.style resources under the names that the code reads. */
public final class StyleRes {

    public static final int FeedbackTheme = R.style.FeedbackTheme;
}
