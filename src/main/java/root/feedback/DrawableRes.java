package root.feedback;

import cz.obrirel.radio.R;

/** The R.drawable resources under the names that the code reads. */
public final class DrawableRes {

    public static final int ic_arrow_back_white_24dp = R.drawable.ic_arrow_back_white_24dp;
    public static final int ic_expand = R.drawable.ic_expand;
    public static final int ic_expand_up = R.drawable.ic_expand_up;
    public static final int bm_photo = R.drawable.bm_photo;
    public static final int bm_file_placeholder = R.drawable.bm_file_placeholder;
}
