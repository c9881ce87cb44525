/*
 * Tests how AdLoader handles each network's answer, run on Robolectric's main looper. Each test
 * clears the SDK singletons and stores one config in AdInfoCache, built by config(id, showType,
 * frequency, sdkType/placement pairs). It then calls loadNetAd or loadNetAds on an AdLoader for
 * that id. Callbacks posted to the main thread only reach the shared Recorder when idle() runs
 * them, so each assertion on recorder.heard comes after idle().
 */
package com.alsatec.fineadsdk;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.alsatec.fineadsdk.AdTestSupport.Recorder;
import com.alsatec.fineadsdk.entities.AdInfoBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import static com.alsatec.fineadsdk.AdTestSupport.config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 25: AdLoader's rules over the networks' answers (type 1 has no network here and answers
 * not-fill; InMobi with a placement that is not a number answers another error).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdLoaderTest {
    private Context context;
    private AdInfoCache cache;
    /**
     * JUnit builds a new test instance for every test, so heard starts empty each time.
     */
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        // Must come before getInstance below, so the cache fetched next is a new one and not one
        // still holding configs stored by an earlier test.
        AdTestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        cache = AdInfoCache.getInstance(context);
    }

    /**
     * Runs every main-looper task that is already due, without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void singleLoadAnswersOnAdLoaded() {
        // One ad of sdkType 2 and frequency 0. loadNetAd returns true because a load starts, and
        // the load counts once in curFrequency.
        cache.putAdInfo(config("A", 1, 0, 2, "fb_1"));
        assertTrue(new AdLoader(context, "A", 0, recorder).loadNetAd());
        idle();
        assertEquals(Collections.singletonList("loaded:2"), recorder.heard);
        assertEquals(1, cache.getAdInfo("A").curFrequency);
    }

    @Test
    public void notFillMovesToTheNextAdOfTheGroup() {
        // The sdkType 1 ad answers not-fill, so the loader moves on to the sdkType 8 ad. The
        // listener hears only that ad's success and never the first error.
        cache.putAdInfo(config("B", 1, 0, 1, "admob_1", 8, "mtg_1"));
        new AdLoader(context, "B", 0, recorder).loadNetAd();
        idle();
        assertEquals(Collections.singletonList("loaded:8"), recorder.heard);
    }

    @Test
    public void notFillWithoutNextAdOrOtherErrorReachesTheListenerOnce() {
        cache.putAdInfo(config("C", 1, 0, 1, "admob_1"));
        new AdLoader(context, "C", 0, recorder).loadNetAd();
        cache.putAdInfo(config("D", 1, 0, 3, "not-a-number", 2, "fb_1"));
        new AdLoader(context, "D", 0, recorder).loadNetAd();
        cache.putAdInfo(config("E", 1, 0, 1, "admob_1"));
        new AdLoader(context, "E", 0, recorder, 2).loadNetAds();
        idle();
        assertEquals(Arrays.asList("error:true", "error:false", "error:false"), recorder.heard);
    }

    @Test
    public void batchFromSdkType1IsGatheredToItsSize() {
        cache.putAdInfo(config("F", 1, 0, 1, "admob_1"));
        AdLoader loader = new AdLoader(context, "F", 0, recorder, 2);
        assertTrue(loader.loadNetAds());
        // type 1 delivers a batch as single ads
        loader.onAdLoaded(new AdInfoBase(1, null));
        assertTrue(recorder.heard.isEmpty());
        // The second ad completes the batch, and onAdsLoaded fires at once without idling.
        loader.onAdLoaded(new AdInfoBase(1, null));
        assertEquals(Collections.singletonList("ads:2"), recorder.heard);
        // Whatever the started load posts later adds nothing to heard once the batch has been
        // delivered.
        idle();
        assertEquals(Collections.singletonList("ads:2"), recorder.heard);
    }

    @Test
    public void batchFromOtherNetworksComesAsOneList() {
        cache.putAdInfo(config("G", 1, 0, 8, "mtg_1"));
        // A batch of 3 from sdkType 8 arrives as one onAdsLoaded call with three entries.
        new AdLoader(context, "G", 0, recorder, 3).loadNetAds();
        idle();
        assertEquals(Collections.singletonList("ads:3"), recorder.heard);
    }

    @Test
    public void frequencyAndTimeSpaceStopLoads() {
        // Frequency 1: the first load uses up the allowance, so the second loadNetAd returns
        // false.
        cache.putAdInfo(config("H", 1, 1, 2, "fb_1"));
        assertTrue(new AdLoader(context, "H", 0, recorder).loadNetAd());
        idle();
        assertFalse(new AdLoader(context, "H", 0, recorder).loadNetAd());
        cache.putAdInfo(config("I", 1, 0, 2, "fb_1"));
        // Frequency 0 does not block here (see config "A"), so this time limit on the first ad is
        // what refuses the second load made straight after the first.
        cache.getAdInfo("I").adInfoExItems.get(0).adItems.get(0).timeSpace = 60;
        assertTrue(new AdLoader(context, "I", 0, recorder).loadNetAd());
        idle();
        assertFalse(new AdLoader(context, "I", 0, recorder).loadNetAd());
    }
}
