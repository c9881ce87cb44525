/*
 * Callback contract through which loaders report a single loaded ad, a batch of ads, a load error
 * and clicks.
 */
package com.alsatec.fineadsdk.listener;

import com.alsatec.fineadsdk.entities.AdError;
import com.alsatec.fineadsdk.entities.AdInfoBase;

import java.util.List;

public interface AdListener {
    void onAdLoaded(AdInfoBase adInfo);

    void onAdLoadError(AdInfoBase adInfo, AdError error);

    void onAdsLoaded(List<AdInfoBase> adInfos);

    void onAdClicked(AdInfoBase adInfo);
}
