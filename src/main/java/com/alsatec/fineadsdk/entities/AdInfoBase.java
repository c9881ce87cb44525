package com.alsatec.fineadsdk.entities;

import android.view.View;

/**
 * One ad handed back by an ad network, with the config entry it was loaded for. adType and type
 * both hold the network's sdkType (2 Facebook, 3 InMobi, 8 Mintegral).
 */
public class AdInfoBase {
    public int adType;
    public int type;
    /** The config entry that loaded this ad. */
    public FineAdInfo fineAdInfo;
    /** The network's native ad, or its interstitial (Facebook InterstitialAd). */
    public Object adObject;
    /** The network's handler: Mintegral native, interstitial video or reward video handler. */
    public Object adHandler;
    /** A banner ready to be added to a layout. */
    public View adView;

    /** The ids callers tag one shown ad with, to tie its show, click and close together. */
    public String adId;
    public String requestId;
    public String adEventId;
    public String eventId;

    public AdInfoBase(int sdkType, FineAdInfo fineAdInfo) {
        this.adType = sdkType;
        this.type = sdkType;
        this.fineAdInfo = fineAdInfo;
    }

    /**
     * The tag the caller set, whichever of the id fields that is.
     */
    public String getEventTag() {
        if (eventId != null && eventId.length() > 0) {
            return eventId;
        }
        if (adEventId != null && adEventId.length() > 0) {
            return adEventId;
        }
        if (requestId != null && requestId.length() > 0) {
            return requestId;
        }
        return adId;
    }

    @Override
    public String toString() {
        return "AdInfoBase{type=" + type + ", ad=" + (fineAdInfo == null ? null : fineAdInfo.fineAdIdCard)
                + ", event=" + getEventTag() + "}";
    }
}
