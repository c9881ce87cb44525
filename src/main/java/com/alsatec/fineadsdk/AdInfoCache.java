package com.alsatec.fineadsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alsatec.fineadsdk.entities.AdError;
import com.alsatec.fineadsdk.entities.AdInfoBase;
import com.alsatec.fineadsdk.entities.FineAdInfo;
import com.alsatec.fineadsdk.entities.FineAdInfoAdvanced;
import com.alsatec.fineadsdk.entities.FineCOSInfoEx;
import com.alsatec.fineadsdk.listener.AdConfig;
import com.alsatec.fineadsdk.listener.AdListener;
import com.alsatec.fineadsdk.request.AdConfigFetcher;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's entry point: it fetches the ad and COS configs, keeps them (in memory, filled again
 * from the saved preferences when the process starts), and loads ads from the network that a
 * config entry names.
 */
public class AdInfoCache {
    private static AdInfoCache instance;
    private static AdConfig adConfig;

    private final Map<String, FineAdInfoAdvanced> adInfos = new HashMap<>();
    private final Map<String, FineCOSInfoEx> cosInfos = new HashMap<>();
    private final Map<String, List<String>> feedAdIds = new HashMap<>();
    /** The last ad loaded for each ad id, until releaseAds. */
    private final Map<String, AdInfoBase> cachedAds = new HashMap<>();
    private long effectiveTime;
    private int cosLang;

    public static synchronized AdInfoCache getInstance(Context context) {
        if (instance == null) {
            instance = new AdInfoCache(context.getApplicationContext());
        }
        return instance;
    }

    private AdInfoCache(Context context) {
        Gson gson = new Gson();
        for (Object json : context.getSharedPreferences("fine_ad_new_configs", Context.MODE_PRIVATE).getAll().values()) {
            FineAdInfoAdvanced info = gson.fromJson((String) json, FineAdInfoAdvanced.class);
            adInfos.put(info.fineAdvancedAdId, info);
        }
        for (Object json : context.getSharedPreferences("cos_configs", Context.MODE_PRIVATE).getAll().values()) {
            FineCOSInfoEx info = gson.fromJson((String) json, FineCOSInfoEx.class);
            cosInfos.put(info.fineExAdId, info);
        }
        SharedPreferences feeds = context.getSharedPreferences("fine_feed_ad_configs", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : feeds.getAll().entrySet()) {
            List<String> ids = gson.fromJson((String) entry.getValue(), new TypeToken<List<String>>() {
            }.getType());
            feedAdIds.put(entry.getKey(), ids);
        }
        AdUtils.logDebug("AdInfoCache restored, ads:" + adInfos.size() + ", cos:" + cosInfos.size() + ", feeds:" + feedAdIds.size());
    }

    /**
     * Fetches the configs of the ad ids, and of the feeds when feedIds is given.
     */
    public void initAds(Context context, String baseUrl, String userAgent, String deviceJson, String[] adIds, String[] feedIds) {
        AdConfigFetcher.requestAdInfos(context, baseUrl, userAgent, deviceJson, adIds, feedIds);
    }

    /**
     * Fetches the COS configs; deviceId and lang go to the server as given, and lang is sent again
     * with each user action.
     */
    public void initAds(Context context, String baseUrl, String userAgent, String[] cosIds, String deviceId, int lang) {
        cosLang = lang;
        AdConfigFetcher.requestCosInfos(context, baseUrl, userAgent, cosIds, deviceId, lang);
    }

    public static void setAdConfig(AdConfig config) {
        adConfig = config;
    }

    public static AdConfig getAdConfig() {
        return adConfig;
    }

    public int getCosLang() {
        return cosLang;
    }

    public synchronized FineAdInfoAdvanced getAdInfo(String adId) {
        return adId == null ? null : adInfos.get(adId);
    }

    /**
     * A copy of the stored ad configs by ad id.
     */
    public synchronized Map<String, FineAdInfoAdvanced> getAdInfos() {
        return new HashMap<>(adInfos);
    }

    public synchronized void putAdInfo(FineAdInfoAdvanced adInfo) {
        adInfos.put(adInfo.fineAdvancedAdId, adInfo);
    }

    synchronized boolean hasAdInfos() {
        return !adInfos.isEmpty();
    }

    public static void clearAdInfos() {
        if (instance != null) {
            synchronized (instance) {
                instance.adInfos.clear();
            }
        }
    }

