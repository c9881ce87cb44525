/*
 * Exercises the app's account flows against the stub server's app API, whose stored users the
 * tests read and change directly and whose request counts they check. Before each test the
 * managers are reset and a callback is registered that appends every success and failure to lists,
 * so assertions pick entries by their order. The tests cover the state after app start, guest
 * registration from the home card and the login fragment, failures with no network or a refused
 * token, sign-in results from the Google screen, logout, the new-user gift, view status, check-in
 * and the daily lottery.
 */
package com.alrario.activity.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.alrario.App;
import com.alrario.R;
import com.alrario.activity.joke.LoginFragment;
import com.alrario.api.ApiClient;
import com.alrario.data.network.bean.BaseUserVo;
import com.alrario.data.network.bean.ContentViewVo;
import com.alrario.event.UserInfo;
import com.alrario.social.SocialCallback;
import com.alrario.social.SocialUtil;
import com.alrario.social.UserManager;
import com.alrario.social.entities.LoginError;
import com.alrario.util.ScreenUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.HttpException;
import stubserver.AppApi;
import stubserver.StubServer;

import static com.alrario.phone.InstallTestSupport.await;
import static com.alrario.phone.InstallTestSupport.count;
import static com.alrario.phone.InstallTestSupport.freshManagers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1-5's account part: App start, guest and Google sign-in, logout, and the account calls
 * of the home, answered by the stub server's app API.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private static StubServer server;
    /**
     * Instance fields, so JUnit's new instance per test starts each test with empty lists.
     */
    private Application app;
    private final List<UserInfo> successes = new ArrayList<>();
    private final List<LoginError> failures = new ArrayList<>();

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
        // Registered after the reset so the callback belongs to the fresh UserManager; user
        // updates are ignored.
        UserManager.getInstance().registerCallback(new SocialCallback() {
            public void onSocialSuccess(UserInfo userInfo) {
                successes.add(userInfo);
            }

            public void onSocialFailure(LoginError error) {
                failures.add(error);
            }

            public void onUserUpdate(UserInfo userInfo) {
            }
        });
    }

    /**
     * Builds and sets up a new home activity on each call.
     */
    private AlraRioActivity home() {
        return Robolectric.buildActivity(AlraRioActivity.class).setup().get();
    }

    private AppApi.User signInAsGuest(AlraRioActivity home) throws Exception {
        // After the click, the wait needs both the registration and the quiz level from the
        // account refresh that follows; the server's record is then looked up by the new user id
        // and may be null if absent.
        home.findViewById(R.id.alrario_guest).performClick();
        // registered, and the home's account refresh that follows has arrived
        await(() -> UserManager.getInstance().isUserRegistered()
                && UserManager.getInstance().getCurrentUser().getQuizLevelDesc() != null);
        return AppApi.current().users.get(UserManager.getInstance().getUserId());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void appStartSetsUpTheApiStorageScreenAndAGuest() {
        // Comparing with == checks that these are the same instances, not just equal ones.
        assertTrue(App.getInstance() == app);
        assertTrue(ApiClient.getInstance() == App.getInstance().getApiClient());
        assertTrue(new File(app.getCacheDir(), "apk").isDirectory());
        assertTrue(ScreenUtil.getDeviceWidth() > 0);
        UserInfo guest = UserManager.getInstance().getCurrentUser();
        // Before any sign-in the current user is a guest whose token starts with "guest-" and who
        // isn't registered.
        assertTrue(guest.getAccessToken().startsWith("guest-"));
        assertFalse(UserManager.getInstance().isUserRegistered());
    }

    @Test
    public void guestCardRegistersSavesAndShowsTheAccount() throws Exception {
        AlraRioActivity home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.alrario_guest).getVisibility());
        AppApi.User account = signInAsGuest(home);
        assertNotNull(account);
        assertEquals(account.accountId, SocialUtil.getLocalUser(app, false).getAccountId());
        // The first success passed to the callback carries the same account id as the server
        // record.
        assertEquals(account.accountId, successes.get(0).getAccountId());
        assertEquals(View.VISIBLE, home.findViewById(R.id.alrario_logged_in).getVisibility());
        // the account refresh brings the server's coins and today's coins to the card
        account.todayCoins = 40;
        account.coins = 2500;
        // The server record is changed directly, then the refresh is awaited until the card shows
        // 2500 points, with today's 40 coins in the balance.
        home.refreshUserAccount();
        await(() -> text(home, R.id.points_value).equals("2500"));
        assertEquals("40", text(home, R.id.balance));
    }

    @Test
    public void loginFragmentButtonSignsInAsGuest() throws Exception {
        AlraRioActivity home = home();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LoginFragment()).commitNow();
        // In this fragment that login image button registers a guest account, as the wait and the
        // success entry show.
        home.findViewById(R.id.facebook_login_image).performClick();
        await(() -> UserManager.getInstance().isUserRegistered());
        assertEquals(UserManager.getInstance().getUserId(), successes.get(0).getAccountId());
    }

    @Test
    public void signInWithoutNetworkToastsAndFails() {
        // With no active network, login fails within the call: the toast and a single null failure
        // are checked right away, and no registration request reaches the server.
        shadowOf((ConnectivityManager) app.getSystemService(App.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int registrations = count(server, "POST api.videoapp.example/user/token");
        UserManager.getInstance().login(app, 2);
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(1, failures.size());
        assertNull(failures.get(0));
        assertEquals(registrations, count(server, "POST api.videoapp.example/user/token"));
    }

    @Test
    public void registrationRefusedByTheServerFails() throws Exception {
        // With the access token cleared, the server refuses registration; the failure arrives
        // asynchronously, so the test waits for it before checking the toast.
        UserManager.getInstance().getCurrentUser().setAccessToken(null);
        UserManager.getInstance().login(app, 2);
        await(() -> failures.size() == 1);
        assertEquals(app.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().isUserRegistered());
    }

    @Test
    public void googleSignInFailuresReachTheCallbacksWithTheirCodes() throws Exception {
        AlraRioActivity home = home();
        // Login with type 1 starts an activity for result with the Google sign-in request code.
        UserManager.getInstance().login(home, 1);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SocialUtil.RC_GOOGLE_SIGN_IN, started.requestCode);
        // cancelled in Google's screen: its status code, with the error toast
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(12501)));
        // The failure carries the status code from the result intent, and the error toast is
        // shown.
        assertEquals(12501, failures.get(0).getCode());
        assertEquals(app.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
        // a sign-in already in progress fails without a toast
        int toasts = ShadowToast.shownToastCount();
        // Calls UserManager directly with the same request code; status 12502 gives a failure with
        // that code and no new toast.
        UserManager.getInstance().onActivityResult(SocialUtil.RC_GOOGLE_SIGN_IN, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(12502)));
        assertEquals(12502, failures.get(1).getCode());
        assertEquals(toasts, ShadowToast.shownToastCount());
        // signed in, but without a server auth code
        UserManager.getInstance().onActivityResult(SocialUtil.RC_GOOGLE_SIGN_IN, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()));
        // An account from createDefault has no server auth code, and the failure has code -2.
        assertEquals(-2, failures.get(2).getCode());
        // a code used a second time: Google's token endpoint refuses it, nothing more is registered
        UserManager.getInstance().onActivityResult(SocialUtil.RC_GOOGLE_SIGN_IN, Activity.RESULT_OK, googleAnswer("code-1"));
        await(() -> UserManager.getInstance().isUserRegistered());
        // The first answer with a code registers the account; the request count taken here must
        // not grow when the same code comes again, which fails with code -1.
        int registrations = count(server, "POST api.videoapp.example/user/token");
        UserManager.getInstance().onActivityResult(SocialUtil.RC_GOOGLE_SIGN_IN, Activity.RESULT_OK, googleAnswer("code-1"));
        await(() -> failures.size() == 4);
        assertEquals(-1, failures.get(3).getCode());
        assertEquals(registrations, count(server, "POST api.videoapp.example/user/token"));
    }

    /** Play services' answer to the sign-in screen: an account with an id, a name and a server auth code. */
    private static Intent googleAnswer(String code) throws Exception {
        // Each call site picks the auth code; the id g1 is what the home test later finds as the
        // stored Google id.
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa("{\"id\":\"g1\",\"displayName\":\"Ada G\","
                + "\"serverAuthCode\":\"" + code + "\",\"expirationTime\":\"4102444800\",\"grantedScopes\":[\"profile\"],"
                + "\"obfuscatedIdentifier\":\"o1\"}"));
    }

    @Test
    public void googleSignInFromTheHomeRegistersTheAccount() throws Exception {
        AlraRioActivity home = home();
        UserManager.getInstance().login(home, 1);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SocialUtil.RC_GOOGLE_SIGN_IN, started.requestCode);
        // The result is delivered through the activity, as it would be when the sign-in screen
        // closes.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, googleAnswer("code-home"));
        await(() -> UserManager.getInstance().isUserRegistered());
        assertNotNull(AppApi.current().users.get(UserManager.getInstance().getUserId()));
        // The locally saved user keeps the Google id from the answer.
        assertEquals("g1", SocialUtil.getLocalUser(app, false).getGoogleId());
        assertEquals(View.VISIBLE, home.findViewById(R.id.alrario_logged_in).getVisibility());
        assertEquals(app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutMakesANewGuestAndRegistersIt() throws Exception {
        AlraRioActivity home = home();
        AppApi.User first = signInAsGuest(home);
        // Logout with type 2 shows its success toast at once, then a new guest is registered with
        // a different id and saved locally.
        UserManager.getInstance().logout(home, 2);
        assertEquals(app.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
        await(() -> UserManager.getInstance().isUserRegistered());
        assertNotEquals(first.accountId, UserManager.getInstance().getUserId());
        assertEquals(UserManager.getInstance().getUserId(), SocialUtil.getLocalUser(app, false).getAccountId());

        shadowOf((ConnectivityManager) app.getSystemService(App.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UserManager.getInstance().logout(home, 2);
        // Without a network, logout fails with code 101, the newest entry in the failure list, and
        // shows the logout error toast.
        assertEquals(101, failures.get(failures.size() - 1).getCode());
        assertEquals(app.getString(R.string.logout_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newUserGiftOnceAndViewStatus() throws Exception {
        AlraRioActivity home = home();
        AppApi.User account = signInAsGuest(home);
        home.postNewUserGift();
        // The first gift brings the current user to 500 coins and turns off the gift flag.
        await(() -> UserManager.getInstance().getCurrentUser().getCoins() == 500);
        assertEquals(app.getString(R.string.you_have_received_a_gift), ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().getCurrentUser().isNewUserGiftAvailable());
        int toasts = ShadowToast.shownToastCount();
        home.postNewUserGift();
        // The second request reaches the server; the short sleep and idle give any late answer
        // time to post a toast, and both the toast count and the server's 500 coins stay
        // unchanged.
        await(() -> count(server, "POST api.videoapp.example/user/gift") == 2);
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(500, account.coins);

        // A content view for item 101 is posted synchronously, so loading the view status
        // afterwards shows a count of 1.
        App.getInstance().getApiClient().postContentView(new ContentViewVo(101, 5000)).toBlocking().first();
        home.loadViewStatus();
        await(() -> text(home, R.id.view_count).equals("1"));
    }

    @Test
    public void checkInAndLotteryOnceADay() throws Exception {
        AppApi.User account = signInAsGuest(home());
        ApiClient api = App.getInstance().getApiClient();
        // The first check-in of the day returns 20 and a second one the same day returns 0.
        assertEquals(20.0, api.checkIn().toBlocking().first().getData());
        assertEquals(0.0, api.checkIn().toBlocking().first().getData());
        api.postUserAction(new BaseUserVo("reward")).toBlocking().first();
        try {
            // A second lottery the same day is answered with HTTP 409, which the blocking call
            // throws as a Retrofit HttpException.
            api.postUserAction(new BaseUserVo("reward")).toBlocking().first();
            fail("a second lottery the same day");
        } catch (HttpException e) {
            assertEquals(409, e.code());
        }
        // The server record holds 30 coins after the check-ins and the single lottery.
        assertEquals(30, account.coins);
    }
}
