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
}
