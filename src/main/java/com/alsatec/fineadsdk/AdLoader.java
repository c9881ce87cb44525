/*
 * Drives one ad request for a configured ad id. It picks an entry from the cached configuration,
 * starts the load through AdInfoCache with itself as the callback, and relays the outcome to a
 * caller-supplied AdListener. On a not-fill error it moves to the next entry in the same list and
 * retries. In batch mode, loads for sdkType 1 arrive one ad at a time and are collected until
 * desiredSize is reached. Delivering a result nulls context, after which further load calls return
 * false.
 */
package com.alsatec.fineadsdk;

import android.content.Context;

import com.alsatec.fineadsdk.entities.AdError;
import com.alsatec.fineadsdk.entities.AdInfoBase;
import com.alsatec.fineadsdk.entities.FineAdInfo;
import com.alsatec.fineadsdk.entities.FineAdInfoAdvanced;
import com.alsatec.fineadsdk.entities.FineAdInfoEx;
import com.alsatec.fineadsdk.listener.AdListener;
import com.alsatec.fineadsdk.listener.RewardedAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the listener of every load it starts, so the callbacks of each load pass through
 * here before reaching the caller's listener.
 */
public class AdLoader implements com.alsatec.fineadsdk.listener.AdListener, RewardedAdListener {

    /**
     * Fixed by the constructor: true only for the five-argument form, which routes not-fill
     * retries through loadNetAds instead of loadNetAd.
     */
    private final boolean batchMode;
    /**
     * Nulled whenever a result is delivered. A null value makes loadNetAd, loadNetAds and
     * notifyAdLoadError do nothing, so it also marks the request as finished.
     */
    private Context context;
    private AdListener listener;
    /**
     * Index into the adItems of the chosen FineAdInfoEx. It starts at 0 and grows by one on each
     * not-fill error, falling back to the next entry.
     */
    private int position;
    /**
     * Number of ads requested in batch mode; a collected batch is delivered once pendingAds holds
     * exactly this many.
     */
    private int desiredSize;
    /**
     * Optional second receiver of each batch, called after the listener in notifyAdsLoaded.
     */
    private BatchCallback batchCallback;
    private String adId;

    /**
     * Selects which FineAdInfoEx to use, taken modulo the number of entries, so any non-negative
     * value lands in range.
     */
    private int adIndex;
    /**
     * True only while a loadNetAds request for sdkType 1 is running, where ads arrive one per
     * onAdLoaded call.
     */
    private boolean waitingForBatch;
    /**
     * Ads collected in that mode; created lazily and reset to null after each delivery.
     */
    private List<AdInfoBase> pendingAds;

    public interface BatchCallback {
        void onBatchLoaded(List<AdInfoBase> ads);
    }

    /**
     * Single-ad mode: not-fill retries use loadNetAd and each loaded ad goes straight to the
     * listener.
     */
    public AdLoader(Context context, String adId, int adIndex, AdListener listener) {
        this.adId = adId;
        this.listener = listener;
        this.context = context;
        this.adIndex = adIndex;
        this.position = 0;
        this.desiredSize = 0;
        this.batchMode = false;
        waitingForBatch = false;
        batchCallback = null;
    }

    /**
     * Batch mode asking for desiredSize ads per load; retries use loadNetAds.
     */
    public AdLoader(Context context, String adId, int adIndex, AdListener listener, int desiredSize) {
        this.adId = adId;
        this.listener = listener;
        this.context = context;
        this.adIndex = adIndex;
        this.position = 0;
        this.desiredSize = desiredSize;
        this.batchMode = true;
        waitingForBatch = false;
        batchCallback = null;
    }

    /**
     * While collecting a batch, the ad is buffered and the list is delivered only when its size
     * equals desiredSize; with desiredSize 3, the third call hands a list of three to onAdsLoaded.
     * Otherwise the ad is forwarded on its own.
     */
    @Override
    public void onAdLoaded(AdInfoBase adInfo) {
        if (waitingForBatch && batchMode) {
            if (pendingAds == null) {
                pendingAds = new ArrayList<>();
            }
            pendingAds.add(adInfo);

            if (desiredSize == pendingAds.size()) {
                notifyAdsLoaded(pendingAds);
                pendingAds = null;
            }
        } else {
            notifyAdLoaded(adInfo);
        }

    }

