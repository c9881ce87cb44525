/*
 * Builds AlraRioActivity under Robolectric, with the app's traffic going through a class-wide
 * StubServer proxy, and checks how the home screen's views follow user state and ad config. setUp
 * resets the managers, loads the primary ad setup through FeedTest and waits until the ad cache
 * holds the cos info under key 9013. Tests sign in by clicking the guest card, then edit the
 * server's AppApi.User record directly and call refreshUserAccount so the screen picks up the
 * change. Dialogs are read back through ShadowDialog, started activities through shadowOf(home),
 * and server calls through request counts.
 */
package com.alrario.activity.main;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.alrario.R;
import com.alrario.activity.h5.AlraRioWebViewActivity;
import com.alrario.activity.joke.FeedTest;
import com.alrario.activity.joke.VidJokeActivity;
import com.alrario.ads.AdManager;
import com.alrario.social.UserManager;
import com.alrario.util.SharedPrefsUtil;
import com.alrario.widget.AlraRioAdCardLayout;
import com.alsatec.fineadsdk.AdInfoCache;
import com.alsatec.fineadsdk.AdTestSupport;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppApi;
import stubserver.StubServer;

import static com.alrario.phone.InstallTestSupport.await;
import static com.alrario.phone.InstallTestSupport.count;
import static com.alrario.phone.InstallTestSupport.freshManagers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 5 and 6: the home screen's cards, view count, level dialog, tip card, earn center dialogs,
 * new-user gift, ad slots and the feed's results.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private static StubServer server;
    private Application app;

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
        app = RuntimeEnvironment.getApplication();
        freshManagers(app);
        FeedTest.primaryAdsFromFacebook(app);
        // The home reads its ad slots during setup, so this config must be cached before any test
        // builds one.
        await(() -> AdInfoCache.getInstance(app).getCosInfo("9013") != null);
    }

    private static AlraRioActivity home() {
        // setup() runs create, start, resume and visible, so views are laid out by the time it
        // returns.
        return Robolectric.buildActivity(AlraRioActivity.class).setup().get();
    }

    private static AppApi.User signIn(AlraRioActivity home) throws Exception {
        home.findViewById(R.id.alrario_guest).performClick();
        // Waits for both registration and the quiz level text, since the cards and level dialog
        // need the fetched account; it then returns the server's record for that user id so tests
        // can edit it.
        await(() -> UserManager.getInstance().isUserRegistered()
                && UserManager.getInstance().getCurrentUser().getQuizLevelDesc() != null);
        return AppApi.current().users.get(UserManager.getInstance().getUserId());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View shown(Activity activity, int id) {
        // Returns the view itself; callers check its visibility.
        return activity.findViewById(id);
    }

    private static String cosTitle(Activity home, int slot) {
        // Title text of the ad icon inside the given slot view.
        return text(home.findViewById(slot), R.id.fine_icon_text);
    }

    @Test
    public void cardsAndAdSlotsFollowTheUser() throws Exception {
        AlraRioActivity home = home();
        assertEquals(View.VISIBLE, shown(home, R.id.alrario_guest).getVisibility());
        assertEquals(View.GONE, shown(home, R.id.alrario_logged_in).getVisibility());
        assertEquals(View.GONE, shown(home, R.id.alrario_diamond).getVisibility());
        // As a guest the bonus hint is formatted with 50; once the account is motivated the same
        // string shows 2.
        assertEquals(app.getString(R.string.equal_today_diamonds_bonus, 50), text(home.getWindow().getDecorView(), R.id.points_hint));
        // offline slots, and an ad in the card
        assertEquals("Promoted app 9011-1", cosTitle(home, R.id.icon_ad));
        AlraRioAdCardLayout card = (AlraRioAdCardLayout) home.findViewById(R.id.ad_card);
        // The card's ad arrives asynchronously, so wait until it holds exactly one child view.
        await(() -> card.getChildCount() == 1);
        assertTrue(text(card, R.id.ad_title_fb).startsWith("Ad fb_86"));

        AppApi.User account = signIn(home);
        assertEquals(View.GONE, shown(home, R.id.alrario_guest).getVisibility());
        assertEquals(View.VISIBLE, shown(home, R.id.alrario_logged_in).getVisibility());
        // the server makes the account a motivated one with coins: the diamond card offers the quiz
        account.motivateType = 1;
        account.coins = 2500;
        // Editing the server record changes nothing on screen until refreshUserAccount fetches it
        // again.
        home.refreshUserAccount();
        await(() -> shown(home, R.id.alrario_diamond).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.start_quiz), text(home.getWindow().getDecorView(), R.id.earn_diamonds));
        assertEquals("2500", text(home.getWindow().getDecorView(), R.id.points_value));
        assertEquals(app.getString(R.string.equal_today_diamonds_bonus, 2), text(home.getWindow().getDecorView(), R.id.points_hint));

        // A home built after sign-in gets the online slot config, seen in the 9001 title instead
        // of 9011, and shows the float button.
        AlraRioActivity online = home();
        assertEquals("Promoted app 9001-1", cosTitle(online, R.id.icon_ad));
        assertEquals(View.VISIBLE, shown(online, R.id.float_button).getVisibility());
    }

    @Test
    public void firstStartShowsTheCosSlotsOnceTheConfigArrives() throws Exception {
        // Clearing both the cached cos infos and the stored cos_configs reproduces a first start
        // with no config at all.
        AdInfoCache.clearCosInfos();
        app.getSharedPreferences("cos_configs", 0).edit().clear().commit();
        AlraRioActivity home = home();
        // Without config both ad views start hidden.
        assertEquals(View.GONE, shown(home, R.id.icon_ad).getVisibility());
        assertEquals(View.GONE, shown(home, R.id.float_button).getVisibility());
        // the fetch App starts is answered after the home's set-up
        AdTestSupport.resetSingletons();
        // Resetting the singletons lets initDataConfig fetch again; the home built earlier must
        // reveal its slots when the answer arrives.
        AdManager.initDataConfig(app);
        await(() -> shown(home, R.id.float_button).getVisibility() == View.VISIBLE);
        assertEquals("Promoted app 9011-1", cosTitle(home, R.id.icon_ad));
        assertEquals(View.VISIBLE, shown(home, R.id.card_ad).getVisibility());
    }

    @Test
    public void viewCountLevelDialogAndTipCard() throws Exception {
        // A stored view_count of 7 shows while signed out; after sign-in the value comes from the
        // server and reads 0.
        SharedPrefsUtil.saveInt(app, "app_prefs", "view_count", 7);
        AlraRioActivity home = home();
        View window = home.getWindow().getDecorView();
        assertEquals("7", text(window, R.id.view_count));
        AppApi.User account = signIn(home);
        await(() -> text(window, R.id.view_count).equals("0"));

        home.findViewById(R.id.level_hint).performClick();
        Dialog level = ShadowDialog.getLatestDialog();
        TextView desc = (TextView) level.findViewById(R.id.dialog_title);
        Spanned spanned = (Spanned) desc.getText();
        String shown = spanned.toString();
        // The level text must carry exactly one bold span, and that span must cover exactly "Level
        // 1".
        StyleSpan[] bold = spanned.getSpans(0, spanned.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals("Level 1", shown.substring(spanned.getSpanStart(bold[0]), spanned.getSpanEnd(bold[0])));
        level.findViewById(R.id.dialog_ok_button).performClick();
        assertFalse(level.isShowing());

        // a motivated user sees the tip card until closing it, for good
        account.motivateType = 1;
        home.refreshUserAccount();
        await(() -> shown(home, R.id.tip_card).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.tip_close).performClick();
        assertEquals(View.GONE, shown(home, R.id.tip_card).getVisibility());
        // Read with a default of true, so a key that was never written would fail the assertion.
        assertFalse(SharedPrefsUtil.getBoolean(app, "app_prefs", "show_tip_card", true));
        account.coins = 100;
        // The new coins value marks when this refresh has landed; the closed card must stay hidden
        // after it.
        home.refreshUserAccount();
        await(() -> text(window, R.id.points_value).equals("100"));
        assertEquals(View.GONE, shown(home, R.id.tip_card).getVisibility());
    }

    @Test
    public void earnButtonDialogsThenTheEventsPageAndTheGift() throws Exception {
        AlraRioActivity home = home();
        // unregistered, first open: the gift-login dialog, whose button signs in
        home.findViewById(R.id.earn_diamonds).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        // The dialogs are told apart by their left-button text.
        assertEquals(app.getString(R.string.login_get_gift_hint), text(login.getWindow().getDecorView(), R.id.dialog_left_button));
        // The OK button only closes this dialog; signIn then clicks the guest card to register.
        login.findViewById(R.id.dialog_ok_button).performClick();
        assertFalse(login.isShowing());
        AppApi.User account = signIn(home);

        // registered, first open: the new-user dialog; its button opens the events page and claims the gift
        home.findViewById(R.id.earn_diamonds).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.new_user_activate_hint), text(first.getWindow().getDecorView(), R.id.dialog_left_button));
        first.findViewById(R.id.dialog_ok_button).performClick();
        Intent events = shadowOf(home).getNextStartedActivity();
        assertEquals(AlraRioWebViewActivity.class.getName(), events.getComponent().getClassName());
        assertEquals("https://www.videoapp.example/events", events.getStringExtra("url"));
        // The gift shows as 500 coins on the refetched account and as giftTaken on the server
        // record.
        await(() -> UserManager.getInstance().getCurrentUser().getCoins() == 500);
        assertEquals(app.getString(R.string.you_have_received_a_gift), ShadowToast.getTextOfLatestToast());
        assertTrue(account.giftTaken);
        // Once the gift is claimed the button text switches to earn_diamonds.
        assertEquals(app.getString(R.string.earn_diamonds), text(home.getWindow().getDecorView(), R.id.earn_diamonds));

        // later opens go straight to the events page
        home.findViewById(R.id.earn_diamonds).performClick();
        // No new dialog was shown: the latest one is still the new-user dialog.
        assertEquals(first, ShadowDialog.getLatestDialog());
        assertEquals("https://www.videoapp.example/events", shadowOf(home).getNextStartedActivity().getStringExtra("url"));
        // The first-open flag is now stored as false, so later clicks skip the dialog.
        assertFalse(SharedPrefsUtil.getBoolean(app, "app_prefs", "first_open_earn_center", true));
    }

    @Test
    public void feedResultsShowThePermissionDialogOrRefresh() throws Exception {
        AlraRioActivity home = home();
        signIn(home);
        // The logged-in card opens the feed for a result with request code 1003.
        home.findViewById(R.id.alrario_logged_in).performClick();
        ShadowActivity.IntentForResult feed = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1003, feed.requestCode);
        assertEquals(VidJokeActivity.class.getName(), feed.intent.getComponent().getClassName());

        // Result code -101 brings up the permission hint dialog.
        shadowOf(home).receiveResult(feed.intent, -101, null);
        Dialog denied = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.without_permission_hint), text(denied.getWindow().getDecorView(), R.id.dialog_title));

        // Counts taken before result -100, which must cause one account fetch and one view-status
        // fetch.
        int accounts = count(server, "GET api.videoapp.example/user/account");
        int views = count(server, "GET api.videoapp.example/user/view_status");
        shadowOf(home).receiveResult(feed.intent, -100, null);
        await(() -> count(server, "GET api.videoapp.example/user/account") == accounts + 1
                && count(server, "GET api.videoapp.example/user/view_status") == views + 1);
        // any other result of the feed is dropped
        shadowOf(home).receiveResult(feed.intent, Activity.RESULT_CANCELED, null);
        // The sleep gives a wrongly triggered refresh time to reach the server before the count is
        // checked.
        Thread.sleep(200);
        assertEquals(accounts + 1, count(server, "GET api.videoapp.example/user/account"));
    }
}
