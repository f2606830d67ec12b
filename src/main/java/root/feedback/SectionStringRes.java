package root.feedback;

import cz.obrirel.radio.R;

/**
 * Layouts (R.layout) under the names that the screens read.
 */
public final class SectionStringRes {
    public static final int act_about = R.layout.act_about;
}
