/*
 * Drives the feed screen in Robolectric to its first page of content type 5 and checks the video
 * player on it. The first test records every data source the shadow media player is given, checks
 * the page plays the local proxy URL, that pausing and a thumb tap stop and restart it, and that
 * after the clip ends the pager moves one page on. The second checks that a touch sent through the
 * window's decor view at the player's centre reaches the player and shows its controls. Two
 * helpers find the player by walking the page's view tree and find the page's position once the
 * adapter is filled.
 */
package com.alrario.activity.joke;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alrario.R;
import com.alrario.ads.AdIds;
import com.alrario.social.UserManager;
import com.alrario.util.SharedPrefsUtil;
import com.alsatec.fineadsdk.AdInfoCache;
import com.alsatec.fineadsdk.AdTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import stubserver.StubServer;

import static com.alrario.phone.InstallTestSupport.await;
import static com.alrario.phone.InstallTestSupport.freshManagers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: a video page of the feed plays, counts down, completes and lets the pager move on. */
@RunWith(RobolectricTestRunner.class)
public class VideoPageTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start(0).useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Depth-first search that returns the view itself if it is the player, else the first player
     * found among children in index order; returns null when none is found, including for a null
     * view, since instanceof is false on null.
     */
    private static JCVideoPlayerStandard player(View view) {
        if (view instanceof JCVideoPlayerStandard) {
            return (JCVideoPlayerStandard) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                JCVideoPlayerStandard found = player(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The position of the feed's first video page, once the feed has its contents. */
    static int firstVideoPage(ViewPager pager) throws Exception {
        // Waits until the adapter exists and holds more than five items, then scans from position
        // 0 for the first item of content type 5; the scan expects such an item in the feed.
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 5);
        ContentPagerAdapter adapter = (ContentPagerAdapter) pager.getAdapter();
        int position = 0;
        while (adapter.getContentItem(position).getContentType() != 5) {
            position++;
        }
        return position;
    }

    @Test
    public void videoPagePlaysTheProxiedUrlCountsDownAndAdvancesAfterCompleting() throws Exception {
        // Each data source the shadow player opens is recorded, and every clip reports a 3000 ms
        // duration, which the later 3100 ms idle relies on to reach the end.
        List<DataSource> sources = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        freshManagers(RuntimeEnvironment.getApplication());
        // Logs in with type 2 and waits for registration before marking the user logged in.
        UserManager.getInstance().login(RuntimeEnvironment.getApplication(), 2);
        await(() -> UserManager.getInstance().isUserRegistered());
        // as the web screen does when it opens: the user takes part in rewards, so pages count down
        UserManager.getInstance().markUserLoggedIn(RuntimeEnvironment.getApplication());

        // setup() runs the activity through create, start and resume, so the pager exists when it
        // is looked up.
        ActivityController<VidJokeActivity> controller = Robolectric.buildActivity(VidJokeActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.pager);
        int position = firstVideoPage(pager);
        ContentPagerAdapter adapter = (ContentPagerAdapter) pager.getAdapter();
        pager.setCurrentItem(position);
        // Idling the main looper lets the pager create the page's fragment, so getPrimaryFragment
        // returns it and its view is built.
        shadowOf(Looper.getMainLooper()).idle();
        VideoFragment page = (VideoFragment) adapter.getPrimaryFragment();
        JCVideoPlayerStandard player = player(page.getView());
        assertNotNull(player);

        // shortly (200 ms) after the page shows, the proxied URL plays and the reward countdown runs
        await(() -> player.currentState == 3);
        // Recomputing the proxy URL for the item's media URL must give a loopback address, and it
        // must equal the source the player opened most recently, the last one recorded.
        String proxied = VideoProxyCache.getProxyUrl(controller.get(), page.item.getMediaUrl());
        assertTrue(proxied.startsWith("http://127.0.0.1"));
        assertEquals(DataSource.toDataSource(proxied), sources.get(sources.size() - 1));
        // The page's timer exists once playback has started.
        assertNotNull(page.timer);

        // pausing the screen releases every player; a tap on the thumb plays again
        controller.pause();
        // Pausing the activity sets the player's state to 0 without any idling.
        assertEquals(0, player.currentState);
        controller.resume();
        player.thumbImage.performClick();
        // The click's work is posted, so the looper is idled before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, player.currentState);

        // the end: event 20, then after 2 s the pager moves past the page, which releases the player
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(6, player.currentState);
        assertTrue(page.isAutoCompleted());
        int next = position + 1;
        await(() -> pager.getCurrentItem() == next);
        // Once the pager has moved to the next page, the player's state is back to 0.
        assertEquals(0, player.currentState);
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void videoPagePlayerTakesATapInItsMiddle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A 30000 ms duration keeps the clip from ending while this test runs, so the player stays
        // in state 3.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        freshManagers(app);
        // every ad card of the feed shows an InMobi ad, the one with the tallest media
        FeedTest.primaryAdsFromFacebook(app);
        // Every primary ad id gets a cached config, so the page's ad card gets a child and the
        // layout around the player is complete before the tap.
        for (String id : AdIds.getPrimaryAdIds()) {
            AdInfoCache.getInstance(app).putAdInfo(AdTestSupport.config(id, 1, 0, 3, "15" + id));
        }
        UserManager.getInstance().login(app, 2);
        await(() -> UserManager.getInstance().isUserRegistered());
        UserManager.getInstance().markUserLoggedIn(app);
        // Stored before the activity is built, so the screen sees first_content_show as false when
        // it starts.
        SharedPrefsUtil.saveBoolean(app, "app_prefs", "first_content_show", false);

        ActivityController<VidJokeActivity> controller = Robolectric.buildActivity(VidJokeActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.pager);
        int position = firstVideoPage(pager);
        ContentPagerAdapter adapter = (ContentPagerAdapter) pager.getAdapter();
        // Passing false skips the smooth scroll, so a single idle is enough to reach the page.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        View page = adapter.getPrimaryFragment().getView();
        JCVideoPlayerStandard player = player(page);
        // Waits for both playback and the ad card's single child, so the player's position in the
        // window is final; the controls are hidden before the tap.
        await(() -> player.currentState == 3 && ((ViewGroup) page.findViewById(R.id.ad_card)).getChildCount() == 1);
        assertEquals(View.INVISIBLE, player.bottomContainer.getVisibility());

        // a tap at the player's centre, in window coordinates, reaches the player: its controls show
        int[] at = new int[2];
        player.getLocationInWindow(at);
        // The window location is the player's top-left corner; adding half the size gives its
        // centre, for example a player at (0, 120) that is 1080 by 608 px gives (540, 424).
        float x = at[0] + player.getWidth() / 2f;
        float y = at[1] + player.getHeight() / 2f;
        // Dispatching from the decor view sends the touch through every view above the player, so
        // a view on top that consumed it would leave the controls hidden.
        View root = controller.get().getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point, 50 ms apart and sharing one down time, make a single tap.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(View.VISIBLE, player.bottomContainer.getVisibility());
        // Runs the rest of the lifecycle so the activity is destroyed at the end of the test.
        controller.pause().stop().destroy();
    }
}
