/*
 * Draws grid dividers for a RecyclerView with the theme's list divider drawable: a line under
 * every item, and one to the right of every item outside the last column. getItemOffsets reserves
 * matching space, the divider's height below each item and its width to the right except in the
 * last column, and onDraw paints into that space. Columns come from each child's position modulo
 * spanCount, so each item is assumed to take one span.
 */
package com.taltazo.manager.views.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Looks up the drawable the current theme supplies for list dividers.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;

    /**
     * Must not be 0, since both methods take positions modulo it.
     */
    private int spanCount;

    public DividerDecoration(Context context, int spanCount) {

        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);

        divider = styledAttributes.getDrawable(0);

        styledAttributes.recycle();

        this.spanCount = spanCount;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = parent.getChildAt(i);
            int position = parent.getChildLayoutPosition(child);
            final int dividerTop;

            // The column is counted from 1 on a cycle of spanCount. A result of 0 becomes spanCount, so
            // the right divider below is skipped. With spanCount 3, position 5 gives t = 0.
            int t = (position + 1) % spanCount;
            int aclp = t == 0 ? spanCount : t;

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Margins and translation are added so dividers follow items that are offset or
            // animating.
            dividerTop = child.getBottom() + params.bottomMargin
                    + Math.round(ViewCompat.getTranslationY(child));
            final int dividerBottom = dividerTop + divider.getIntrinsicHeight();

            int dividerleft1 = child.getRight() + params.rightMargin + Math.round(ViewCompat.getTranslationX(child));
            int dividerRight1 = dividerleft1 + divider.getIntrinsicWidth();

            // The bottom divider runs from the child's left edge to one divider width past its
            // right edge, covering the corner where it meets the right-hand divider.
            divider.setBounds(child.getLeft(), dividerTop, dividerRight1, dividerBottom);
            divider.draw(c);

            // right-hand divider for items not in the last column
            if (aclp < spanCount) {
                divider.setBounds(dividerleft1, child.getTop(), dividerRight1, dividerBottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildLayoutPosition(view);
        // A remainder of 0 marks the last column, which gets no right offset; with spanCount 3,
        // positions 2, 5 and 8 get only a bottom offset.
        int aclp = (position + 1) % spanCount;

        if (aclp > 0) {
            outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }
}
