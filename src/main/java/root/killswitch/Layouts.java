package root.killswitch;

import cz.obrirel.radio.R;

/**
 * The kill-switch dialog's layouts (R.layout) under the names that it reads.
 */
public final class Layouts {
    public static final int layout_dialog = R.layout.layout_dialog;
    public static final int action_template = R.layout.action_template;
}
