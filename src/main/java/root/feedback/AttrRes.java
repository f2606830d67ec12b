package root.feedback;

import cz.obrirel.radio.R;

/** The R.attr resources under the names that the code reads. */
public final class AttrRes {

    public static final int colorAccent = R.attr.colorAccent;
}
