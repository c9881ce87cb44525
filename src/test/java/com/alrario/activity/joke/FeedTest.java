/*
 * Drives the content feed screen against the stub server's catalogue of 30 items: building its
 * pager, prefetching more ids, keeping viewed ids, handling a missing network or server, the
 * first-time guide, the timed reward on image pages and the ad pages. setUp gives each test fresh
 * managers and ad configs, so every test starts from the same ad settings. Each test opens feeds
 * through open(), which records their controllers so that closeFeeds can destroy any still open.
 * Request counts are read from the stub server before an action and compared afterwards, and
 * asynchronous work is waited for with await() or by moving the main looper's clock.
 */
package com.alrario.activity.joke;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrario.App;
import com.alrario.R;
import com.alrario.ads.AdIds;
import com.alrario.ads.AdManager;
import com.alrario.event.MessageEvent;
import com.alrario.social.UserManager;
import com.alrario.util.SharedPrefsUtil;
import com.alrario.widget.VerticalViewPager;
import com.alsatec.fineadsdk.AdInfoCache;
import com.alsatec.fineadsdk.AdTestSupport;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.AppApi;
import stubserver.StubServer;

import static com.alrario.phone.InstallTestSupport.await;
import static com.alrario.phone.InstallTestSupport.count;
import static com.alrario.phone.InstallTestSupport.freshManagers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 10, 11 and 13: the content feed (VidJokeActivity), its image pages and its ad pages, fed by
 * the stub server's catalogue of 30 items (ids 101-130).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Request keys as the stub server records them, counted with count() to see how many times
     * each endpoint was called.
     */
    static final String IDS = "GET api.videoapp.example/content/ids";
    static final String LIST = "GET api.videoapp.example/content/list";
    static final String VIEW = "POST api.videoapp.example/content/view";
    private static StubServer server;
    private Application app;
    /**
     * Every feed opened in a test, kept so closeFeeds can destroy those still alive.
     */
    private final List<ActivityController<VidJokeActivity>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once per class; idListThatFailsShowsTheEmptyText stops it and starts a
        // replacement, so tests must use this field rather than keep their own reference.
        server = new StubServer().start(0).useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        freshManagers(app);
        primaryAdsFromFacebook(app);
    }

    /**
     * The ad configs fetched, then every primary id served by a Facebook native ad. A fetch the
     * App started may still be answered: its results reach the main looper first.
     */
    public static void primaryAdsFromFacebook(Context app) throws Exception {
        AdTestSupport.resetSingletons();
        AdManager.initDataConfig(app);
        // Waits until the fetched configs have reached the cache before overriding any of them.
        await(() -> AdInfoCache.getInstance(app).getAdInfo("8610") != null);
        // The sleep and the idle let any late answer land first; an answer arriving after the loop
        // would overwrite the configs written below.
        Thread.sleep(500);
        idle();
        for (String id : AdIds.getPrimaryAdIds()) {
            // Each primary id gets its own config whose ad name is "fb_" followed by the id, which
            // the ad page test later finds in the ad title.
            AdInfoCache.getInstance(app).putAdInfo(AdTestSupport.config(id, 1, 0, 2, "fb_" + id));
        }
    }

    /** Feeds still open leave the event bus when the test ends. */
    @After
    public void closeFeeds() {
        for (ActivityController<VidJokeActivity> feed : opened) {
            // A feed a test has already destroyed must not be destroyed again.
            if (!feed.get().isDestroyed()) {
                feed.pause().stop().destroy();
            }
        }
    }

    private ActivityController<VidJokeActivity> open() throws Exception {
        ActivityController<VidJokeActivity> feed = Robolectric.buildActivity(VidJokeActivity.class).setup();
        opened.add(feed);
        // The adapter exists only once the pager is inflated and has its data, so waiting for it
        // lets callers use adapter() straight away.
        await(() -> adapter(feed.get()) != null);
        return feed;
    }

    static VerticalViewPager pager(VidJokeActivity feed) {
        return (VerticalViewPager) feed.findViewById(R.id.pager);
    }

    static ContentPagerAdapter adapter(VidJokeActivity feed) {
        // Returns null while the pager view does not exist yet, which lets await() poll it without
        // a NullPointerException.
        return pager(feed) == null ? null : (ContentPagerAdapter) pager(feed).getAdapter();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A registered user whose account, refreshed from the server, is online with 100 coins. */
    private AppApi.User signInOnline() throws Exception {
        // Signs in and waits for the account to be registered on the stub server, so the
        // server-side record can be edited.
        UserManager.getInstance().login(app, 2);
        await(() -> UserManager.getInstance().isUserRegistered());
        AppApi.User account = AppApi.current().users.get(UserManager.getInstance().getUserId());
        account.coins = 100;
        account.motivateType = 1;
        // Fetches the edited account synchronously and saves it locally, so the app starts with
        // 100 coins.
        UserManager.getInstance().saveAccount(app, App.getInstance().getApiClient().getUserAccount().toBlocking().first());
        return account;
    }

    @Test
    public void pagerFillsWithAnAdAfterEveryFiveAndPrefetchesFourPagesBeforeTheEnd() throws Exception {
        int lists = count(server, LIST);
        VidJokeActivity feed = open().get();
        await(() -> adapter(feed).getCount() > 1);
        ContentPagerAdapter adapter = adapter(feed);
        // 25 items, an ad after each five, and the trailing page
        assertEquals(31, adapter.getCount());
        List<Integer> adPages = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            // Ad pages carry content type -1.
            if (adapter.getContentItem(i).getContentType() == -1) {
                adPages.add(i);
            }
        }
        // Pages 0-4 are items, page 5 an ad, pages 6-10 items, page 11 an ad, and so on up to the
        // ad at page 29; page 30 is the trailing result page.
        assertEquals("[5, 11, 17, 23, 29]", adPages.toString());
        assertEquals(101, adapter.getContentItem(0).getId());
        assertTrue(adapter.getItem(30) instanceof ResultFragment);
        // Opening the feed made one list request.
        assertEquals(lists + 1, count(server, LIST));

        // five pages before the end: nothing yet; four: the last 5 ids come, with their ad
        pager(feed).setCurrentItem(25);
        idle();
        // Page 25 is five pages before the result page at 30, too early to prefetch.
        assertEquals(lists + 1, count(server, LIST));
        // Page 26 is four pages from the end, which starts the request for the last 5 ids.
        pager(feed).setCurrentItem(26);
        // the last page is reached before they come, the result page made beside it: it gives way
        pager(feed).setCurrentItem(29);
        // The new 5 items and their ad are inserted before the result page: 31 + 6 = 37 pages,
        // with the ad at 35.
        await(() -> adapter.getCount() == 37);
        assertEquals(lists + 2, count(server, LIST));
        assertEquals(-1, adapter.getContentItem(35).getContentType());
        pager(feed).setCurrentItem(30);
        // The page that was the result page at 30 now shows the first new item as a content page.
        assertEquals(adapter.getContentItem(30).getId(), ((ContentFragment) adapter.getPrimaryFragment()).getItemId());
    }

    @Test
    public void viewedIdsAreSkippedAndKeptAcrossOpenings() throws Exception {
        ActivityController<VidJokeActivity> first = open();
        await(() -> adapter(first.get()).getCount() > 1);
        // leaving the first page and page 25 (id 122) marks both viewed
        pager(first.get()).setCurrentItem(25);
        pager(first.get()).setCurrentItem(26);
        idle();
        // Destroying the first feed stores its viewed ids for the next opening.
        first.pause().stop().destroy();
        assertTrue(VidJokeFragment.loadViewedIds(app).containsAll(java.util.Arrays.asList("101", "122")));

        VidJokeActivity again = open().get();
        await(() -> adapter(again).getCount() > 1);
        // Id 101 was viewed, so the new feed starts with 102.
        assertEquals(102, adapter(again).getContentItem(0).getId());
        for (int i = 0; i < adapter(again).getCount() - 1; i++) {
            assertTrue(adapter(again).getContentItem(i).getId() != 122);
        }
    }

    @Test
    public void noNetworkShowsTheReloadTextAndATapReloads() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the feed show its reload text without asking the server for
        // ids.
        shadowOf(cm).setActiveNetworkInfo(null);
        int idRequests = count(server, IDS);
        VidJokeActivity feed = open().get();
        TextView empty = (TextView) feed.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.click_to_reload), empty.getText().toString());
        assertEquals(View.GONE, pager(feed).getVisibility());
        // No ids request was made while the network was missing.
        assertEquals(idRequests, count(server, IDS));

        shadowOf(cm).setActiveNetworkInfo(network);
        empty.performClick();
        // The tap reloads, and the full first batch of 31 pages arrives.
        await(() -> adapter(feed).getCount() == 31);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, pager(feed).getVisibility());

        // the network drops before the prefetch: the reload text again, and a tap fetches the ids left
        shadowOf(cm).setActiveNetworkInfo(null);
        // Reaching the prefetch point with no network shows the reload text and hides the pager.
        pager(feed).setCurrentItem(26);
        assertEquals(app.getString(R.string.click_to_reload), empty.getText().toString());
        assertEquals(View.GONE, pager(feed).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(network);
        empty.performClick();
        await(() -> adapter(feed).getCount() == 37);
        assertEquals(View.VISIBLE, pager(feed).getVisibility());
        // The ids are fetched only once in the whole test; the second tap requests only the items
        // for the ids already known.
        assertEquals(idRequests + 1, count(server, IDS));
    }

    @Test
    public void idListThatFailsShowsTheEmptyText() throws Exception {
        // With the server down, the id request fails and the feed shows its no-content text.
        server.stop();
        try {
            VidJokeActivity feed = open().get();
            TextView empty = (TextView) feed.findViewById(R.id.empty_view);
            await(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(app.getString(R.string.no_content_hint), empty.getText().toString());
            assertEquals(View.GONE, feed.findViewById(R.id.progressBar).getVisibility());
        } finally {
            // A new server replaces the stopped one for the later tests and for stopServer.
            server = new StubServer().start(0).useAsProxy();
        }
    }

    @Test
    public void allViewedShowsTheEmptyTextAndTheEndDialog() throws Exception {
        List<String> all = new ArrayList<>();
        for (int id = 101; id <= 130; id++) {
            all.add(String.valueOf(id));
        }
        // All 30 ids are marked viewed, so the feed has nothing to show.
        VidJokeFragment.saveViewedIds(app, all);
        int lists = count(server, LIST);
        VidJokeActivity feed = open().get();
        await(() -> ShadowDialog.getLatestDialog() != null);
        TextView empty = (TextView) feed.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.no_content_hint), empty.getText().toString());
        // With no ids left, no list request is made.
        assertEquals(lists, count(server, LIST));
        Dialog end = ShadowDialog.getLatestDialog();
        // a guest is asked to sign in; closing the dialog closes the feed
        assertEquals(app.getString(R.string.no_more_content_login), text(end.getWindow().getDecorView(), R.id.dlg_title));
        end.findViewById(R.id.ok).performClick();
        idle();
        assertTrue(feed.isFinishing());
    }

    @Test
    public void guideShowsTheFirstTimeAndClosesOnATapOrAfterEightSeconds() throws Exception {
        VidJokeActivity feed = open().get();
        await(() -> guide(feed) != null && guide(feed).getView() != null);
        // A tap on the guide closes it and clears the first-time flag.
        guide(feed).getView().performClick();
        idle();
        assertNull(guide(feed));
        assertFalse(SharedPrefsUtil.getBoolean(app, "app_prefs", "first_content_show", true));
        VidJokeActivity next = open().get();
        await(() -> adapter(next).getCount() > 1);
        // With the flag cleared, a new feed shows no guide.
        assertNull(guide(next));

        SharedPrefsUtil.saveBoolean(app, "app_prefs", "first_content_show", true);
        VidJokeActivity second = open().get();
        await(() -> guide(second) != null);
        // At 7.9 s the guide is still shown; by 8.1 s it has closed itself and cleared the flag
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7900));
        assertNotNull(guide(second));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(guide(second));
        assertFalse(SharedPrefsUtil.getBoolean(app, "app_prefs", "first_content_show", true));
    }

    private static Fragment guide(VidJokeActivity feed) {
        Fragment joke = feed.getSupportFragmentManager().findFragmentById(R.id.container);
        // The guide is a child fragment of the feed's fragment, found by its tag.
        return joke.getChildFragmentManager().findFragmentByTag("detailGuide");
    }

    @Test
    public void imagePageCountsDownReportsRewardsAndMovesOn() throws Exception {
        AppApi.User account = signInOnline();
        SharedPrefsUtil.saveBoolean(app, "app_prefs", "first_content_show", false);
        int views = count(server, VIEW);
        VidJokeActivity feed = open().get();
        // the counter starts at the user's coins
        assertEquals("100 ", text(feed.getWindow().getDecorView(), R.id.text_coins));
        await(() -> adapter(feed).getPrimaryFragment() instanceof ImageFragment
                && ((ImageFragment) adapter(feed).getPrimaryFragment()).previewLoaded);
        ImageFragment page = (ImageFragment) adapter(feed).getPrimaryFragment();
        // At 5.8 s no view has been reported; by 6 s the report is sent, the page shows "+5", the
        // user has 105 coins and one view today.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5800));
        assertEquals(views, count(server, VIEW));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        await(() -> text(page.getView(), R.id.text_reward).equals("+5"));
        assertEquals(views + 1, count(server, VIEW));
        assertEquals(1, account.todayViews);
        assertEquals(105, account.coins);
        assertEquals("105 ", text(feed.getWindow().getDecorView(), R.id.text_coins));
        assertEquals(0, pager(feed).getCurrentItem());
        // After the reward, the pager moves on to the next page.
        await(() -> pager(feed).getCurrentItem() == 1);
        // the page left was told once that it shows, not again when hidden
        assertEquals(1, ShadowLog.getLogsForTag("AppLog").stream().filter(l -> l.msg.contains("isVisible:true, " + page)).count());
        assertTrue(VidJokeFragment.loadViewedIds(app).contains("101"));

        // a timeout of the page already left is dropped
        MessageEvent late = new MessageEvent("");
        late.setMessageId(24);
        late.setObj(page.item);
        // A message for a page the user has already left must not send a second view report.
        EventBus.getDefault().post(late);
        Thread.sleep(300);
        idle();
        assertEquals(views + 1, count(server, VIEW));

        feed.onBackPressed();
        // Backing out after a reward sets result code -100 for the caller.
        assertEquals(-100, shadowOf(feed).getResultCode());
    }

    @Test
    public void endDialogAfterARewardTellsTheCallerTheCoinsChanged() throws Exception {
        signInOnline();
        SharedPrefsUtil.saveBoolean(app, "app_prefs", "first_content_show", false);
        List<String> viewed = new ArrayList<>();
        for (int id = 102; id <= 130; id++) {
            viewed.add(String.valueOf(id));
        }
        // Only id 101 is left unviewed, so the feed holds one image page and then the result page.
        VidJokeFragment.saveViewedIds(app, viewed);
        VidJokeActivity feed = open().get();
        await(() -> adapter(feed).getPrimaryFragment() instanceof ImageFragment
                && ((ImageFragment) adapter(feed).getPrimaryFragment()).previewLoaded);
        // The 6 s reward time elapses, the coins rise to 105 and the pager moves to the result
        // page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        await(() -> pager(feed).getCurrentItem() == 1);
        assertEquals("105 ", text(feed.getWindow().getDecorView(), R.id.text_coins));
        // the window's frames let the move to the result page settle: the end dialog shows
        View window = feed.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        await(() -> {
            // Drawing the window runs its frames, which lets the pager's move settle and the end
            // dialog appear.
            window.draw(canvas);
            return ShadowDialog.getLatestDialog() != null;
        });
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertTrue(feed.isFinishing());
        // Closing the dialog finishes the feed with result code -100, since coins were earned.
        assertEquals(-100, shadowOf(feed).getResultCode());
    }

    @Test
    public void adPageFillsAndItsSkipMovesOnAlsoAfterAPause() throws Exception {
        ActivityController<VidJokeActivity> controller = open();
        VidJokeActivity feed = controller.get();
        SharedPrefsUtil.saveBoolean(app, "app_prefs", "first_content_show", false);
        await(() -> adapter(feed).getCount() == 31);
        pager(feed).setCurrentItem(5);
        await(() -> adapter(feed).getPrimaryFragment() instanceof ShowADFragment
                && adapter(feed).getPrimaryFragment().getView() != null
                && ((ViewGroup) adapter(feed).getPrimaryFragment().getView().findViewById(R.id.banner_container)).getChildCount() == 1);
        View ad = adapter(feed).getPrimaryFragment().getView();
        // The title comes from the configs written in primaryAdsFromFacebook, whose names start
        // with "fb_".
        assertTrue(text(ad, R.id.ad_title_fb).startsWith("Ad fb_86"));
        ad.findViewById(R.id.fab_neg).performClick();
        Thread.sleep(100);
        idle();
        // The skip does not move the pager at once; the move comes later.
        assertEquals(5, pager(feed).getCurrentItem());
        await(() -> pager(feed).getCurrentItem() == 6);

        // a skip that comes due while the screen is paused is replayed on resume
        pager(feed).setCurrentItem(11);
        await(() -> adapter(feed).getPrimaryFragment() instanceof ShowADFragment
                && adapter(feed).getPrimaryFragment().getView() != null);
        adapter(feed).getPrimaryFragment().getView().findViewById(R.id.fab_neg).performClick();
        controller.pause();
        Thread.sleep(500);
        idle();
        // While paused the pending skip has not moved the pager.
        assertEquals(11, pager(feed).getCurrentItem());
        controller.resume();
        // On resume the skip that came due during the pause is replayed.
        await(() -> pager(feed).getCurrentItem() == 12);
    }
}
