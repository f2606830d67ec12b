package root.killswitch;

import cz.obrirel.radio.R;

/**
 * The kill-switch dialog's view ids (R.id) under the names that it reads.
 */
public final class ViewIds {
    public static final int alertTitle = R.id.alertTitle;
    public static final int message = R.id.message;
    public static final int actionContainer = R.id.actionContainer;
}
