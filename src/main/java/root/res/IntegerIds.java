/*
 * Declares two named integer constants, each fixed at a hexadecimal value.
 */
package root.res;

public final class IntegerIds {
    public static final int abc_config_actionMenuItemAllCaps    =0x7f050001;
    public static final int abc_action_bar_embed_tabs=0x7f050000;
}