    /**
     * Lists delivered in one callback are passed through unchanged.
     */
    @Override
    public void onAdsLoaded(List<AdInfoBase> adInfos) {
        notifyAdsLoaded(adInfos);
    }

    /**
     * Later results are dropped after this, but context is still cleared when they arrive.
     */
    public void clearListener() {
        listener = null;
    }

    /**
     * A batch that already holds some ads is delivered as a partial result instead of an error:
     * two of three ads followed by an error yields a list of two. With nothing buffered, a
     * not-fill error advances position and retries, and the error reaches the listener only when
     * no further entry can be started. Any other error ends the request.
     */
    @Override
    public void onAdLoadError(AdInfoBase adInfo, AdError error) {

        AdUtils.logInfo("onFineAdLoadError, error:" + error + ", notFill:" + error.isNotFill() + ", position:" + position);
        if (waitingForBatch && batchMode) {
            if (pendingAds != null && pendingAds.size() > 0) {
                notifyAdsLoaded(pendingAds);
                pendingAds = null;
            } else {
                // A null context means a result was already delivered, so the late error is
                // ignored.
                if (context == null) {
                    AdUtils.logError("empty error!");
                    return;
                }

                if (error != null && error.isNotFill()) {
                    position += 1;
                    if (!loadNetAds()) {
                        // If loadNetAds already reported an error itself, context is now null and
                        // this call returns early, so the listener sees one error.
                        notifyAdLoadError(adInfo, error);
                    } else {
                        AdUtils.logInfo("retry load ads");
                    }
                } else {
                    notifyAdLoadError(adInfo, error);
                    waitingForBatch = false;
                }
            }
        } else {
            if (error != null && error.isNotFill()) {
                position += 1;
                AdUtils.logInfo("NotFill start try");
                // The retry uses the same method this mode uses for its first load.
                if (batchMode) {
                    if (!loadNetAds()) {
                        notifyAdLoadError(adInfo, error);
                    } else {
                        AdUtils.logInfo("retry load ads");
                    }
                } else {
                    if (!loadNetAd()) {
                        notifyAdLoadError(adInfo, error);
                    } else {
                        AdUtils.logInfo("retry load ads");
                    }
                }
            } else {
                notifyAdLoadError(adInfo, error);
                waitingForBatch = false;
            }
        }


    }

    @Override
    public void onAdClicked(AdInfoBase adInfo) {
        if (listener != null) {
            listener.onAdClicked(adInfo);
        }
    }

    /**
     * Rewarded callbacks are forwarded only when the caller's listener also implements
     * RewardedAdListener; for other listeners they are dropped.
     */
    @Override
    public void onAdStarted() {
        if (listener != null && listener instanceof RewardedAdListener) {
            ((RewardedAdListener) listener).onAdStarted();
        }
    }

    @Override
    public void onAdFinished() {
        if (listener != null && listener instanceof RewardedAdListener) {
            ((RewardedAdListener) listener).onAdFinished();
        }
    }

