package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.alsatec.fineadsdk.R;
import com.alsatec.fineadsdk.entities.FineCOSInfo;

/**
 * The cross-promotion view showing a floating round button with the item's icon.
 */
public class FineFloatButton extends FineCosView {
    public FineFloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fine_cos_button;
    }

    @Override
    protected String getImageUrl(FineCOSInfo cosInfo) {
        return cosInfo.iconUrl;
    }
}
