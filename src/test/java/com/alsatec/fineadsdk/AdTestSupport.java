package com.alsatec.fineadsdk;

import android.os.Looper;

import com.alsatec.fineadsdk.entities.AdError;
import com.alsatec.fineadsdk.entities.AdInfoBase;
import com.alsatec.fineadsdk.entities.FineAdInfo;
import com.alsatec.fineadsdk.entities.FineAdInfoAdvanced;
import com.alsatec.fineadsdk.entities.FineAdInfoEx;
import com.alsatec.fineadsdk.listener.AdListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the ad tests: fresh SDK state, configs written as the fetcher stores them, waiting on
 * the main looper, and a listener that records what it hears.
 */
public final class AdTestSupport {
    public static final String BASE_URL = "http://ads-server.example/Ads/";

    /** Robolectric keeps statics between tests of one sandbox: start each test without them. */
    public static void resetSingletons() throws Exception {
        clear(AdInfoCache.class, "instance", null);
        clear(AdInfoCache.class, "adConfig", null);
        clear(Class.forName("com.alrario.ads.AdManager"), "instance", null);
        clear(Class.forName("com.alrario.ads.AdManager"), "initialized", false);
    }

    private static void clear(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper until the condition holds (5 s at most), then a little longer so the
     * rest of that request's chain ends too.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                for (int j = 0; j < 5; j++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** An ad config with one group whose ads are tried in order: sdkType and placement pairs. */
    public static FineAdInfoAdvanced config(String id, int showType, int frequency, Object... sdkTypeAndPlacement) {
        FineAdInfoAdvanced config = new FineAdInfoAdvanced();
        config.fineAdvancedAdId = id;
        config.showType = showType;
        config.frequency = frequency;
        FineAdInfoEx group = new FineAdInfoEx();
        group.fineExAdId = id + "-1";
        group.adItems = new ArrayList<>();
        for (int i = 0; i < sdkTypeAndPlacement.length; i += 2) {
            FineAdInfo ad = new FineAdInfo();
            ad.fineAdId = id + i;
            ad.sdkType = (Integer) sdkTypeAndPlacement[i];
            ad.placementId = (String) sdkTypeAndPlacement[i + 1];
            ad.showType = showType;
            ad.frequency = frequency;
            ad.fineAdIdCard = id + "____" + group.fineExAdId + "____" + ad.fineAdId;
            group.adItems.add(ad);
        }
        config.adInfoExItems = Collections.singletonList(group);
        return config;
    }

    /** Records each callback as "loaded:<type>", "ads:<count>", "error:<notFill>" or "clicked". */
    public static class Recorder implements AdListener {
        public final List<String> heard = new ArrayList<>();
        public final List<AdInfoBase> ads = new ArrayList<>();

        @Override
        public void onAdLoaded(AdInfoBase adInfo) {
            heard.add("loaded:" + adInfo.type);
            ads.add(adInfo);
        }

        @Override
        public void onAdLoadError(AdInfoBase adInfo, AdError error) {
            heard.add("error:" + error.isNotFill());
        }

        @Override
        public void onAdsLoaded(List<AdInfoBase> adInfos) {
            heard.add("ads:" + adInfos.size());
            ads.addAll(adInfos);
        }

        @Override
        public void onAdClicked(AdInfoBase adInfo) {
            heard.add("clicked");
        }
    }
}