    @Override
    public void onRewardedVideoClosed() {
        if (listener != null && listener instanceof RewardedAdListener) {
            ((RewardedAdListener) listener).onRewardedVideoClosed();
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        if (listener != null && listener instanceof RewardedAdListener) {
            ((RewardedAdListener) listener).onRewardedVideoCompleted();
        }
    }

    /**
     * Unlike notifyAdLoadError this does not check context first, so a success reaches any
     * listener that is still set.
     */
    private void notifyAdLoaded(AdInfoBase adInfo) {
        context = null;
        if (listener != null) {
            listener.onAdLoaded(adInfo);
        }
    }

    /**
     * The context check limits error delivery to at most one per loader, even when two code paths
     * report the same failure.
     */
    private void notifyAdLoadError(AdInfoBase adInfo, AdError error) {
        if (context == null) return;
        context = null;
        if (listener != null) {
            listener.onAdLoadError(adInfo, error);
        }
    }

    /**
     * Clearing context ends the request; the batch goes to the listener first and then to
     * batchCallback if one is set.
     */
    private void notifyAdsLoaded(List<AdInfoBase> adInfos) {
        context = null;
        if (listener != null) {
            listener.onAdsLoaded(adInfos);
        }

        if (batchCallback != null) {
            batchCallback.onBatchLoaded(adInfos);
        }
    }

    /**
     * Returns true only when a load was handed to AdInfoCache. False means no context, no cache
     * instance, no entry at the current adIndex and position, or AdUtils.canLoadAd refused. The
     * retry paths in onAdLoadError report the error on false.
     */
    public boolean loadNetAd() {
        AdUtils.logInfo("loadNetAD adId:" + adId + ", position: " + position);
        if (context == null) {
            AdUtils.logWarn("bad request! context null!");
            return false;
        }

        // Single loads never buffer, so batch collection is switched off.
        waitingForBatch = false;
        AdInfoCache adInfoCache = AdInfoCache.getInstance(context);
        if (adInfoCache != null) {
            FineAdInfo adInfo = findAdInfo(adInfoCache, adId);
            if (adInfo != null) {
                AdUtils.logDebug("loadNetAD info:" + adInfo);
                if (AdUtils.canLoadAd(this.context, adInfo)) {
                    adInfoCache.loadAd(this.context, null, adInfo, this);
                    return true;
                }
            } else {
                AdUtils.logInfo("error! FineAdInfo null!");
            }
        }
        return false;
    }

    /**
     * Like loadNetAd, but it also requires isSupportedAd, asks for desiredSize ads, and reports a
     * missing or unsupported entry to the listener itself before returning false.
     */
    public boolean loadNetAds() {
        AdUtils.logInfo("loadNetADs adId:" + adId + ", position: " + position + ", desireSize:" + desiredSize);
        if (context == null) {
            AdUtils.logWarn("bad request! context null!");
            return false;
        }

        AdInfoCache adInfoCache = AdInfoCache.getInstance(context);
        if (adInfoCache != null) {
            FineAdInfo adInfo = findAdInfo(adInfoCache, adId);
            AdUtils.logDebug("loadNetADs info:" + adInfo);
            if (adInfo != null && isSupportedAd(adInfo)) {
                if (AdUtils.canLoadAd(this.context, adInfo)) {
                    adInfoCache.loadAds(this.context, adInfo, this, desiredSize);
                    // For the other supported types, ads reaching onAdLoaded are forwarded one by
                    // one instead of being collected.
                    if (adInfo.sdkType == 1) {
                        waitingForBatch = true;
                    } else {
                        waitingForBatch = false;
                    }
                    return true;
                }
            } else {
                AdUtils.logInfo("error! FineAdInfo null or not support multi");
                notifyAdLoadError(null, new AdError("FineAdInfo null or not support multi"));
            }
        }
        waitingForBatch = false;
        return false;
    }

    /**
     * Resolves the entry to load: the FineAdInfoEx at adIndex modulo the list size, then its
     * adItems at position. For example, adIndex 5 with three entries selects entry 2, and position
     * 1 selects its second ad. A missing list, an empty list or a position outside adItems returns
     * null.
     */
    private FineAdInfo findAdInfo(AdInfoCache adInfoCache, String adId) {
        FineAdInfoAdvanced adInfoAdvanced = adInfoCache.getAdInfo(adId);
        if (adInfoAdvanced == null) {
            return null;
        }
        List<FineAdInfoEx> adInfoExItems = adInfoAdvanced.adInfoExItems;
        if (adInfoExItems == null || adInfoExItems.size() <= 0) {
            return null;
        }
        FineAdInfoEx adInfoEx = adInfoAdvanced.adInfoExItems.get(adIndex % adInfoAdvanced.adInfoExItems.size());
        if (adInfoEx == null) {
            return null;
        }
        List<FineAdInfo> adItems = adInfoEx.adItems;
        if (adItems == null || adItems.size() <= 0) {
            return null;
        } else {
            if (position < 0 || position >= adInfoEx.adItems.size()) {
                return null;
            }
            return adInfoEx.adItems.get(position);
        }
    }

    /**
     * Batch loading is allowed only when showType is 1 and sdkType is one of 1, 2, 3 or 8.
     */
    private boolean isSupportedAd(FineAdInfo fineAdInfo) {
        if (fineAdInfo.showType == 1) {
            int sdkType = fineAdInfo.sdkType;
            return sdkType == 2 || sdkType == 1 || sdkType == 3 || sdkType == 8;
        }
        return false;
    }
}
