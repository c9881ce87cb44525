/*
 * Loads Mintegral ads of four show types and exposes the loaded ad to the rest of the SDK. load
 * creates an AdInfoBase of type 8 and picks one of four loaders by showType: a native handler (1),
 * a 320x50 banner view (2), an interstitial video handler (3) or a reward video handler (4). Every
 * success path goes through loaded, which registers the ad with the cache before calling the
 * listener, and failures from the SDK's error callbacks go through toError. A native load keeps
 * the first Campaign in adObject and its handler in adHandler, which bind, isSameAd, toAdInfo and
 * release read back. A banner keeps its view in adView.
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
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.BannerAdListener;
import com.mintegral.msdk.out.BannerSize;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.MTGBannerView;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.MtgNativeHandler;
import com.mintegral.msdk.out.NativeListener;
import com.mintegral.msdk.out.RewardVideoListener;

import java.util.List;

/**
 * Mintegral (sdkType 8): native ads, banners, interstitial and reward videos; fills a native ad
 * layout (ad_title_mintegral, ad_body_mintegral, ad_action_mintegral, ad_icon_mintegral,
 * ad_media_mintegral).
 */
public class AdMintegralBinder {

    static void load(final Context context, final FineAdInfo adInfo, final AdListener listener) {
        final AdInfoBase ad = new AdInfoBase(8, adInfo);
        // For native ads, the handler goes into adHandler right away because bind registers the
        // layout on it and release frees it.
        if (adInfo.showType == 1) {
            final MtgNativeHandler handler = new MtgNativeHandler(MtgNativeHandler.getNativeProperties(adInfo.placementId), context);
            ad.adHandler = handler;
            handler.setAdListener(new NativeListener.NativeAdListener() {
                @Override
                public void onAdLoaded(List<Campaign> campaigns, int template) {
                    // A null or empty campaign list counts as a no-fill error, not a success.
                    if (campaigns == null || campaigns.isEmpty()) {
                        listener.onAdLoadError(ad, new AdError(true, "mintegral: no campaign"));
                        return;
                    }
                    // Only the first campaign is kept, and any others in the list are dropped.
                    ad.adObject = campaigns.get(0);
                    loaded(context, ad, listener);
                }

                @Override
                public void onAdLoadError(String message) {
                    listener.onAdLoadError(ad, toError(message));
                }

                @Override
                public void onAdClick(Campaign campaign) {
                    listener.onAdClicked(ad);
                }

                @Override
                public void onLoggingImpression(int adSourceType) {
                }
            });
            handler.load();
        } else if (adInfo.showType == 2) {
            final MTGBannerView bannerView = new MTGBannerView(context);
            // The banner uses the standard 320x50 size. The view is stored in adView only once
            // loading succeeds.
            bannerView.init(new BannerSize(BannerSize.STANDARD_TYPE, 320, 50), adInfo.placementId);
            bannerView.setBannerAdListener(new BannerAdListener() {
                @Override
                public void onLoadFailed(String message) {
                    listener.onAdLoadError(ad, toError(message));
                }

                @Override
                public void onLoadSuccessed() {
                    ad.adView = bannerView;
                    loaded(context, ad, listener);
                }

                @Override
                public void onClick() {
                    listener.onAdClicked(ad);
                }

                @Override
                public void onLeaveApp() {
                }

                @Override
                public void onLogImpression() {
                }

                @Override
                public void showFullScreen() {
                }

                @Override
                public void closeFullScreen() {
                }
            });
            bannerView.load();
        } else if (adInfo.showType == 3) {
            // For interstitial video, onLoadSuccess does nothing. The ad is reported loaded only
            // from onVideoLoadSuccess, once the video itself is ready.
            final MTGInterstitialVideoHandler handler = new MTGInterstitialVideoHandler(context, adInfo.placementId);
            ad.adHandler = handler;
            handler.setInterstitialVideoListener(new InterstitialVideoListener() {
                @Override
                public void onLoadSuccess(String unitId) {
                }

                @Override
                public void onVideoLoadSuccess(String unitId) {
                    loaded(context, ad, listener);
                }

                @Override
                public void onVideoLoadFail(String message) {
                    listener.onAdLoadError(ad, toError(message));
                }

                @Override
                public void onAdShow() {
                    // Start and finish events reach only a RewardedAdListener. A plain AdListener
                    // gets just the load, error and click callbacks in this branch.
                    if (listener instanceof RewardedAdListener) {
                        ((RewardedAdListener) listener).onAdStarted();
                    }
                }

                @Override
                public void onAdClose(boolean isCompleteView) {
                    // Closing is reported as finished whether or not the video was watched to the
                    // end, because isCompleteView is not passed on.
                    if (listener instanceof RewardedAdListener) {
                        ((RewardedAdListener) listener).onAdFinished();
                    }
                }

                @Override
                public void onShowFail(String message) {
                }

                @Override
                public void onVideoAdClicked(String unitId) {
                    listener.onAdClicked(ad);
                }

                @Override
                public void onVideoComplete(String unitId) {
                }

                @Override
                public void onEndcardShow(String unitId) {
                }
            });
            handler.load();
        } else if (adInfo.showType == 4) {
            // Reward video uses the same load flow as the interstitial, but close and completion
            // map to the rewarded-video callbacks.
            final MTGRewardVideoHandler handler = new MTGRewardVideoHandler(context, adInfo.placementId);
            ad.adHandler = handler;
            handler.setRewardVideoListener(new RewardVideoListener() {
                @Override
                public void onLoadSuccess(String unitId) {
                }

                @Override
                public void onVideoLoadSuccess(String unitId) {
                    loaded(context, ad, listener);
                }

                @Override
                public void onVideoLoadFail(String message) {
                    listener.onAdLoadError(ad, toError(message));
                }

                @Override
                public void onAdShow() {
                    if (listener instanceof RewardedAdListener) {
                        ((RewardedAdListener) listener).onAdStarted();
                    }
                }

                @Override
                public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
                    // The reward name, amount and isCompleteView are dropped. Completion is
                    // reported separately by onVideoComplete.
                    if (listener instanceof RewardedAdListener) {
                        ((RewardedAdListener) listener).onRewardedVideoClosed();
                    }
                }

                @Override
                public void onShowFail(String message) {
                }

                @Override
                public void onVideoAdClicked(String unitId) {
                    listener.onAdClicked(ad);
                }

                @Override
                public void onVideoComplete(String unitId) {
                    if (listener instanceof RewardedAdListener) {
                        ((RewardedAdListener) listener).onRewardedVideoCompleted();
                    }
                }

                @Override
                public void onEndcardShow(String unitId) {
                }
            });
            handler.load();
        } else {
            // Any other showType is rejected through AdInfoCache.postError, and no handler or view
            // is created.
            AdInfoCache.postError(listener, true, "mintegral: no showType " + adInfo.showType);
        }
    }

    /**
     * This is the shared success step for all four show types. The cache learns of the ad before
     * the listener does.
     */
    private static void loaded(Context context, AdInfoBase ad, AdListener listener) {
        AdInfoCache.getInstance(context).onAdLoaded(context, ad);
        listener.onAdLoaded(ad);
    }

    /**
     * Mintegral errors carry only a message, so no-fill is read from its text. For example, "No
     * Fill, try later" lowercases to contain "no fill" and gives true, while "timeout" or a null
     * message gives false.
     */
    private static AdError toError(String message) {
        return new AdError(message != null && message.toLowerCase().contains("no fill"), message);
    }

    /**
     * Only native campaigns are bound, and banners and videos return at once. Text and image ids
     * the layout lacks are skipped by AdUtils.
     */
    public static void bind(Context context, ViewGroup view, AdInfoBase adInfo) {
        if (!(adInfo.adObject instanceof Campaign)) {
            return;
        }
        Campaign campaign = (Campaign) adInfo.adObject;
        AdUtils.setText(view, R.id.ad_title_mintegral, campaign.getAppName());
        AdUtils.setText(view, R.id.ad_body_mintegral, campaign.getAppDesc());
        AdUtils.setText(view, R.id.ad_action_mintegral, campaign.getAdCall());
        AdUtils.loadImage(view, R.id.ad_icon_mintegral, campaign.getIconUrl());
        AdUtils.loadImage(view, R.id.ad_media_mintegral, campaign.getImageUrl());
        // The layout is registered for the campaign only when adHandler is a native handler;
        // otherwise the views are filled but not registered.
        if (adInfo.adHandler instanceof MtgNativeHandler) {
            ((MtgNativeHandler) adInfo.adHandler).registerView(view, campaign);
        }
    }

    /**
     * Does the same as the other bind, with the view and ad arguments in the other order.
     */
    public static void bind(Context context, AdInfoBase adInfo, ViewGroup view) {
        bind(context, view, adInfo);
    }

    /**
     * The same object is the same ad. Otherwise two campaigns match when their ids are equal.
     */
    public static boolean isSameAd(AdInfoBase a, AdInfoBase b) {
        if (a.adObject == b.adObject) {
            return true;
        }
        return a.adObject instanceof Campaign && b.adObject instanceof Campaign
                && ((Campaign) a.adObject).getId().equals(((Campaign) b.adObject).getId());
    }

    /**
     * A native campaign yields its id, package name, app name and description.
     */
    public static FineADInfoVo toAdInfo(boolean click, AdInfoBase adInfo) {
        String card = adInfo.fineAdInfo == null ? null : adInfo.fineAdInfo.fineAdIdCard;
        if (adInfo.adObject instanceof Campaign) {
            Campaign campaign = (Campaign) adInfo.adObject;
            return new FineADInfoVo(campaign.getId(), card, campaign.getPackageName(), campaign.getAppName(),
                    campaign.getAppDesc(), "mintegral", adInfo.getEventTag(), click);
        }
        // Banners and videos fall back to the config's placement id in the first field, or null
        // when there is no config entry.
        return new FineADInfoVo(adInfo.fineAdInfo == null ? null : adInfo.fineAdInfo.placementId, card, null, null, null,
                "mintegral", adInfo.getEventTag(), click);
    }

    /**
     * Native ads only: banners and videos belong to the page that shows them.
     */
    static void release(AdInfoBase adInfo) {
        if (adInfo.adHandler instanceof MtgNativeHandler) {
            ((MtgNativeHandler) adInfo.adHandler).release();
        }
    }
}
