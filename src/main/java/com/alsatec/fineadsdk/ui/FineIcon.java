/*
 * Cross-promotion view that inflates fine_cos_icon and shows the item's icon; item choice, click
 * counting and reporting come from FineCosView.
 */
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.alsatec.fineadsdk.R;
import com.alsatec.fineadsdk.entities.FineCOSInfo;

/**
 * The cross-promotion view showing the promoted app's icon and name.
 */
public class FineIcon extends FineCosView {
    public FineIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fine_cos_icon;
    }

    @Override
    protected String getImageUrl(FineCOSInfo cosInfo) {
        // Shows the icon rather than the large image, as the float button also does.
        return cosInfo.iconUrl;
    }
}
