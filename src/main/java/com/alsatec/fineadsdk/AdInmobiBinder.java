/*
 * Loads an InMobi native ad for a config entry and serves the loaded ad to the rest of the SDK.
 * load wraps the config in an AdInfoBase of type 3 whose adObject is the InMobiNative, and the
 * SDK's callbacks report load, failure and click to the listener. bind, isSameAd, toAdInfo and
 * release all read that adObject back. Each of them returns early, falls back or does nothing when
 * adObject is not an InMobiNative.
 */
package com.alsatec.fineadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alsatec.fineadsdk.entities.AdError;
import com.alsatec.fineadsdk.entities.AdInfoBase;
import com.alsatec.fineadsdk.entities.FineADInfoVo;
import com.alsatec.fineadsdk.entities.FineAdInfo;
import com.alsatec.fineadsdk.listener.AdListener;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;

/**
 * InMobi (sdkType 3): native ads, filling ad_title_inmobi, ad_body_inmobi, ad_action_inmobi,
 * ad_icon_inmobi and the primary view in ad_primaryview_inmobi.
 */
public class AdInmobiBinder {

    /**
     * Only showType 1 (native) is handled. A placement id that is not a number is rejected before
     * the showType is checked, and both rejections go through AdInfoCache.postError without
     * creating an SDK object.
     */
    static void load(final Context context, final FineAdInfo adInfo, final AdListener listener) {
        long placementId;
        try {
            placementId = Long.parseLong(adInfo.placementId);
        } catch (NumberFormatException e) {
            AdInfoCache.postError(listener, false, "inmobi: bad placement " + adInfo.placementId);
            return;
        }
        if (adInfo.showType != 1) {
            AdInfoCache.postError(listener, true, "inmobi: no showType " + adInfo.showType);
            return;
        }
        // The ad starts with sdkType 3 and the config entry, and the same instance is handed to
        // the cache and to every listener callback.
        final AdInfoBase ad = new AdInfoBase(3, adInfo);
        InMobiNative nativeAd = new InMobiNative(context, placementId, new NativeAdEventListener() {
            @Override
            public void onAdLoadSucceeded(InMobiNative inMobiNative) {
                // The ad is registered with the cache before the listener is told it loaded.
                AdInfoCache.getInstance(context).onAdLoaded(context, ad);
                listener.onAdLoaded(ad);
            }

            @Override
            public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus status) {
                // The first AdError argument is true only for the NO_FILL status code. Every other
                // failure carries the SDK's message with false.
                listener.onAdLoadError(ad, new AdError(status.getStatusCode() == InMobiAdRequestStatus.StatusCode.NO_FILL,
                        status.getMessage()));
            }

            @Override
            public void onAdClicked(InMobiNative inMobiNative) {
                listener.onAdClicked(ad);
            }
        });
        // Stored before load() so the AdInfoBase already holds the native object when
        // onAdLoadSucceeded passes it on, and release can reach it.
        ad.adObject = nativeAd;
        nativeAd.load();
    }

    /**
     * Fills whichever InMobi ids the layout contains, since AdUtils.setText and loadImage skip ids
     * they do not find. The primary view is requested at the container's current width.
     */
    public static void bind(Context context, ViewGroup view, AdInfoBase adInfo) {
        if (!(adInfo.adObject instanceof InMobiNative)) {
            return;
        }
        final InMobiNative nativeAd = (InMobiNative) adInfo.adObject;
        AdUtils.setText(view, R.id.ad_title_inmobi, nativeAd.getAdTitle());
        AdUtils.setText(view, R.id.ad_body_inmobi, nativeAd.getAdDescription());
        AdUtils.setText(view, R.id.ad_action_inmobi, nativeAd.getAdCtaText());
        AdUtils.loadImage(view, R.id.ad_icon_inmobi, nativeAd.getAdIconUrl());
        ViewGroup primary = view.findViewById(R.id.ad_primaryview_inmobi);
        if (primary != null) {
            // Clearing first keeps a rebind from stacking a second primary view in the container.
            primary.removeAllViews();
            primary.addView(nativeAd.getPrimaryViewOfWidth(context, null, primary, primary.getWidth()));
        }
        // The whole card takes the click, and InMobi's own call records it and opens the landing
        // page.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeAd.reportAdClickAndOpenLandingPage();
            }
        });
    }

    /**
     * The same object is the same ad. Otherwise two InMobi ads match by creative id, so two
     * separate loads of one creative compare equal.
     */
    public static boolean isSameAd(AdInfoBase a, AdInfoBase b) {
        if (a.adObject == b.adObject) {
            return true;
        }
        return a.adObject instanceof InMobiNative && b.adObject instanceof InMobiNative
                && ((InMobiNative) a.adObject).getCreativeId().equals(((InMobiNative) b.adObject).getCreativeId());
    }

    /**
     * Without an InMobiNative only the card, the network name, the event tag and the click flag
     * are filled. With one, the creative id, title and description are added.
     */
    public static FineADInfoVo toAdInfo(boolean click, AdInfoBase adInfo) {
        String card = adInfo.fineAdInfo == null ? null : adInfo.fineAdInfo.fineAdIdCard;
        if (!(adInfo.adObject instanceof InMobiNative)) {
            return new FineADInfoVo(null, card, null, null, null, "inmobi", adInfo.getEventTag(), click);
        }
        InMobiNative nativeAd = (InMobiNative) adInfo.adObject;
        return new FineADInfoVo(nativeAd.getCreativeId(), card, null, nativeAd.getAdTitle(), nativeAd.getAdDescription(),
                "inmobi", adInfo.getEventTag(), click);
    }

    static void release(AdInfoBase adInfo) {
        if (adInfo.adObject instanceof InMobiNative) {
            ((InMobiNative) adInfo.adObject).destroy();
        }
    }
}
