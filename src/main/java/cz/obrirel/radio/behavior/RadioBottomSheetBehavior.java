package cz.obrirel.radio.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import cz.obrirel.radio.R;

/**
 * Keeps the sheet above the bottom navigation by re-running placeAboveNavigation on dependency
 * checks, on nested scrolls and when a nested scroll stops.
 */
public final class RadioBottomSheetBehavior extends BottomSheetBehavior<ViewGroup> {

    public final int basePeekHeight;

    public RadioBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once, in pixels. The visible peek is this value plus the navigation offset.
        basePeekHeight = context.getResources().getDimensionPixelSize(R.dimen.base_bottom_sheet_peek);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, ViewGroup child, View dependency) {
        placeAboveNavigation(parent, child);
        // placeAboveNavigation runs on every dependency check, but only the fragment container
        // counts as a dependency.
        return dependency.getId() == R.id.activity_main_fragment_container;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout layout, ViewGroup child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        placeAboveNavigation(layout, child);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, ViewGroup child, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
        placeAboveNavigation(coordinatorLayout, child);
    }

    public final void placeAboveNavigation(CoordinatorLayout layout, ViewGroup child) {
        View fragmentContainer = layout.findViewById(R.id.activity_main_fragment_container);
        if (fragmentContainer == null) {
            // If either view is missing, all padding and the peek stay unchanged.
            return;
        }
        View bottomNavigation = layout.findViewById(R.id.activity_main_bottom_navigation);
        if (bottomNavigation == null) {
            return;
        }
        // This is the visible part of the navigation bar. For height 56 and translationY 20.7, the
        // float is truncated to 20 and the offset is 36. A fully translated bar gives 0.
        int offset = bottomNavigation.getHeight() - (int) bottomNavigation.getTranslationY();
        // Replaces any left, top or right padding on the sheet with 0.
        child.setPadding(0,0,0,offset);
        // In the example above, with basePeekHeight 64 and the state not STATE_HIDDEN, setPeekHeight receives 100.
        if (getState() != BottomSheetBehavior.STATE_HIDDEN) {
            setPeekHeight(offset + basePeekHeight);
        } else {
            setPeekHeight(0);
        }
        fragmentContainer.setPadding(0, 0, 0, getPeekHeight());
    }
}
