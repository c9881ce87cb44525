package com.alsatec.fineadsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatec.fineadsdk.entities.FineAdInfo;
import com.alsatec.fineadsdk.entities.FineAdInfoAdvanced;
import com.alsatec.fineadsdk.listener.AdConfig;
import com.google.gson.Gson;

/**
 * The SDK's log, its checks before a load, and the day's load count of each ad id.
 */
public class AdUtils {
    private static final String TAG = "FineAdSdk";
    public static final long DAY_MS = 1000L * 3600 * 24;

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logWarn(String msg) {
        Log.w(TAG, msg);
    }

    public static void logWarning(String msg) {
        Log.w(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Ads are on while the server's config holds any ad: a reply with another status than 1 clears
     * it and so turns them off.
     */
    public static boolean isAdEnabled(Context context) {
        return AdInfoCache.getInstance(context).hasAdInfos();
    }

    public static boolean isAdAvailable(Context context) {
        return isAdEnabled(context) && isNetworkAvailable(context);
    }

    static void setText(View root, int id, CharSequence text) {
        View view = root.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    /**
     * Draws the image through the app's AdConfig.loadImage; nothing without a config or URL.
     */
    static void loadImage(View root, int id, String url) {
        View view = root.findViewById(id);
        AdConfig config = AdInfoCache.getAdConfig();
        if (view instanceof ImageView && config != null && url != null) {
            config.loadImage((ImageView) view, url);
        }
    }

    /**
     * The ad id of a config entry: the first part of its fineAdIdCard.
     */
    static String getAdId(FineAdInfo adInfo) {
        String card = adInfo.fineAdIdCard;
        if (card == null) {
            return null;
        }
        int end = card.indexOf("____");
        return end < 0 ? card : card.substring(0, end);
    }

    /**
     * False once the ad id was loaded frequency times today, or less than timeSpace seconds ago.
     */
    public static boolean canLoadAd(Context context, FineAdInfo adInfo) {
        FineAdInfoAdvanced saved = AdInfoCache.getInstance(context).getAdInfo(getAdId(adInfo));
        if (saved == null) {
            return true;
        }
        long now = System.currentTimeMillis();
        boolean today = saved.lastTime * 1000L / DAY_MS == now / DAY_MS;
        if (adInfo.frequency > 0 && today && saved.curFrequency >= adInfo.frequency) {
            logInfo("canLoadAd, frequency reached: " + saved);
            return false;
        }
        if (adInfo.timeSpace > 0 && now / 1000L - saved.lastTime < adInfo.timeSpace) {
            logInfo("canLoadAd, within timeSpace: " + saved);
            return false;
        }
        return true;
    }

    /**
     * Counts one load of the ad id for today and keeps it with the saved config.
     */
    public static void logAdLoaded(Context context, String adId) {
        FineAdInfoAdvanced saved = AdInfoCache.getInstance(context).getAdInfo(adId);
        if (saved == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (saved.lastTime * 1000L / DAY_MS != now / DAY_MS) {
            saved.curFrequency = 0;
        }
        saved.curFrequency++;
        saved.lastTime = now / 1000L;
        context.getSharedPreferences("fine_ad_new_configs", Context.MODE_PRIVATE).edit()
                .putString(adId, new Gson().toJson(saved)).apply();
        logDebug("logAdLoaded " + saved);
    }
}
