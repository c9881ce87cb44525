package com.alrario.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alsatec.fineadsdk.ui.ADCardLayout;

/**
 * The app's ad card: an ADCardLayout placed in the home and feed layouts and filled by
 * setFineAdId.
 */
public class AlraRioAdCardLayout extends ADCardLayout {

    public AlraRioAdCardLayout(Context context) {
        super(context);
    }

    public AlraRioAdCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlraRioAdCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * In a screen of fixed height the card takes at most half of it, its media shrinking to fit,
     * so the content beside it keeps its own space. In a scroll view it keeps its whole height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) / 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
