/*
 * Exercises AdInfoCache against the stub ad server: the fetch at app start, repeated initAds calls
 * whose new id lists replace earlier configs, feed ids, and COS configs with their click counts.
 * It also checks a FineIcon bound to a COS id. Each test clears singletons so that getInstance
 * builds a cache on this test's context, and waits with await for the background fetch to change
 * what the cache returns. Most tests run with a plain Application, so the app's own application
 * class and its startup code are not used.
 */
package com.alsatec.fineadsdk;

import android.app.Application;
import android.content.Context;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrario.ads.AdManager;
import com.alsatec.fineadsdk.entities.FineCOSInfoEx;
import com.alsatec.fineadsdk.listener.AdConfig;
import com.alsatec.fineadsdk.ui.FineIcon;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import stubserver.StubServer;

import static com.alsatec.fineadsdk.AdTestSupport.BASE_URL;
import static com.alsatec.fineadsdk.AdTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 24: the ad, feed and COS configs fetched from the ad server (the stub server's AdApiHandler).
 */
@RunWith(RobolectricTestRunner.class)
public class AdConfigFetchTest {
    private static StubServer server;
    private Context context;
    private AdInfoCache cache;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start(0).useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        AdTestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        // Obtained after the reset, so this cache starts empty apart from whatever the preference
        // files still hold.
        cache = AdInfoCache.getInstance(context);
    }

    @Test
    public void appStartFetchesAdAndCosConfigs() throws Exception {
        AdManager.initDataConfig(context);
        await(() -> cache.getAdInfo("8601") != null && cache.getCosInfo("9013") != null);
        // The stub's config for 8601 must reach the first item of its first entry with this id
        // card string.
        assertEquals("8601____8601-1____860111", cache.getAdInfo("8601").adInfoExItems.get(0).adItems.get(0).fineAdIdCard);
        // Fetched configs are also stored in two preference files, one for ad configs and one for
        // COS configs.
        assertTrue(context.getSharedPreferences("fine_ad_new_configs", Context.MODE_PRIVATE).contains("8601"));
        assertTrue(context.getSharedPreferences("cos_configs", Context.MODE_PRIVATE).contains("9001"));
        assertNotNull(AdInfoCache.getAdConfig());
        // the next start finds the saved configs without a fetch
        AdTestSupport.resetSingletons();
        // Checked right after a reset and without awaiting, so 8612 must come from the saved
        // preferences and not from a fetch.
        assertNotNull(AdInfoCache.getInstance(context).getAdInfo("8612"));
    }

    @Test
    @Config(application = Application.class)
    public void newConfigsReplaceOldOnesKeepingTodaysCount() throws Exception {
        cache.initAds(context, BASE_URL, "ua", "{}", new String[]{"8601", "8602"}, null);
        await(() -> cache.getAdInfo("8602") != null);
        // Two loads of 8601 today give a count of 2, which must survive the config replacement
        // below.
        AdUtils.logAdLoaded(context, "8601");
        AdUtils.logAdLoaded(context, "8601");
        cache.getAdInfo("8602").curFrequency = 5;
        // Sets the last load one day earlier, in seconds (24 × 3600 = 86400 s), so the count of 5
        // is not today's and must reset to 0 on refresh.
        cache.getAdInfo("8602").lastTime = System.currentTimeMillis() / 1000 - 24 * 3600;

        cache.initAds(context, BASE_URL, "ua", "{}", new String[]{"8601", "8602", "8603"}, null);
        await(() -> cache.getAdInfo("8603") != null);
        assertEquals(2, cache.getAdInfo("8601").curFrequency);
        assertEquals(0, cache.getAdInfo("8602").curFrequency);

        // Ids missing from a later request are dropped from the cache, while ids still requested
        // stay.
        cache.initAds(context, BASE_URL, "ua", "{}", new String[]{"8603"}, null);
        await(() -> cache.getAdInfo("8601") == null);
        assertNotNull(cache.getAdInfo("8603"));

        // no config for these ids: status 0 clears them, and ads are off
        cache.initAds(context, BASE_URL, "ua", "{}", new String[]{"7001"}, null);
        await(() -> cache.getAdInfo("8603") == null);
        assertFalse(AdUtils.isAdEnabled(context));
        assertTrue(context.getSharedPreferences("fine_ad_new_configs", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    @Config(application = Application.class)
    public void feedIdsAddTheFeedsAds() throws Exception {
        // Feed id "1" is expected to add that feed's ads, 8615 and 8616, in this order.
        cache.initAds(context, BASE_URL, "ua", "{}", new String[]{"8601"}, new String[]{"1"});
        await(() -> cache.getAdInfo("8601") != null && cache.getAdInfo("8616") != null);
        assertEquals(Arrays.asList("8615", "8616"), cache.getFeedAdIds("1"));
    }

    @Test
    @Config(application = Application.class)
    public void cosConfigsKeepUnchangedClickCounts() throws Exception {
        cache.initAds(context, BASE_URL, "ua", new String[]{"9001"}, "in", 107);
        await(() -> cache.getCosInfo("9001") != null);
        FineCOSInfoEx saved = cache.getCosInfo("9001");
        assertEquals("9001____90011", saved.adItems.get(0).fineAdIdCard);
        saved.adItems.get(0).clickCount = 4;
        saved.adItems.get(1).clickCount = 2;
        // Item 1 keeps its fetched state and item 2 gets a changed updateTime, so after the
        // refetch item 1 keeps its count of 4 and item 2 resets to 0.
        saved.adItems.get(1).updateTime = 1;

        cache.initAds(context, BASE_URL, "ua", new String[]{"9001"}, "in", 107);
        // Compares identity, so the loop waits until a newly fetched object replaces the one held
        // in saved.
        await(() -> cache.getCosInfo("9001") != saved);
        assertEquals(4, cache.getCosInfo("9001").adItems.get(0).clickCount);
        assertEquals(0, cache.getCosInfo("9001").adItems.get(1).clickCount);

        cache.initAds(context, BASE_URL, "ua", new String[]{"7001"}, "in", 107);
        await(() -> cache.getCosInfo("9001") == null);
    }

    @Test
    @Config(application = Application.class)
    public void cosIconShowsTheLeastClickedItemAndReportsClicks() throws Exception {
        cache.initAds(context, BASE_URL, "ua", new String[]{"9001"}, "in", 107);
        await(() -> cache.getCosInfo("9001") != null);
        AdInfoCache.setAdConfig(new AdConfig() {
            @Override
            public void loadImage(ImageView imageView, String url) {
                // Storing the URL as the content description stands in for image loading, so no
                // image is fetched.
                imageView.setContentDescription(url);
            }

            @Override
            public String getDeviceId(Context context) {
                return "device-1";
            }

            @Override
            public String getUserAgent(Context context) {
                return "ua";
            }

            @Override
            public String getBaseUrl() {
                return BASE_URL;
            }

            @Override
            public String getExtra(Context context) {
                return "";
            }
        });
        FineIcon icon = new FineIcon(context, null);
        icon.setCosId("9001");
        // Both items start at zero clicks here, so the icon shows the first item.
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals("Promoted app 9001-1", ((TextView) icon.findViewById(R.id.fine_icon_text)).getText().toString());
        icon.performClick();
        await(() -> server.requests().contains("POST ads-server.example/Ads/action"));
        // A click posts an action to the ad server and raises the shown item's count to 1.
        assertEquals(1, cache.getCosInfo("9001").adItems.get(0).clickCount);
        icon.setCosId("9001");
        // Binding again picks the second item, which now has the fewest clicks.
        assertEquals("Promoted app 9001-2", ((TextView) icon.findViewById(R.id.fine_icon_text)).getText().toString());
        icon.setCosId("9002");
        // With no cached COS config for 9002, the icon hides itself.
        assertEquals(View.GONE, icon.getVisibility());
    }
}
