/*
 * Stand-in for the over-scroll library, whose served release takes the androidx RecyclerView: the
 * list gets the platform's edge effect.
 */
package me.everything.android.ui.overscroll;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class OverScrollDecoratorHelper {

    public static final int ORIENTATION_HORIZONTAL = 0;

    /**
     * Ignores orientation; the library also attaches and returns a bounce decorator.
     */
    public static void setUpOverScroll(RecyclerView recyclerView, int orientation) {
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }
}
