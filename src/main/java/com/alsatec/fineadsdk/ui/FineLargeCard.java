package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.alsatec.fineadsdk.R;
import com.alsatec.fineadsdk.entities.FineCOSInfo;

/**
 * The cross-promotion view showing a large card with the item's image and title.
 */
public class FineLargeCard extends FineCosView {
    public FineLargeCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fine_cos_card;
    }

    @Override
    protected String getImageUrl(FineCOSInfo cosInfo) {
        return cosInfo.imageUrl;
    }
}
