/*
 * Fetches ad, feed and COS configuration from a server through Retrofit and RxJava, enriches the
 * returned entities, and stores them as JSON in SharedPreferences and in AdInfoCache. Requests
 * subscribe on the io scheduler, and the final saves run in subscribers observing on the Android
 * main thread; the plain ad list is also saved once inside the io-side chain. Each save replaces
 * the previous data wholesale but carries over per-entry counters: today's shown count for ads and
 * click counts for unchanged COS items. collectUserAction posts a single user action and only logs
 * the outcome.
 */
package com.alsatec.fineadsdk.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsatec.fineadsdk.AdInfoCache;
import com.alsatec.fineadsdk.AdUtils;
import com.alsatec.fineadsdk.entities.AdInfoGroup;
import com.alsatec.fineadsdk.entities.FineAdInfo;
import com.alsatec.fineadsdk.entities.FineAdInfoAdvanced;
import com.alsatec.fineadsdk.entities.FineAdInfoEx;
import com.alsatec.fineadsdk.entities.FineCOSInfo;
import com.alsatec.fineadsdk.entities.FineCOSInfoEx;
import com.alsatec.fineadsdk.entities.ServerResponse;
import com.alsatec.fineadsdk.entities.UserActionInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.Func2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AdConfigFetcher {

    /**
     * Replaces the stored ad configs with adInfos. An empty list clears both SharedPreferences and
     * the cache, which also happens when the server status was not 1, because fillAdInfoFields
     * then yields an empty list.
     */
    private static List<FineAdInfoAdvanced> saveAdInfos(Context context, List<FineAdInfoAdvanced> adInfos) {
        AdUtils.logDebug("saveAdInfos, " + " size: " + adInfos.size());
        if (adInfos == null || adInfos.size() == 0) {
            context.getSharedPreferences("fine_ad_new_configs", Context.MODE_PRIVATE).edit().clear().apply();
            AdInfoCache.clearAdInfos();
            return adInfos;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences("fine_ad_new_configs", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
        // The old configs are read before the cache is cleared, because the loop below looks up
        // their counters.
        Map<String, FineAdInfoAdvanced> savedAdConfigs = AdInfoCache.getInstance(context).getAdInfos();
        AdInfoCache.clearAdInfos();
        Gson gson = new Gson();
        for (FineAdInfoAdvanced adInfo : adInfos) {
            FineAdInfoAdvanced savedAdConfig = savedAdConfigs.get(adInfo.fineAdvancedAdId);
            if (savedAdConfig != null) {
                // keep today's shown count only if the saved config was last shown on the current day
                long currentDayLong = System.currentTimeMillis() / AdUtils.DAY_MS;

                AdUtils.logDebug(" lastTime " + currentDayLong + " saved lastTime " + savedAdConfig.lastTime);
                // Days are counted in whole multiples of DAY_MS, and lastTime is scaled by 1000
                // before dividing, so it is compared as seconds. If now divides to day 20000 and
                // the saved lastTime to day 19999, curFrequency restarts at 0.
                adInfo.curFrequency = ((savedAdConfig.lastTime * 1000L / AdUtils.DAY_MS) == currentDayLong) ? savedAdConfig.curFrequency
                        : 0;
                adInfo.lastTime = savedAdConfig.lastTime;
            }
            editor.putString(adInfo.fineAdvancedAdId,
                    gson.toJson(adInfo));
            AdUtils.logInfo("saveServerAdInfos fineAdInfo : " + adInfo);
            AdInfoCache.getInstance(context).putAdInfo(adInfo);
        }
        if (adInfos.size() > 0) {
            // The effective time for the whole set is taken from the first entry only.
            AdInfoCache.getInstance(context).setEffectiveTime(adInfos.get(0).getEffectiveTime());
        }
        // commit writes synchronously, so the new configs are persisted before onAdInfosSaved
        // runs.
        editor.commit();
        AdInfoCache.getInstance(context).onAdInfosSaved(context);
        return adInfos;
    }

    /**
     * Replaces the stored COS configs. Each item keeps the clickCount of the saved item with the
     * same fineAdIdCard only if its updateTime is unchanged; a changed updateTime resets the count
     * to 0, and an item with no saved match keeps the count sent by the server.
     */
    private static List<FineCOSInfoEx> saveCosInfos(Context context, List<FineCOSInfoEx> cosInfos) {
        AdUtils.logDebug("saveCOSInfos,  size: " + cosInfos.size());
        SharedPreferences.Editor editor = context.getSharedPreferences("cos_configs", Context.MODE_PRIVATE).edit().clear();
        editor.apply();
        // An empty list leaves both storage and cache cleared.
        if (cosInfos == null || cosInfos.size() == 0) {
            AdInfoCache.clearCosInfos();
            editor.commit();
            return cosInfos;
        }

        Gson gson = new Gson();
        for (FineCOSInfoEx fineCOSInfoEx : cosInfos) {
            if (fineCOSInfoEx.adItems != null) {
                for (FineCOSInfo fineCOSInfo : fineCOSInfoEx.adItems) {
                    // The saved group is looked up by the new group's fineExAdId, so counters
                    // carry over only between groups with the same id.
                    FineCOSInfoEx savedCosInfoEx = AdInfoCache.getInstance(context).getCosInfo(fineCOSInfoEx.fineExAdId);
                    AdUtils.logDebug("saveCOSInfos savedAdInfo" + savedCosInfoEx);
                    if (savedCosInfoEx != null && savedCosInfoEx.adItems != null) {
                        for (FineCOSInfo savedCosInfo : savedCosInfoEx.adItems) {
                            AdUtils.logDebug("saveCOSInfos clickcount :" + savedCosInfo.fineAdId + ",old count:" + savedCosInfo.clickCount + ", new:" + fineCOSInfo.clickCount);
                            if (savedCosInfo.fineAdIdCard.equals(fineCOSInfo.fineAdIdCard)) {
                                if (savedCosInfo.updateTime == fineCOSInfo.updateTime) {
                                    fineCOSInfo.clickCount = savedCosInfo.clickCount;
                                } else {
                                    fineCOSInfo.clickCount = 0;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        // The cache is cleared only after the lookups above, which read the old entries from it.
        AdInfoCache.clearCosInfos();

        for (FineCOSInfoEx fineCOSInfoEx : cosInfos) {
            editor.putString(fineCOSInfoEx.fineExAdId,
                    gson.toJson(fineCOSInfoEx));
            AdUtils.logDebug("saveCOSInfos fineAdInfo : " + fineCOSInfoEx);
            AdInfoCache.getInstance(context).putCosInfo(fineCOSInfoEx);
        }
        editor.commit();
        return cosInfos;
    }

    /**
     * Stores, for each feed id, the JSON list of the advanced ad ids in its group, both in
     * SharedPreferences and in AdInfoCache. The old mapping is wiped first, so a null or empty
     * input leaves it empty. Null groups are skipped.
     */
    public static List<AdInfoGroup> saveFeedAdInfos(Context context, List<AdInfoGroup> adInfoGroups) {
        AdUtils.logDebug("saveFeedAdInfos : " + adInfoGroups);
        context.getSharedPreferences("fine_feed_ad_configs", Context.MODE_PRIVATE).edit().clear().apply();

        AdInfoCache.getInstance(context).clearFeedAdInfos();
        if (adInfoGroups == null || adInfoGroups.isEmpty()) {
            return adInfoGroups;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences("fine_feed_ad_configs", Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        for (AdInfoGroup adInfoGroup : adInfoGroups) {
            if (adInfoGroup != null) {
                List<String> adIds = new ArrayList<>();
                for (FineAdInfoAdvanced fineAdInfoAdvanced : adInfoGroup.getAdInfos()) {
                    AdUtils.logDebug("saveFeedAdInfos:" + fineAdInfoAdvanced.fineAdvancedAdId + "," + fineAdInfoAdvanced.place);
                    adIds.add(fineAdInfoAdvanced.fineAdvancedAdId);
                }
                AdUtils.logDebug("saveFeedAdInfos Map:" + adInfoGroup.getFeedId() + " ," + adIds);
                // Keys are the feed id as a string; a group with feed id 7 holding ads "a" and "b"
                // is stored as the JSON array ["a","b"].
                editor.putString(String.valueOf(adInfoGroup.getFeedId()), gson.toJson(adIds));
                AdInfoCache.getInstance(context).putFeedAdIds(String.valueOf(adInfoGroup.getFeedId()), adIds);
            }
        }
        editor.apply();
        return adInfoGroups;
    }

    /**
     * Appends the header rather than replacing one already on the request; a null request is
     * passed through as null.
     */
    private static Request addUserAgent(Request request, String userAgent) {
        if (request == null) return null;
        return request.newBuilder()
                .addHeader("User-Agent", userAgent)
                .build();
    }

    /**
     * Builds a fresh client on each call. Its interceptor tags every request with userAgent, Gson
     * parses the bodies, and the RxJava adapter lets AdApi methods return Observables.
     */
    private static Retrofit createRetrofit(String baseUrl, final String userAgent) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                request = addUserAgent(request, userAgent);
                return chain.proceed(request);
            }
        });
        OkHttpClient client = builder.build();
        Gson gson = new GsonBuilder()
                .create();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();
    }

    /**
     * Returning null when feedIds is null tells requestAdInfos to skip the zip. Otherwise the feed
     * groups are enriched and their feed-to-ad-id mapping saved on the io side, then flattened
     * into one list of all their advanced configs. A status other than 1 yields an empty list and
     * saves nothing.
     */
    private static Observable<List<FineAdInfoAdvanced>> requestFeedAdInfo(final Context context, String deviceId, String[] feedIds, AdApi adApi) {
        if (feedIds == null) {
            return null;
        }
        return adApi.getFeedAdInfos(deviceId, joinIds(feedIds)).map(new Func1<ServerResponse<List<AdInfoGroup>>, List<AdInfoGroup>>() {
            @Override
            public List<AdInfoGroup> call(ServerResponse<List<AdInfoGroup>> listServerResponse) {
                AdUtils.logDebug("requestFeedAdInfo response:" + listServerResponse.toString());
                List<AdInfoGroup> adInfoGroups = new ArrayList<AdInfoGroup>();
                if (listServerResponse.getStatus() == 1) {
                    List<AdInfoGroup> rawInfoGroups = listServerResponse.getData();
                    for (AdInfoGroup group : rawInfoGroups) {
                        // Each group's list is wrapped in a response with status 1 so that
                        // fillAdInfoFields enriches it instead of returning an empty list.
                        ServerResponse<List<FineAdInfoAdvanced>> serverAds = new ServerResponse<List<FineAdInfoAdvanced>>();
                        serverAds.setStatus(1);
                        serverAds.setData(group.getAdInfos());

                        group.setAdInfos(fillAdInfoFields(serverAds));
                        adInfoGroups.add(group);
                    }
                    saveFeedAdInfos(context, adInfoGroups);
                }
                return adInfoGroups;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).flatMap(new Func1<List<AdInfoGroup>, Observable<List<FineAdInfoAdvanced>>>() {
            @Override
            public Observable<List<FineAdInfoAdvanced>> call(List<AdInfoGroup> adInfoGroups) {
                List<FineAdInfoAdvanced> feedAdInfos = new ArrayList<FineAdInfoAdvanced>();

                for (AdInfoGroup adInfoGroup : adInfoGroups) {
                    feedAdInfos.addAll(adInfoGroup.getAdInfos());
                }
                return Observable.just(feedAdInfos);
            }
        });
    }

    /**
     * Copies showType, frequency and timeSpace from each advanced config down to every FineAdInfo
     * it contains, and gives each one a composite key: advanced id "A", entry id "B" and ad id "C"
     * give "A____B____C". A status other than 1 returns a new empty list.
     */
    private static List<FineAdInfoAdvanced> fillAdInfoFields(ServerResponse<List<FineAdInfoAdvanced>> listServerResponse) {
        if (listServerResponse.getStatus() == 1) {
            List<FineAdInfoAdvanced> adInfos = listServerResponse.getData();
            for (FineAdInfoAdvanced adInfo : adInfos) {
                if (adInfo.adInfoExItems != null) {
                    for (FineAdInfoEx adInfoEx : adInfo.adInfoExItems) {
                        if (adInfoEx.adItems != null) {
                            for (FineAdInfo fineAdInfo : adInfoEx.adItems) {
                                fineAdInfo.showType = adInfo.showType;
                                fineAdInfo.fineAdIdCard = adInfo.fineAdvancedAdId + "____" + adInfoEx.fineExAdId + "____" + fineAdInfo.fineAdId;
                                fineAdInfo.frequency = adInfo.frequency;
                                fineAdInfo.timeSpace = adInfo.timeSpace;
                            }
                        }
                    }
                }
            }
            return adInfos;
        }
        return new ArrayList<>();
    }

    /**
     * Joins ids with commas and no trailing comma: {"3","5","9"} gives "3,5,9", and a one-element
     * array gives just that element.
     */
    private static String joinIds(String[] adIds) {
        String rawIds = "";
        for (int i = 0, len = adIds.length; i < len; i++) {
            if (i != len - 1) {
                rawIds += (adIds[i] + ",");
            } else {
                rawIds += adIds[i];
            }
        }
        return rawIds;
    }

    /**
     * Does nothing when adIds is null or empty or the network is unavailable. With feedIds null,
     * only the plain ad configs are saved. Otherwise Observable.zip pairs the ad list with the
     * flattened feed list, appends the feed configs to the ad list and saves the combined list, so
     * feed configs are stored alongside the plain ones. Errors are only logged.
     */
    public static void requestAdInfos(final Context context, String baseUrl, final String userAgent, String deviceId, String[] adIds, String[] feedIds) {
        if (adIds == null || adIds.length == 0 || !AdUtils.isNetworkAvailable(context)) {
            return;
        }

        Retrofit retrofit = createRetrofit(baseUrl, userAgent);
        AdApi adApi = retrofit.create(AdApi.class);

        Observable<List<FineAdInfoAdvanced>> rawAdInfo = requestServerAdInfo(context, deviceId, adIds, adApi);
        Observable<List<FineAdInfoAdvanced>> feedInfo = requestFeedAdInfo(context, deviceId, feedIds, adApi);

        if (feedInfo == null) {
            rawAdInfo.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<FineAdInfoAdvanced>>() {
                @Override
                public void onCompleted() {
                    AdUtils.logDebug("requestServerAdInfo onCompleted");
                }

                @Override
                public void onError(Throwable e) {
                    AdUtils.logDebug("requestServerAdInfo onError:" + e.getLocalizedMessage());
                }

                @Override
                public void onNext(List<FineAdInfoAdvanced> fineAdInfoAdvanced) {
                    AdUtils.logDebug("requestServerAdInfo :" + fineAdInfoAdvanced.size());
                    saveAdInfos(context, fineAdInfoAdvanced);
                }
            });
            return;
        }

        Observable.zip(rawAdInfo, feedInfo, new Func2<List<FineAdInfoAdvanced>, List<FineAdInfoAdvanced>, List<FineAdInfoAdvanced>>() {

            @Override
            public List<FineAdInfoAdvanced> call(List<FineAdInfoAdvanced> adInfos, List<FineAdInfoAdvanced> feedAdInfos) {
                return mergeLists(adInfos, feedAdInfos);
            }

            List<FineAdInfoAdvanced> mergeLists(List<FineAdInfoAdvanced> adInfos, List<FineAdInfoAdvanced> feedAdInfos) {
                // The ad list is modified in place and returned as the merged result.
                adInfos.addAll(feedAdInfos);
                return adInfos;
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<FineAdInfoAdvanced>>() {
            @Override
            public void onCompleted() {
                AdUtils.logDebug("requestServerAdInfo onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                AdUtils.logDebug("requestServerAdInfo onError:" + e.getLocalizedMessage());
            }

            @Override
            public void onNext(List<FineAdInfoAdvanced> fineAdInfoAdvanceds) {
                AdUtils.logDebug("requestServerAdInfo :" + fineAdInfoAdvanceds.size());
                // The merged list replaces everything stored, superseding the earlier save of the
                // plain list alone.
                saveAdInfos(context, fineAdInfoAdvanceds);
            }
        });
    }

    /**
     * Fetches the plain ad configs, enriches them with fillAdInfoFields and saves them on the io
     * side, then passes the same list on to the subscriber in requestAdInfos, which saves again.
     */
    private static Observable<List<FineAdInfoAdvanced>> requestServerAdInfo(final Context context, String deviceId, String[] adIds, AdApi adApi) {
        return adApi.getAdInfos(deviceId,
                joinIds(adIds))
                .map(new Func1<ServerResponse<List<FineAdInfoAdvanced>>, List<FineAdInfoAdvanced>>() {
                    @Override
                    public List<FineAdInfoAdvanced> call(ServerResponse<List<FineAdInfoAdvanced>> listServerResponse) {
                        return fillAdInfoFields(listServerResponse);
                    }
                }).subscribeOn(rx.schedulers.Schedulers.io()).map(new Func1<List<FineAdInfoAdvanced>, List<FineAdInfoAdvanced>>() {
                    @Override
                    public List<FineAdInfoAdvanced> call(List<FineAdInfoAdvanced> fineAdInfoAdvanceds) {
                        saveAdInfos(context, fineAdInfoAdvanceds);
                        return fineAdInfoAdvanceds;
                    }
                });
    }

    /**
     * Skips the request when cosIds is null or empty or the network is down. On status 1, each COS
     * item inherits its group's adType and gets the key exId____adId, such as "B____C". Any other
     * status yields an empty list, which saveCosInfos treats as clearing all stored COS configs.
     * Saving happens on the main thread.
     */
    public static void requestCosInfos(final Context context, String baseUrl, String userAgent, String[] cosIds, String deviceId, int lang) {
        if (cosIds == null || cosIds.length == 0 || !AdUtils.isNetworkAvailable(context)) {
            return;
        }
        AdUtils.logDebug("requestServerCOSInfo,  cosIds: " + joinIds(cosIds));
        Retrofit retrofit = createRetrofit(baseUrl, userAgent);
        AdApi adApi = retrofit.create(AdApi.class);
        adApi.getCosInfos("all", joinIds(cosIds), Integer.valueOf(lang), deviceId).map(new Func1<ServerResponse<List<FineCOSInfoEx>>, List<FineCOSInfoEx>>() {
            @Override
            public List<FineCOSInfoEx> call(ServerResponse<List<FineCOSInfoEx>> listServerResponse) {
                AdUtils.logInfo("requestServerCOSInfo,  getStatus: " + listServerResponse.getStatus());
                List<FineCOSInfoEx> cosInfos = new ArrayList<>();
                if (listServerResponse.getStatus() == 1) {
                    cosInfos = listServerResponse.getData();

                    for (FineCOSInfoEx fineCOSInfoEx : cosInfos) {
                        if (fineCOSInfoEx.adItems != null) {
                            for (FineCOSInfo cosInfo : fineCOSInfoEx.adItems) {
                                cosInfo.adType = fineCOSInfoEx.adType;
                                cosInfo.fineAdIdCard = fineCOSInfoEx.fineExAdId + "____" + cosInfo.fineAdId;
                            }
                        }
                    }
                }

                return cosInfos;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<FineCOSInfoEx>>() {

            @Override
            public void onCompleted() {
                AdUtils.logDebug("requestServerCOSInfo onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                AdUtils.logDebug("requestServerCOSInfo onError:" + e.getLocalizedMessage());
            }

            @Override
            public void onNext(List<FineCOSInfoEx> cosInfos) {
                AdUtils.logDebug("requestServerCOSInfo: " + cosInfos.size());
                saveCosInfos(context, cosInfos);
            }
        });
    }

    /**
     * Sends one user action for cosInfo and only logs the outcome; nothing is saved. The body's
     * packageName comes from the context, while pkgName is passed separately to the API call.
     * There is no network check and no observeOn, so the callbacks are not moved to the main
     * thread.
     */
    public static void collectUserAction(final Context context, String baseUrl, String userAgent, String deviceId, String pkgName, final FineCOSInfo cosInfo, int lang, int actionType) {
        Retrofit retrofit = createRetrofit(baseUrl, userAgent);
        AdApi adApi = retrofit.create(AdApi.class);
        UserActionInfo userActionInfo = new UserActionInfo();
        userActionInfo.actionType = actionType;
        userActionInfo.adId = Integer.valueOf(cosInfo.fineAdId);
        userActionInfo.packageName = context.getPackageName();
        userActionInfo.lang = lang;
        userActionInfo.deviceId = deviceId;
        adApi.collectUserAction(pkgName, userActionInfo).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(new Subscriber<ServerResponse>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                AdUtils.logDebug("collectUserAction error:" + e.getMessage());
            }

            @Override
            public void onNext(ServerResponse serverResponse) {
                AdUtils.logDebug("collectUserAction success ");
            }
        });
    }

}
