/*
 * Gives each grid item fixed padding on all sides, with optional special left offsets for the
 * first item and for the start of each group.
 */
package com.alrario.activity.center;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    int left = 0;
    int top = 0;
    int right = 0;
    int bottom = 0;
    int firstItemLeft = 0;
    int groupSize = 0;
    int groupLeft = 0;

    public ItemSpacingDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A negative position, e.g. for a view that is being removed, gets no offset at all.
        int itemPosition = parent.getChildAdapterPosition(view);
        if (itemPosition < 0) {
            outRect.set(0, 0, 0, 0);
        } else if (itemPosition == 0) {
            // The constructor sets none of firstItemLeft, groupSize or groupLeft. While
            // firstItemLeft and groupSize stay 0, this branch and the group rule below are
            // skipped.
            if (firstItemLeft > 0) {
                outRect.set(firstItemLeft, top, right, bottom);
            } else {
                outRect.set(left, top, right, bottom);
            }
        } else {
            outRect.set(left, top, right, bottom);
        }
        // With groupSize 3, items 0, 3 and 6 get groupLeft as their left offset, which overrides
        // even firstItemLeft for item 0.
        if (groupSize > 0 && itemPosition % groupSize == 0) {
            outRect.left = groupLeft;
        }

    }
}
