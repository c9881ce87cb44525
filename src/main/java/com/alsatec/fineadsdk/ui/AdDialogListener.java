package com.alsatec.fineadsdk.ui;

import com.alsatec.fineadsdk.entities.AdInfoBase;

/**
 * Told by the ad card and the ad dialogs when their ad is shown, clicked, and when the dialog
 * closes.
 */
public interface AdDialogListener {
    void onAdLoad(AdInfoBase adInfo);

    void onAdClick(AdInfoBase adInfo);

    void onAdClosed(AdInfoBase adInfo);
}
