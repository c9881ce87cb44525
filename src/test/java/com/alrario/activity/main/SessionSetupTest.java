/*
 * Exercises the session setup that AlraRioActivity runs after opening, together with the home-key
 * and screen receivers, SafetyNetHelper and the messaging service, against a class-wide StubServer
 * proxy. setUp resets the managers and zeroes FileUtil.lastAppOpenTime, the in-memory app-open
 * time in seconds that tests also set to mimic a new process or an old open. Push tokens, app-open
 * reports, nonces and attestations are checked through request counts and through the
 * AppApi.current() maps keyed by the session token.
 */
package com.alrario.activity.main;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alrario.App;
import com.alrario.R;
import com.alrario.firebase.AlraRioFirebaseMessagingService;
import com.alrario.firebase.PushNotificationHelper;
import com.alrario.social.UserManager;
import com.alrario.util.FileUtil;
import com.alrario.util.SharedPrefsUtil;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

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
 * Jobs 7, 9 and 22's account part: push token and app-open rules of the session setup, the home
 * key and screen receivers, SafetyNet, and push messages.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionSetupTest {
    /**
     * Request lines counted for app-open reports and push-token registrations.
     */
    private static final String OPEN = "POST api.videoapp.example/app/open";
    private static final String PUSH = "POST api.videoapp.example/push/token";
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
        // The static outlives each test in the same process, so every test starts with no open
        // recorded in memory.
        FileUtil.lastAppOpenTime = 0;
    }

    private static void settle() throws InterruptedException {
        // The sleep lets background work post its results, and idle() then runs them on the main
        // looper.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String sessionToken() throws InterruptedException {
        // The token is set asynchronously, so wait until it is non-null.
        await(() -> App.getInstance().getSessionToken() != null);
        return App.getInstance().getSessionToken();
    }

    @Test
    public void storedPushTokenIsForcedAfterSignInElseSentWeeklyOrOnChange() throws Exception {
        String gaid = sessionToken();
        SharedPrefsUtil.saveString(app, "app_prefs", "push_token", "push-1");
        int pushes = count(server, PUSH);
        AlraRioActivity home = Robolectric.buildActivity(AlraRioActivity.class).setup().get();
        // the session setup two seconds later registers the stored token once
        await(() -> SharedPrefsUtil.getLong(app, "app_prefs", "push_update_time", 0) > 0);
        assertEquals(pushes + 1, count(server, PUSH));
        assertEquals("push-1", AppApi.current().pushTokens.get(gaid));
        // Running the setup again soon after sends nothing more: the count stays one above the
        // baseline.
        home.onSessionReady();
        settle();
        assertEquals(pushes + 1, count(server, PUSH));
        // a changed token goes at once
        PushNotificationHelper.sendPushRegistration(app, "push-2", false);
        await(() -> "push-2".equals(AppApi.current().pushTokens.get(gaid)));
        // a sign-in forces it
        home.onSocialSuccess(UserManager.getInstance().getCurrentUser());
        // Three sends in all: the setup's, the changed token's, and the one forced by sign-in.
        await(() -> count(server, PUSH) == pushes + 3);
    }

    @Test
    public void appOpenIsReportedAtMostHourlyAcrossRestarts() throws Exception {
        sessionToken();
        int opens = count(server, OPEN);
        Robolectric.buildActivity(AlraRioActivity.class).setup();
        await(() -> count(server, OPEN) == opens + 1);
        // app_open stores the reported time in seconds, as the 3601 offset below shows.
        long reported = SharedPrefsUtil.getLong(app, "app_prefs", "app_open", 0L);
        assertTrue(reported > 0);
        // a new process: the time comes back from the preferences, so no report
        FileUtil.lastAppOpenTime = 0;
        Robolectric.buildActivity(AlraRioActivity.class).setup();
        settle();
        // The in-memory time is reloaded from app_open, and since it is under an hour old no
        // second report goes out.
        assertEquals(reported, FileUtil.lastAppOpenTime);
        assertEquals(opens + 1, count(server, OPEN));
        // over an hour later the next start reports again
        SharedPrefsUtil.saveLong(app, "app_prefs", "app_open", reported - 3601);
        Robolectric.buildActivity(AlraRioActivity.class).setup();
        await(() -> count(server, OPEN) == opens + 2);
    }

    @Test
    public void homeKeyAndScreenOffBroadcasts() throws Exception {
        // Baseline receiver count, used to show that both homes unregister everything they
        // registered.
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        ActivityController<AlraRioActivity> older = Robolectric.buildActivity(AlraRioActivity.class).setup();
        ActivityController<AlraRioActivity> newer = Robolectric.buildActivity(AlraRioActivity.class).setup();
        int[] homeKeys = {0};
        // A one-element array lets the lambda increment the counter.
        HomeKeyReceiverHelper.registerHomeKeyReceiver(app, () -> homeKeys[0]++);
        long now = System.currentTimeMillis() / 1000;
        FileUtil.lastAppOpenTime = now - 7200;
        // Reason globalactions is not a home key: the listener stays uncalled and the app-open
        // time is kept.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "globalactions"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, homeKeys[0]);
        assertEquals(now - 7200, FileUtil.lastAppOpenTime);
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, homeKeys[0]);
        // an app-open time over an hour old is cleared, a recent one kept
        assertEquals(0, FileUtil.lastAppOpenTime);
        FileUtil.lastAppOpenTime = now - 60;
        // Screen off with an open only 60 seconds old leaves the time unchanged.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(now - 60, FileUtil.lastAppOpenTime);
        HomeKeyReceiverHelper.unregisterHomeKeyReceiver(app);
        // the older home closes first, then the newer: each releases its own receivers
        older.pause().stop().destroy();
        newer.pause().stop().destroy();
        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void safetyNetFetchesANonceKeepsTheRetryFlagAndPostingAJwsClearsIt() throws Exception {
        // With no session token the check only sets the safety_net retry flag.
        App.getInstance().setSessionToken(null);
        SafetyNetHelper.checkSafetyNet(app);
        assertTrue(SharedPrefsUtil.getBoolean(app, "common_config", "safety_net", false));
        String gaid = sessionToken();
        SafetyNetHelper.checkSafetyNet(app);
        // The server records each nonce it issues under the session token.
        await(() -> AppApi.current().nonces.containsKey(gaid));
        settle();
        // Play services is absent: attestation stops at its availability check
        assertTrue(SharedPrefsUtil.getBoolean(app, "common_config", "safety_net", false));
        List<String> issued = AppApi.current().nonces.get(gaid);
        // The expected nonce joins the prefix, session token and issued value with dots; the
        // payload carries it in Base64, and the JWS puts that payload, URL-safe and unpadded,
        // between two dots.
        String nonce = "com-alrario." + gaid + "." + issued.get(0);
        String payload = "{\"nonce\":\"" + Base64.getEncoder().encodeToString(nonce.getBytes(StandardCharsets.UTF_8)) + "\"}";
        String jws = "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
        SafetyNetHelper.forwardAttestation(app, jws);
        // Posting the JWS clears the retry flag, and the latest attestation must be marked
        // verified.
        await(() -> !SharedPrefsUtil.getBoolean(app, "common_config", "safety_net", true));
        assertTrue(AppApi.current().attestations.get(AppApi.current().attestations.size() - 1).get("verified").getAsBoolean());
    }

    private static RemoteMessage message(String msgId, String msgType, String icon) {
        // Builds a data bundle with the keys the service reads; title and summary derive from
        // msgId, and a null type or icon is stored as null.
        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("msgId", msgId);
        data.putString("msgType", msgType);
        data.putString("title", "Title " + msgId);
        data.putString("summary", "Summary " + msgId);
        data.putString("icon", icon);
        return new RemoteMessage(data);
    }

    @Test
    public void pushMessagesBecomeNotificationsAndANewTokenIsRegistered() throws Exception {
        String gaid = sessionToken();
        AlraRioFirebaseMessagingService service = Robolectric.setupService(AlraRioFirebaseMessagingService.class);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        String host = "http://media.videoapp-cdn.example/media/";
        // the icon found among the drawables ("p" + its name): content layout, nothing loaded
        service.onMessageReceived(message("11", "1", host + "notice.png"));
        await(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification content = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(R.layout.layout_notifications_content, content.contentView.getLayoutId());
        // No request for notice.png shows the icon came from the drawables.
        assertEquals(0, count(server, "GET media.videoapp-cdn.example/media/notice.png"));
        // else it is loaded: big layout
        service.onMessageReceived(message("12", "2", host + "image.png"));
        await(() -> shadowOf(manager).getAllNotifications().size() == 2);
        // image.png is fetched exactly once, and some notification gets the big layout.
        assertEquals(1, count(server, "GET media.videoapp-cdn.example/media/image.png"));
        assertTrue(shadowOf(manager).getAllNotifications().stream()
                .anyMatch(n -> n.bigContentView != null && n.bigContentView.getLayoutId() == R.layout.layout_notifications_big));
        // an icon that fails to load still gives the notification
        service.onMessageReceived(message("13", "1", host + "missing.png"));
        await(() -> shadowOf(manager).getAllNotifications().size() == 3);
        // no type: dropped
        service.onMessageReceived(message("14", null, null));
        // settle gives a wrongly posted notification time to appear before the count is checked.
        settle();
        assertEquals(3, shadowOf(manager).getAllNotifications().size());

        // A new token is registered under the current session token.
        service.onNewToken("push-new");
        await(() -> "push-new".equals(AppApi.current().pushTokens.get(gaid)));
    }
}
