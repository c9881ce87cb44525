/*
 * Sets up the ad SDK once per process, loads ads through it, and reports impression and click
 * events to the app's server. initDataConfig registers the primary and backup id arrays and
 * installs callbacks for image loading, device id and user agent. Events take two paths.
 * reportAdEvent and postAdInfo send one event at once. addToBatch and recordClick queue events in
 * pendingAdInfos, keyed by eventId, and flushPending sends them as one list once ten or more are
 * waiting. A binder chosen by the ad's type does the per-source conversion and matching.
 */
package com.alrario.ads;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alsatec.fineadsdk.AdInfoCache;
import com.alsatec.fineadsdk.AdInmobiBinder;
import com.alsatec.fineadsdk.AdLoader;
import com.alsatec.fineadsdk.AdMintegralBinder;
import com.alsatec.fineadsdk.AdNativeBinder;
import com.alsatec.fineadsdk.entities.AdInfoBase;
import com.alsatec.fineadsdk.entities.FineADInfoListVo;
import com.alsatec.fineadsdk.entities.FineADInfoVo;
import com.alsatec.fineadsdk.listener.AdConfig;
import com.alsatec.fineadsdk.listener.AdListener;
import com.google.gson.Gson;
import com.alrario.api.ApiClient;
import com.alrario.device.DeviceInfo;
import com.alrario.data.network.bean.ServerResponse;
import com.alrario.social.UserManager;
import com.alrario.util.FileUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import logging.tools.core.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdManager {

  /**
   * Static, so initDataConfig's set-up runs once per process. It is set only after a run with the
   * network available, so a call made offline is retried by the next call.
   */
  private static boolean initialized = false;
  private Context appContext;
  private AdInfoCache adSdk;
  /**
   * Unsent events, searched by eventId in recordClick. flushPending swaps in a new list instead of
   * clearing this one, so the list already handed to postAdInfoList is not changed afterwards.
   */
  private List<FineADInfoVo> pendingAdInfos = new ArrayList<>();
  private static AdManager instance;

  /**
   * Lazy singleton: only the first caller's context is used, and only its application context is
   * kept, so passing an Activity does not hold on to that Activity.
   */
  public static synchronized AdManager getInstance(Context context) {
    if (instance == null) {
      instance = new AdManager(context);
    }
    return instance;
  }

  private AdManager(Context context) {
    appContext = context.getApplicationContext();
    adSdk = AdInfoCache.getInstance(appContext);
  }

  public static void initDataConfig(final Context context) {
    AppLog.logDebug("FA initDataConfig:" + initialized);
    // Without a network nothing is registered and initialized stays false.
    if (!initialized && FileUtil.isNetworkAvailable(context)) {
      AdInfoCache.getInstance(context)
          .initAds(
              context,
              "http://ads-server.example/Ads/",
              FileUtil.getUserAgent(),
              getDeviceJson(context),
              AdIds.adIds,
              null);

      // The second registration covers backupAdIds, with the "in" and 107 arguments passed as they
      // stand and no device JSON.
      AdInfoCache.getInstance(context)
          .initAds(
              context,
              "http://ads-server.example/Ads/",
              FileUtil.getUserAgent(),
              AdIds.backupAdIds,
              "in",
              107);
      // Installs the callbacks the SDK uses for images, device id, user agent and base URL;
      // getExtra returns an empty string.
      AdInfoCache.setAdConfig(
          new AdConfig() {
            @Override
            public void loadImage(ImageView imageView, String url) {
              // URLs with no recognisable extension default to false and load as bitmaps. Only
              // GIFs get disk caching with DiskCacheStrategy.ALL.
              if (isGifUrl(url, false)) {
                Glide.with(context)
                    .asGif()
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .load(url)
                    .into(imageView);
              } else {
                Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .into(imageView);
              }
            }

            @Override
            public String getDeviceId(Context context) {
              return DeviceInfo.getUniqueId(context);
            }

            @Override
            public String getUserAgent(Context context) {
              return FileUtil.getUserAgent();
            }

            @Override
            public String getBaseUrl() {
              return "http://ads-server.example/Ads/";
            }

            @Override
            public String getExtra(Context context) {
              return "";
            }
          });
      initialized = true;
    }
  }

  public boolean hasCachedAd(String adId) {
    // A null or empty adId returns false without querying the SDK.
    if (!TextUtils.isEmpty(adId)) {
      return adSdk.getCachedAd(adId) != null;
    } else {
      return false;
    }
  }

  public boolean loadNetAd(String adId, AdListener adListener) {
    AppLog.logDebug("loadNetAD adId:" + adId + ", adShowTimes:");
    // A new loader is built on every call, with 0 passed as its third argument. The boolean result
    // is whatever the loader's loadNetAd returns.
    AdLoader adLoader =
        new AdLoader(appContext, adId, 0, adListener);
    return adLoader.loadNetAd();
  }

  public void reportAdEvent(AdInfoBase adInfoBase, boolean isClick) {
    AppLog.logInfo("sendAdEvent, click:" + isClick);
    // Types without a binder give null and are dropped. Any other event is sent at once as a
    // one-item list, outside the pending batch.
    FineADInfoVo adInfoVo = toAdInfo(adInfoBase, isClick);
    if (adInfoVo != null) {
      postAdInfo(adInfoVo);
    }
  }

  /**
   * Drops the ads the SDK keeps loaded (home key, or the screen going away).
   */
  public void releaseAds() {
    adSdk.releaseAds();
  }

  /**
   * True for an id registered with the SDK in initDataConfig.
   */
  public boolean isValidAdId(String adId) {
    // Only the primary adIds array is checked, so a backup id such as 9001 returns false.
    return !TextUtils.isEmpty(adId) && Arrays.asList(AdIds.adIds).contains(adId);
  }

  public boolean loadNetAds(String adId, int count, AdListener adListener) {
    AppLog.logDebug("loadNetADs adId:" + adId + ", adShowTimes:");

    // Same as loadNetAd, but passes count to the loader so one load can fetch several ads.
    AdLoader adLoader =
        new AdLoader(appContext, adId, 0, adListener, count);
    return adLoader.loadNetAds();
  }

  public void postAdInfoList(List<FineADInfoVo> adInfoVoList) {
    // The user id is read when the list is sent, not when the events were queued.
    String userId = UserManager.getInstance().getUserId();
    AppLog.logInfo("doSendAdEventList, userId:" + userId + ", size:" + adInfoVoList.size());
    ApiClient.getInstance()
        .reportAdInfo(new FineADInfoListVo(adInfoVoList, userId))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new Subscriber<ServerResponse>() {
              @Override
              public void onCompleted() {
              }

              @Override
              public void onError(Throwable e) {
                // Failures are only logged; the events are not put back in the queue.
                AppLog.logInfo("postADInfoList, onError:" + e.getLocalizedMessage());
              }

              @Override
              public void onNext(ServerResponse serverResponse) {
                AppLog.logInfo("postADInfoList onNext, serverResponse:" + serverResponse);
              }
            });
  }

  public static String getDeviceJson(Context context) {
    // Serializes the device header info with Gson; initDataConfig passes this string to the SDK.
    return toJson(DeviceInfo.buildHeadInfo(context));
  }

  public static String toJson(Object obj) {
    return new Gson().toJson(obj);
  }

  public static boolean isGifUrl(String imageUrl, boolean defVal) {
    // No dot, or a dot only at index 0, gives defVal. Example: "a/b.GIF" yields ".GIF", which
    // lowercases to ".gif", so the result is true. "x.gif?s=1" yields ".gif?s=1" and returns
    // false, because query strings are not stripped. imageUrl must not be null.
    int index = imageUrl.lastIndexOf(".");
    if (index < 1) {
      return defVal;
    }
    String extension = imageUrl.substring(index);
    if (extension.toLowerCase().equals(".gif")) {
      return true;
    }
    return false;
  }

  // Ad source types 8, 3 and 2 are matched and converted by their own binders.
  public AdInfoBase findSameAd(AdInfoBase adInfoBase, List<AdInfoBase> adInfoBaseList) {
    for (AdInfoBase itemEntity : adInfoBaseList) {
      // Only entries of the same type are compared, the binder for that type decides equality, and
      // the first match is returned. Types other than 8, 3 and 2 never match, so the result is
      // null.
      if (itemEntity.type != adInfoBase.type) {
        continue;
      }
      if (itemEntity.type == 8) {
        if (AdMintegralBinder.isSameAd(itemEntity, adInfoBase)) {
          AppLog.logVerbose("findSameFineAdEntity, " + itemEntity);
          return itemEntity;
        }
      } else if (itemEntity.type == 3) {
        if (AdInmobiBinder.isSameAd(itemEntity, adInfoBase)) {
          AppLog.logVerbose("findSameFineAdEntity, " + itemEntity);
          return itemEntity;
        }
      } else if (itemEntity.type == 2) {
        if (AdNativeBinder.isSameAd(itemEntity, adInfoBase)) {
          AppLog.logVerbose("findSameFineAdEntity, " + itemEntity);
          return itemEntity;
        }
      }
    }
    return null;
  }

  public FineADInfoVo toAdInfo(AdInfoBase adInfoBase, boolean isClick) {
    // Any other type returns null; callers check for null before queuing or sending.
    if (adInfoBase.type == 8) {
      return AdMintegralBinder.toAdInfo(isClick, adInfoBase);
    } else if (adInfoBase.type == 3) {
      return AdInmobiBinder.toAdInfo(isClick, adInfoBase);
    } else if (adInfoBase.type == 2) {
      return AdNativeBinder.toAdInfo(isClick, adInfoBase);
    } else {
      return null;
    }
  }

  public void addToBatch(List<AdInfoBase> adInfoBaseList) {
    FineADInfoVo adInfoVo;
    for (AdInfoBase adInfoBase : adInfoBaseList) {
      // Entries without an eventId are skipped, since recordClick can find queued events only by
      // eventId.
      if (TextUtils.isEmpty(adInfoBase.eventId)) {
        continue;
      }
      // Queued as impressions (isClick false). A later recordClick with the same eventId updates
      // the flag in place.
      adInfoVo = toAdInfo(adInfoBase, false);
      if (adInfoVo != null) {
        pendingAdInfos.add(adInfoVo);
      }
    }
    // The size check runs once, after the loop, so a batch can exceed ten. For example, 8 pending
    // plus 5 new sends all 13 together.
    if (pendingAdInfos.size() >= 10) {
      flushPending();
    }
  }

  public void recordClick(AdInfoBase adInfoBase, Boolean isClick) {
    String eventId = adInfoBase.eventId;
    if (TextUtils.isEmpty(eventId)) {
      // An empty eventId throws here, whereas addToBatch simply skips such entries.
      throw new IllegalStateException("FineAdEntity eventId is null");
    }
    FineADInfoVo adInfoVo = null;
    // Linear search over the pending events; the first one with a matching eventId is used.
    for (FineADInfoVo vo : pendingAdInfos) {
      if (eventId.equals(vo.getEventId())) {
        adInfoVo = vo;
        break;
      }
    }
    if (adInfoVo != null) {
      // The queued object is updated, so the event is sent as clicked and no second entry is
      // added.
      adInfoVo.setClick(isClick);
    } else {
      // The event is not pending, for example because it was already flushed, so a new entry is
      // queued. isClick must be non-null because it is unboxed here.
      adInfoVo = toAdInfo(adInfoBase, isClick.booleanValue());
      if (adInfoVo != null) {
        pendingAdInfos.add(adInfoVo);
        if (pendingAdInfos.size() >= 10) {
          flushPending();
        }
      }
    }
  }

  public void flushPending() {
    // An empty queue sends nothing.
    if (pendingAdInfos.size() == 0) {
      return;
    }
    postAdInfoList(pendingAdInfos);
    pendingAdInfos = new ArrayList<>();
  }

  public void postAdInfo(FineADInfoVo adInfoVo) {
    AppLog.logInfo("sendAdEvent, " + adInfoVo);
    if (adInfoVo == null) {
      AppLog.logInfo("sendAdEvent getADInfoVo null! ");
      return;
    }
    // Same request as postAdInfoList but with a one-item list; errors are only logged.
    String userId = UserManager.getInstance().getUserId();
    AppLog.logInfo("sendAdEvent, userId:" + userId + ", info:" + adInfoVo);
    List<FineADInfoVo> fineADInfoVoList = new ArrayList<>();
    fineADInfoVoList.add(adInfoVo);
    ApiClient.getInstance()
        .reportAdInfo(new FineADInfoListVo(fineADInfoVoList, userId))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new Subscriber<ServerResponse>() {
              @Override
              public void onCompleted() {
              }

              @Override
              public void onError(Throwable e) {
                AppLog.logInfo("postADInfo, onError:" + e.getLocalizedMessage());
              }

              @Override
              public void onNext(ServerResponse serverResponse) {
                AppLog.logInfo("postADInfo onNext, serverResponse:" + serverResponse);
              }
            });
  }
}
