package com.alrario.widget;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * The staggered grid of the event screens' ad list.
 */
public class CustomStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public CustomStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