    public void setEffectiveTime(long effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public void onAdInfosSaved(Context context) {
        AdUtils.logInfo("onAdInfosSaved, ads:" + adInfos.size() + ", effectiveTime:" + effectiveTime);
    }

    public synchronized FineCOSInfoEx getCosInfo(String cosId) {
        return cosId == null ? null : cosInfos.get(cosId);
    }

    public synchronized void putCosInfo(FineCOSInfoEx cosInfo) {
        cosInfos.put(cosInfo.fineExAdId, cosInfo);
    }

    public static void clearCosInfos() {
        if (instance != null) {
            synchronized (instance) {
                instance.cosInfos.clear();
            }
        }
    }

    public synchronized void clearFeedAdInfos() {
        feedAdIds.clear();
    }

    public synchronized void putFeedAdIds(String feedId, List<String> adIds) {
        feedAdIds.put(feedId, adIds);
    }

    public synchronized List<String> getFeedAdIds(String feedId) {
        return feedAdIds.get(feedId);
    }

    public synchronized AdInfoBase getCachedAd(String adId) {
        return cachedAds.get(adId);
    }

    /**
     * Drops the loaded ads and frees what their networks hold for them.
     */
    public synchronized void releaseAds() {
        for (AdInfoBase ad : cachedAds.values()) {
            if (ad.type == 2) {
                AdNativeBinder.release(ad);
            } else if (ad.type == 8) {
                AdMintegralBinder.release(ad);
            } else if (ad.type == 3) {
                AdInmobiBinder.release(ad);
            }
        }
        cachedAds.clear();
    }

    /**
     * Called by the networks' loaders before the listener hears of the ad: counts the load for the
     * frequency rules and keeps the ad.
     */
    void onAdLoaded(Context context, AdInfoBase ad) {
        String adId = AdUtils.getAdId(ad.fineAdInfo);
        AdUtils.logAdLoaded(context, adId);
        synchronized (this) {
            cachedAds.put(adId, ad);
        }
    }

    /**
     * Loads one ad from the network named by the entry's sdkType, in the entry's showType. The
     * listener is answered later on the main thread, never from inside this call. A type with no
     * network here (1, AdMob) answers not-fill.
     */
    public void loadAd(Context context, Activity activity, FineAdInfo adInfo, AdListener listener) {
        AdUtils.logDebug("loadAd " + adInfo);
        Context ctx = activity != null ? activity : context;
        if (adInfo.sdkType == 2) {
            AdNativeBinder.load(ctx, adInfo, listener);
        } else if (adInfo.sdkType == 8) {
            AdMintegralBinder.load(ctx, adInfo, listener);
        } else if (adInfo.sdkType == 3) {
            AdInmobiBinder.load(ctx, adInfo, listener);
        } else {
            postError(listener, true, "no ad network for sdkType " + adInfo.sdkType);
        }
    }

    /**
     * Loads count native ads of the entry and answers with one list, or with the last error when
     * none loaded.
     */
    public void loadAds(Context context, FineAdInfo adInfo, AdListener listener, int count) {
        if (adInfo.sdkType != 2 && adInfo.sdkType != 8 && adInfo.sdkType != 3) {
            postError(listener, true, "no ad network for sdkType " + adInfo.sdkType);
            return;
        }
        Gatherer gatherer = new Gatherer(listener, Math.max(count, 1));
        for (int i = 0; i < gatherer.count; i++) {
            loadAd(context, null, adInfo, gatherer);
        }
    }

    /**
     * Answers a load that no network here can serve; notFill lets AdLoader try the next ad.
     */
    static void postError(final AdListener listener, final boolean notFill, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoadError(null, new AdError(notFill, message));
            }
        });
    }

    /**
     * Collects the answers of count single loads into one onAdsLoaded.
     */
    private static class Gatherer implements AdListener {
        private final AdListener listener;
        private final int count;
        private final List<AdInfoBase> ads = new ArrayList<>();
        private int answers;
        private AdInfoBase lastAd;
        private AdError lastError;

        Gatherer(AdListener listener, int count) {
            this.listener = listener;
            this.count = count;
        }

        @Override
        public void onAdLoaded(AdInfoBase adInfo) {
            ads.add(adInfo);
            answered();
        }

        @Override
        public void onAdLoadError(AdInfoBase adInfo, AdError error) {
            lastAd = adInfo;
            lastError = error;
            answered();
        }

        @Override
        public void onAdsLoaded(List<AdInfoBase> adInfos) {
            ads.addAll(adInfos);
            answered();
        }

        @Override
        public void onAdClicked(AdInfoBase adInfo) {
            listener.onAdClicked(adInfo);
        }

        private void answered() {
            if (++answers < count) {
                return;
            }
            if (ads.isEmpty()) {
                listener.onAdLoadError(lastAd, lastError);
            } else {
                listener.onAdsLoaded(new ArrayList<>(ads));
            }
        }
    }
}
