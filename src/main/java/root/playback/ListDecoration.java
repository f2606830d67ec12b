/*
 * RecyclerView item decorations for a list whose first visible row counts as its center. Three of
 * them restyle a view inside each laid-out row on every draw pass, based on how many positions the
 * row is from that center: text size, bold face or alpha. The fourth pads only the last row, so
 * that row can scroll up to the top. All of them share findCenterPosition. For a layout manager
 * other than LinearLayoutManager it gives -1, which puts every row at distance position + 1.
 */
package root.playback;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.obrirel.radio.R;
import kotlin.jvm.internal.Intrinsics;

public abstract class ListDecoration extends RecyclerView.ItemDecoration {
    /**
     * This is the first visible position, not the middle one. It is -1 (RecyclerView.NO_POSITION)
     * when the list shows no rows.
     */
    public final int findCenterPosition(RecyclerView.LayoutManager layoutManager) {
        Intrinsics.checkNotNullParameter(layoutManager, "manager");
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return -1;
    }

    public static final class BottomSpacingDecoration extends ListDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int bottom;
            Intrinsics.checkNotNullParameter(outRect, "outRect");
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(parent, "parent");
            Intrinsics.checkNotNullParameter(state, "state");
            // Offsets are cleared first, so rows that are not last, and a list with no layout
            // manager, get none.
            outRect.set(0, 0, 0, 0);
            RecyclerView.LayoutManager manager = parent.getLayoutManager();
            if (manager != null) {
                int childCount = manager.getItemCount();
                RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
                // A holder with no adapter position gives -1, which is not the last index of any
                // non-empty list.
                int pos = holder != null ? holder.getAdapterPosition() : -1;
                // the last item gets enough space below it to scroll up to the top
                if (childCount - 1 == pos) {
                    // Example: a 1000 px list and a 120 px last row give an 880 px bottom offset,
                    // so that row can stop at the top edge.
                    bottom = parent.getBottom() - parent.getTop() - (view.getBottom() - view.getTop());
                    // Before its first layout the list has no height yet: the height it is being
                    // measured for stands in for it.
                    if (parent.getHeight() == 0) {
                        bottom = manager.getHeight() - (view.getBottom() - view.getTop());
                    }
                } else {
                    bottom = 0;
                }
                outRect.bottom = bottom;
            }
        }
    }

    public static final class TextScaleDecoration extends ListDecoration {
        /**
         * Id of the TextView inside each row whose size is scaled; rows without that view are
         * skipped.
         */
        public final int textViewId;

        public TextScaleDecoration(int textViewId) {
            this.textViewId = textViewId;
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            Intrinsics.checkNotNullParameter(c, "c");
            Intrinsics.checkNotNullParameter(parent, "parent");
            Intrinsics.checkNotNullParameter(state, "state");
            RecyclerView.LayoutManager manager = parent.getLayoutManager();
            if (manager != null) {
                Intrinsics.checkNotNullExpressionValue(manager, "parent.layoutManager ?: return");
                Resources resources = parent.getResources();
                if (resources != null) {
                    float baseTextSize = resources.getDimension(R.dimen.sp_large);
                    int center = findCenterPosition(manager);
                    int count = manager.getItemCount();
                    // Every adapter position is visited, but findViewByPosition gives null for
                    // rows that are not laid out, so only rows on screen change.
                    for (int i = 0; i < count; i++) {
                        View view = manager.findViewByPosition(i);
                        if (view != null) {
                            TextView titleView = view.findViewById(this.textViewId);
                            if (titleView != null) {
                                // 0.7 applies to rows five or more positions away. Example: base
                                // 20 px, center 3, row 5: distance 2, scale 1.3, text 26 px.
                                double scale = 0.7d;
                                int distance = Math.abs(center - i);
                                if (distance == 0) {
                                    scale = 1.7d;
                                } else if (distance == 1) {
                                    scale = 1.5d;
                                } else if (distance == 2) {
                                    scale = 1.3d;
                                } else if (distance == 3) {
                                    scale = 1.1d;
                                } else if (distance == 4) {
                                    scale = 0.9d;
                                }
                                // This runs on every draw pass, so the sizes follow the list as it
                                // scrolls.
                                // getDimension gives pixels, so the size is set in pixels.
                                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((float) scale) * baseTextSize);
                            }
                        }
                    }
                }
            }
        }
    }

    public static final class BoldSelectionDecoration extends ListDecoration {
        /**
         * Id of the TextView inside each row whose typeface is switched.
         */
        public final int textViewId;

        public BoldSelectionDecoration(int textViewId) {
            this.textViewId = textViewId;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            Intrinsics.checkNotNullParameter(c, "c");
            Intrinsics.checkNotNullParameter(parent, "parent");
            Intrinsics.checkNotNullParameter(state, "state");
            RecyclerView.LayoutManager manager = parent.getLayoutManager();
            if (manager != null) {
                Intrinsics.checkNotNullExpressionValue(manager, "parent.layoutManager ?: return");
                int center = findCenterPosition(manager);
                int count = manager.getItemCount();
                for (int i = 0; i < count; i++) {
                    View view = manager.findViewByPosition(i);
                    if (view != null) {
                        TextView titleView = view.findViewById(this.textViewId);
                        if (titleView != null) {
                            // Non-center children are reset explicitly, because a child may have
                            // been the bold one on an earlier pass.
                            if (i == center) {
                                titleView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                            } else {
                                titleView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                            }
                        }
                    }
                }
            }
        }
    }

    public static final class AlphaFadeDecoration extends ListDecoration {
        /**
         * Id of the view inside each row whose alpha is set.
         */
        public final int viewId;

        public AlphaFadeDecoration(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            Intrinsics.checkNotNullParameter(c, "c");
            Intrinsics.checkNotNullParameter(parent, "parent");
            Intrinsics.checkNotNullParameter(state, "state");
            RecyclerView.LayoutManager manager = parent.getLayoutManager();
            if (manager != null) {
                Intrinsics.checkNotNullExpressionValue(manager, "parent.layoutManager ?: return");
                int center = findCenterPosition(manager);
                int count = manager.getItemCount();
                for (int i = 0; i < count; i++) {
                    View view = manager.findViewByPosition(i);
                    if (view != null) {
                        View fadedView = view.findViewById(this.viewId);
                        if (fadedView != null) {
                            // 0.025 applies to rows four or more positions away. Alpha falls by
                            // 0.25 for each position up to distance 3. Example: center 2, row 0:
                            // distance 2, alpha 0.5.
                            double alpha = 0.025d;
                            int distance = Math.abs(center - i);
                            if (distance == 0) {
                                alpha = 1.0d;
                            } else if (distance == 1) {
                                alpha = 0.75d;
                            } else if (distance == 2) {
                                alpha = 0.5d;
                            } else if (distance == 3) {
                                alpha = 0.25d;
                            }
                            fadedView.setAlpha((float) alpha);
                        }
                    }
                }
            }
        }
    }
}
