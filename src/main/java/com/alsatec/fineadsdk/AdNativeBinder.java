/*
 * Loads Facebook Audience Network native ads and interstitials and serves the loaded native ad to
 * the rest of the SDK. load creates an AdInfoBase of type 2 and stores the NativeAd or
 * InterstitialAd in adObject before loading. The SDK's callbacks are then forwarded: a load
 * registers the ad with the cache and then calls the listener, and an error goes through toError.
 * bind registers a layout with the native ad for clicks, while isSameAd, toAdInfo and release read
 * the same adObject.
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
import com.alsatec.fineadsdk.listener.RewardedAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook Audience Network (sdkType 2): loads native ads and interstitials, and fills a native ad
 * layout (ad_title_fb, ad_body_fb, ad_action_fb, ad_sponsored_fb, ad_icon_fb, ad_media_fb).
 */
public class AdNativeBinder {

    static void load(final Context context, final FineAdInfo adInfo, final AdListener listener) {
        final AdInfoBase ad = new AdInfoBase(2, adInfo);
        // For native ads (showType 1), adObject is set before loadAd so the callbacks and release
        // already see it.
        if (adInfo.showType == 1) {
            NativeAd nativeAd = new NativeAd(context, adInfo.placementId);
            ad.adObject = nativeAd;
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad fbAd) {
                }

                @Override
                public void onError(Ad fbAd, com.facebook.ads.AdError error) {
                    listener.onAdLoadError(ad, toError(error));
                }

                @Override
                public void onAdLoaded(Ad fbAd) {
                    AdInfoCache.getInstance(context).onAdLoaded(context, ad);
                    listener.onAdLoaded(ad);
                }

                @Override
                public void onAdClicked(Ad fbAd) {
                    listener.onAdClicked(ad);
                }

                @Override
                public void onLoggingImpression(Ad fbAd) {
                }
            });
            nativeAd.loadAd();
        } else if (adInfo.showType == 3) {
            // For interstitials (showType 3), any showType other than 1 or 3 falls to the error
            // branch below.
            InterstitialAd interstitialAd = new InterstitialAd(context, adInfo.placementId);
            ad.adObject = interstitialAd;
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad fbAd) {
                    // Display and dismissal reach only a RewardedAdListener, as onAdStarted and
                    // onAdFinished.
                    if (listener instanceof RewardedAdListener) {
                        ((RewardedAdListener) listener).onAdStarted();
                    }
                }

                @Override
                public void onInterstitialDismissed(Ad fbAd) {
                    if (listener instanceof RewardedAdListener) {
                        ((RewardedAdListener) listener).onAdFinished();
                    }
                }

                @Override
                public void onError(Ad fbAd, com.facebook.ads.AdError error) {
                    listener.onAdLoadError(ad, toError(error));
                }

                @Override
                public void onAdLoaded(Ad fbAd) {
                    AdInfoCache.getInstance(context).onAdLoaded(context, ad);
                    listener.onAdLoaded(ad);
                }

                @Override
                public void onAdClicked(Ad fbAd) {
                    listener.onAdClicked(ad);
                }

                @Override
                public void onLoggingImpression(Ad fbAd) {
                }
            });
            interstitialAd.loadAd();
        } else {
            // Unsupported show types are rejected through AdInfoCache.postError without creating
            // an SDK object.
            AdInfoCache.postError(listener, true, "facebook: no showType " + adInfo.showType);
        }
    }

    /**
     * Only the SDK's NO_FILL code sets the first AdError argument to true. Every other code keeps
     * its message with false.
     */
    private static AdError toError(com.facebook.ads.AdError error) {
        return new AdError(error.getErrorCode() == com.facebook.ads.AdError.NO_FILL_ERROR_CODE, error.getErrorMessage());
    }

    /**
     * With clickAll the whole card takes the click, else only the action button and the view of
     * clickGroupId.
     */
    public static void bind(ViewGroup view, AdInfoBase adInfo, int clickGroupId, boolean clickAll) {
        // Non-native ads are ignored. Headline, body, call to action and advertiser name go into
        // whichever fb ids the layout holds.
        if (!(adInfo.adObject instanceof NativeAd)) {
            return;
        }
        NativeAd nativeAd = (NativeAd) adInfo.adObject;
        AdUtils.setText(view, R.id.ad_title_fb, nativeAd.getAdHeadline());
        AdUtils.setText(view, R.id.ad_body_fb, nativeAd.getAdBodyText());
        AdUtils.setText(view, R.id.ad_action_fb, nativeAd.getAdCallToAction());
        AdUtils.setText(view, R.id.ad_sponsored_fb, nativeAd.getAdvertiserName());
        // With clickAll the root is the only clickable view. Otherwise the action button and the
        // clickGroupId view are added only if found, so the list can be empty.
        List<View> clickables = new ArrayList<>();
        if (clickAll) {
            clickables.add(view);
        } else {
            addIfFound(clickables, view, R.id.ad_action_fb);
            addIfFound(clickables, view, clickGroupId);
        }
        // Media and icon reach the SDK only when they are MediaView instances. A missing id or
        // another view type passes null instead.
        View media = view.findViewById(R.id.ad_media_fb);
        View icon = view.findViewById(R.id.ad_icon_fb);
        nativeAd.registerViewForInteraction(view, media instanceof MediaView ? (MediaView) media : null,
                icon instanceof MediaView ? (MediaView) icon : null, clickables);
    }

    /**
     * Adds the view with this id under root, ignoring ids the layout does not contain.
     */
    private static void addIfFound(List<View> views, ViewGroup root, int id) {
        View view = root.findViewById(id);
        if (view != null) {
            views.add(view);
        }
    }

    /**
     * The same object is the same ad. Otherwise two native ads match when their SDK ids are equal.
     */
    public static boolean isSameAd(AdInfoBase a, AdInfoBase b) {
        if (a.adObject == b.adObject) {
            return true;
        }
        return a.adObject instanceof NativeAd && b.adObject instanceof NativeAd
                && ((NativeAd) a.adObject).getId().equals(((NativeAd) b.adObject).getId());
    }

    /**
     * A native ad gives its id, advertiser name and headline, in that order, after the card.
     */
    public static FineADInfoVo toAdInfo(boolean click, AdInfoBase adInfo) {
        String card = adInfo.fineAdInfo == null ? null : adInfo.fineAdInfo.fineAdIdCard;
        if (adInfo.adObject instanceof NativeAd) {
            NativeAd nativeAd = (NativeAd) adInfo.adObject;
            return new FineADInfoVo(nativeAd.getId(), card, null, nativeAd.getAdvertiserName(),
                    nativeAd.getAdHeadline(), "facebook", adInfo.getEventTag(), click);
        }
        // An interstitial puts its placement id in the first field. Any other object leaves that
        // field null.
        String placement = adInfo.adObject instanceof InterstitialAd ? ((InterstitialAd) adInfo.adObject).getPlacementId() : null;
        return new FineADInfoVo(placement, card, null, null, null, "facebook", adInfo.getEventTag(), click);
    }

    /**
     * Native ads only: an interstitial belongs to the page that shows it, which destroys it.
     */
    static void release(AdInfoBase adInfo) {
        if (adInfo.adObject instanceof NativeAd) {
            ((NativeAd) adInfo.adObject).destroy();
        }
    }
}
