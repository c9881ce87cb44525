/*
 * A LinearLayout that holds a single banner view and receives ad callbacks as an AdListener.
 * setAdView swaps in a new child, first calling release and removing the previous one. Of the
 * callbacks, only onAdLoaded does any work: it logs the load against the stored ad id.
 */
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.entities.AdError;
import com.alsatec.fineadsdk.entities.AdInfoBase;
import com.alsatec.fineadsdk.listener.AdListener;

import java.util.List;

public class FineAdBanner extends LinearLayout implements AdListener {
    private View bannerView;

    /**
     * Keeps at most one banner child, removing the previous one before the new one is added at
     * wrap_content size.
     */
    public void setAdView(View view) {
        if (bannerView != null) {
            release();
            removeView(bannerView);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bannerView = view;
        addView(view, lp);
    }

    protected FineAdBanner(Context context) {
        super(context);
    }

    private String adId;

    public void loadAd() {
        if (TextUtils.isEmpty(adId)) {

        }
    }

    private void release() {
    }

    /**
     * Stores the id that onAdLoaded logs, then calls loadAd.
     */
    public void setFineAdId(String fineAdId) {
        this.adId = fineAdId;
        loadAd();
    }

    public void reset() {
        release();
    }

    @Override
    public void onAdsLoaded(List<AdInfoBase> adInfoList) {

    }

    @Override
    public void onAdLoaded(AdInfoBase adInfo) {
        AdUtils.logAdLoaded(getContext(), adId);
    }

    @Override
    public void onAdLoadError(AdInfoBase adInfo, AdError adError) {

    }

    @Override
    public void onAdClicked(AdInfoBase adInfo) {

    }
}
