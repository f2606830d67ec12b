package root.feedback;

import cz.obrirel.radio.R;

/**
 * View ids (R.id) under the names that the screens read.
 */
public final class IdRes {
    public static final int act_about_toolbar = R.id.act_about_toolbar;
    public static final int act_about_recycler = R.id.act_about_recycler;
}
