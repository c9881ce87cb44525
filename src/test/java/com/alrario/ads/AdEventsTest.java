/*
 * Checks that AdManager posts ad events to the stub server, a single event at once and queued ones
 * as one batch of ten or on a flush. Each test first takes the count of /ad/report requests and
 * the number of events already stored. After acting, it waits for the count to rise and compares
 * only the newly stored slice of events, so events left by earlier tests don't affect the result.
 */
package com.alrario.ads;

import com.alsatec.fineadsdk.AdTestSupport;
import com.alsatec.fineadsdk.entities.AdInfoBase;
import com.alsatec.fineadsdk.entities.FineAdInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.alsatec.fineadsdk.AdTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 26: ad events posted one by one and in batches to the app server (the stub server keeps
 * them).
 */
@RunWith(RobolectricTestRunner.class)
public class AdEventsTest {
    /**
     * Started once on a free port (0) and shared by every test, so the stored events and the
     * request log grow across tests.
     */
    private static StubServer server;
    private AdManager adManager;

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
        // Singletons are cleared first so that getInstance builds an AdManager bound to this
        // test's application rather than reusing one from an earlier test.
        AdTestSupport.resetSingletons();
        adManager = AdManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Fetches every event the stub server has kept, through the proxy, and turns each into
     * "eventId:click"; for example, eventId e3 with click true becomes "e3:true".
     */
    private static List<String> postedEvents() throws Exception {
        List<String> events = new ArrayList<>();
        try (InputStreamReader in = new InputStreamReader(new URL("http://ads-server.example/ad/events").openStream(),
                StandardCharsets.UTF_8)) {
            for (JsonElement e : (JsonArray) JsonParser.parseReader(in)) {
                events.add(e.getAsJsonObject().get("eventId").getAsString() + ":" + e.getAsJsonObject().get("click").getAsBoolean());
            }
        }
        return events;
    }

    /**
     * Tests compare this count with one taken before they act, and await until it rises by the
     * expected number of reports.
     */
    private static long reports() {
        return server.requests().stream().filter(r -> r.endsWith("/ad/report")).count();
    }

    /**
     * A null eventId is allowed so that tests can check which key the event falls back to.
     */
    private static AdInfoBase ad(String eventId) {
        FineAdInfo config = new FineAdInfo();
        config.fineAdIdCard = "8601____8601-1____860111";
        AdInfoBase ad = new AdInfoBase(3, config);
        ad.eventId = eventId;
        return ad;
    }

    @Test
    public void reportAdEventPostsOne() throws Exception {
        long before = reports();
        int posted = postedEvents().size();
        // With no eventId, the posted event is expected to be keyed by adId, giving "card-1:true".
        AdInfoBase shown = ad(null);
        shown.adId = "card-1";
        adManager.reportAdEvent(shown, true);
        await(() -> reports() == before + 1);
        // Comparing only the single entry after the earlier size checks both the content and that
        // exactly one event was added.
        assertEquals(Arrays.asList("card-1:true"), postedEvents().subList(posted, posted + 1));
    }

    @Test
    public void batchesQueueUpdateClicksInPlaceAndPostTenAtOnce() throws Exception {
        long before = reports();
        int posted = postedEvents().size();
        List<AdInfoBase> ads = new ArrayList<>();
        // Nine ads e1 to e9 plus the one without an eventId make ten queued entries.
        for (int i = 1; i <= 9; i++) {
            ads.add(ad("e" + i));
        }
        ads.add(ad(null));
        adManager.addToBatch(ads);
        // The clicked ad is already in the queue, so its queued entry is expected to change in
        // place and show up as "e3:true".
        adManager.recordClick(ads.get(2), true);
        adManager.recordClick(ad("e10"), false);
        // Exactly one report is expected at this point, carrying ten events that include both
        // clicks recorded above.
        await(() -> reports() == before + 1);
        List<String> events = postedEvents().subList(posted, posted + 10);
        assertTrue(events.contains("e3:true"));
        assertTrue(events.contains("e10:false"));

        // This flush comes right after the batch went out, and the next stored event is expected
        // to be e11 alone, so it is expected to post nothing.
        adManager.flushPending();
        adManager.recordClick(ad("e11"), true);
        adManager.flushPending();
        await(() -> reports() == before + 2);
        assertEquals(Arrays.asList("e11:true"), postedEvents().subList(posted + 10, posted + 11));
    }
}
