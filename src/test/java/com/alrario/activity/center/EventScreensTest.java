/*
 * Tests the check-in and lottery screens against a stub server that is shared by the whole class
 * and acts as the HTTP proxy. Before each test, setUp resets the managers and the primary ads for
 * the application. open then builds a screen from an intent and waits until its ad grid holds the
 * expected number of items. Each tap on a screen's title is checked three ways: the message of the
 * newest dialog, the title text, and how many requests the server has seen. Request counts are
 * always compared against a baseline taken inside the test, because the server keeps counting
 * across tests.
 */
package com.alrario.activity.center;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alrario.R;
import com.alrario.activity.joke.FeedTest;
import com.alrario.social.UserManager;
import com.alsatec.fineadsdk.entities.AdInfoBase;
import com.facebook.ads.NativeAd;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.TreeSet;

import stubserver.StubServer;

import static com.alrario.phone.InstallTestSupport.await;
import static com.alrario.phone.InstallTestSupport.count;
import static com.alrario.phone.InstallTestSupport.freshManagers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 14 and 15: the check-in and lottery screens, their ad grid, request and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {
    /**
     * Keys as count(server, ...) takes them: method, host and path, with no scheme.
     */
    private static final String CHECK_IN = "POST api.videoapp.example/user/check_in";
    private static final String LOTTERY = "POST api.videoapp.example/user/lottery";
    /**
     * Static, because it is started once for the class and stopped after the last test.
     */
    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Set up before any test opens a screen, so every screen request goes to the stub.
        server = new StubServer().start(0).useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test and before any screen opens, so each screen reads the state set
        // here.
        freshManagers(app);
        FeedTest.primaryAdsFromFacebook(app);
    }

    private <T extends EventActivity> T open(Class<T> type, Intent extras) throws Exception {
        // setClass changes the given intent and returns it, aiming it at the screen type; the wait
        // uses the "count" extra, or 6 when it is absent, so count 3 waits for three grid items.
        T screen = Robolectric.buildActivity(type, extras.setClass(app, type)).setup().get();
        await(() -> screen.adapter.getItemCount() == screen.getIntent().getIntExtra("count", 6));
        return screen;
    }

    private void signIn() throws Exception {
        // Sign-in finishes later, so the test polls until the user counts as registered.
        UserManager.getInstance().login(app, 2);
        await(() -> UserManager.getInstance().isUserRegistered());
    }

    /** The placements of the grid's ads. */
    private static TreeSet<String> placements(EventActivity screen) {
        // A sorted set, so repeats collapse: with ids 8601,8603 and count 3, the grid wraps to
        // three ads but yields two placements.
        TreeSet<String> placements = new TreeSet<>();
        for (AdInfoBase ad : screen.adEntities) {
            placements.add(((NativeAd) ad.adObject).getPlacementId());
        }
        return placements;
    }

    /** Taps the title and waits for the dialog the tap leads to; returns its message. */
    private static String tap(EventActivity screen) throws Exception {
        // The previous dialog is kept so message can wait for a different dialog object to become
        // the latest.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.titleText.performClick();
        return message(before);
    }

    private static String message(Dialog before) throws Exception {
        // The comparison is by identity: it waits until some dialog other than before is the
        // newest, then reads that dialog's message view.
        await(() -> ShadowDialog.getLatestDialog() != before);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_title_pop_message)).getText().toString();
    }

    @Test
    public void checkInFillsTheGridAndChecksInOnce() throws Exception {
        // the grid comes from the ids given, wrapping round them
        CheckInActivity given = open(CheckInActivity.class, new Intent().putExtra("ad_ids", "8601,8603").putExtra("count", 3));
        assertEquals(new TreeSet<>(Arrays.asList("fb_8601", "fb_8603")), placements(given));
        RecyclerView grid = (RecyclerView) given.findViewById(R.id.id_ad_list);
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView create its child views;
        // without this, getChildAt(0) would return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        assertTrue(((TextView) grid.getChildAt(0).findViewById(R.id.ad_title_fb)).getText().toString().startsWith("Ad fb_86"));
        assertEquals(app.getString(R.string.check_now), given.titleText.getText().toString());

        // not signed in: the server refuses, the failure dialog shows and a retry is allowed
        int requests = count(server, CHECK_IN);
        Dialog before = ShadowDialog.getLatestDialog();
        given.titleText.performClick();
        // the tap scrolls to the last ad
        assertTrue(grid.getLayoutManager().isSmoothScrolling());
        assertEquals(app.getString(R.string.check_fail), message(before));
        assertEquals(requests + 1, count(server, CHECK_IN));
        // Result code 0 shows that a failed check-in leaves the screen's result unset.
        assertEquals(0, shadowOf(given).getResultCode());

        signIn();
        CheckInActivity screen = open(CheckInActivity.class, new Intent());
        // without ids, the grid comes from the primary ones
        assertTrue(placements(screen).first().compareTo("fb_8601") >= 0 && placements(screen).last().compareTo("fb_8610") <= 0);
        assertEquals(app.getString(R.string.check_success, 20), tap(screen));
        assertEquals(app.getString(R.string.checked_in), screen.titleText.getText().toString());
        // A successful check-in sets result code -100.
        assertEquals(-100, shadowOf(screen).getResultCode());
        // a second tap sends nothing
        assertEquals(app.getString(R.string.checked_in), tap(screen));
        // Still two above the baseline, which shows the second tap made no request.
        assertEquals(requests + 2, count(server, CHECK_IN));
        ShadowDialog.getLatestDialog().findViewById(R.id.id_ok_pop_btn).performClick();
        // Pressing OK on the dialog finishes the screen.
        assertTrue(screen.isFinishing());

        // the server already has today's check-in
        assertEquals(app.getString(R.string.on_checked_in), tap(open(CheckInActivity.class, new Intent())));
        // opened as checked in: taps only tell so
        CheckInActivity done = open(CheckInActivity.class, new Intent().putExtra("check_in", 20));
        assertEquals(app.getString(R.string.checked_in), done.titleText.getText().toString());
        assertEquals(app.getString(R.string.checked_in), tap(done));
        assertEquals(requests + 3, count(server, CHECK_IN));
    }

    @Test
    public void lotteryTakesOnceThenTheServerRefuses() throws Exception {
        signIn();
        // The coin extra of 30 appears in the title before any tap.
        LotteryActivity screen = open(LotteryActivity.class, new Intent().putExtra("coin", 30));
        assertEquals(app.getString(R.string.take_now, 30), screen.titleText.getText().toString());
        assertEquals(app.getString(R.string.un_lottery_tip), screen.subtitleText.getText().toString());
        int requests = count(server, LOTTERY);
        assertEquals(app.getString(R.string.take_lottery_success), tap(screen));
        assertEquals(app.getString(R.string.takken_lottery), screen.titleText.getText().toString());
        assertEquals(app.getString(R.string.takken_lottery), tap(screen));
        // One above the baseline: the second tap only showed the taken message.
        assertEquals(requests + 1, count(server, LOTTERY));

        // A second screen without a coin extra: the server refuses, and the title afterwards shows
        // 10, a value this intent does not pass.
        LotteryActivity again = open(LotteryActivity.class, new Intent());
        assertEquals(app.getString(R.string.take_lottery_fail), tap(again));
        assertEquals(app.getString(R.string.take_now, 10), again.titleText.getText().toString());
        assertEquals(requests + 2, count(server, LOTTERY));
    }
}
