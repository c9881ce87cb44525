/*
 * Drives the web screen through the harness to check the URL schemes its WebView client takes
 * over, the bridge calls the page's script makes, sign-in and sign-out from the page, sharing, and
 * launching and downloading offers. Each test opens the screen with open(), feeds links to go(),
 * which returns whether the client handled the link itself, and checks the shadow WebView, started
 * intents and result codes. Bridge calls that the page's script would make are run through
 * fromBridgeThread when the code under test must cope with leaving the main thread. Asynchronous
 * effects are waited for with await() or idle() before being asserted.
 */
package com.alrario.activity.h5;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.alrario.App;
import com.alrario.R;
import com.alrario.activity.center.CheckInActivity;
import com.alrario.activity.main.AlraRioActivity;
import com.alrario.phone.InstallTestSupport;
import com.alrario.social.UserManager;
import com.alrario.util.SharedPrefsUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 16 (the web screen and its URL schemes), job 4's applogout:// with sign-in from the page,
 * sharing from the page, and job 17 (offers and their APKs).
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest extends WebPageHarness {
    /**
     * Package of a game that tests install into the shadow package manager and launch by intent or
     * by launcher.
     */
    static final String GAME = "com.example.game";

    @Test
    public void pageLoadsItsUrlWithTheScriptBridgeAndTitle() {
        open("Events");
        assertEquals(URL, shadowWeb().getLastLoadedUrl());
        assertSame(page, shadowWeb().getJavascriptInterface("android"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("Events", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // An ordinary https link is not taken over, so go() returns false and the WebView loads it
        // itself.
        assertFalse(go("https://www.videoapp.example/other"));
    }

    @Test
    public void backAsksThePageThenGoesBackInHistoryThenCloses() {
        open(null);
        shadowWeb().pushEntryToHistory(URL);
        shadowWeb().pushEntryToHistory(URL + "/2");
        // The screen's own back handling is switched off here, so back must first ask the page's
        // script whether it may leave.
        page.canBack(false);
        activity.onBackPressed();
        assertEquals("javascript: onBackPressed()", shadowWeb().getLastEvaluatedJavascript());
        // The same callback is answered twice: "false" keeps the page where it is, with no goBack;
        // the second answer, "true", lets back go on to the history.
        shadowWeb().getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertEquals(0, shadowWeb().getGoBackInvocations());

        // the page lets go: back goes on to the history
        shadowWeb().getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertEquals(1, shadowWeb().getGoBackInvocations());
        // Going back from the "/2" entry lands on the first pushed entry, the page's own URL.
        assertEquals(URL, web.getUrl());
        assertFalse(activity.isFinishing());
        // No history entry is left behind the first one, so this back closes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void schemesRefreshRunScriptAndClose() {
        open(null);
        // Each handled scheme returns true, so the WebView never tries to load these URLs itself.
        assertTrue(go("refresh://"));
        assertEquals(1, shadowWeb().getReloadInvocations());
        assertTrue(go("appexecute://showCoins()"));
        assertEquals("javascript:showCoins()", shadowWeb().getLastLoadedUrl());
        assertTrue(go("refreshupperlayer://"));
        // The tests expect this result code whenever the page reports that the user's coins
        // changed; the caller reacts to it on return.
        assertEquals(-100, shadowOf(activity).getResultCode());
        assertTrue(go("homepage://"));
        assertTrue(activity.isFinishing());

        open(null);
        page.setUserCoinUpdate();
        assertEquals(-100, shadowOf(activity).getResultCode());
        assertTrue(go("webexit://"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openWebUrlOpensAnotherPageWhoseCoinResultRefreshesThisOne() {
        open(null);
        // The target URL is encoded so that its own slashes and query survive as the value of the
        // url parameter.
        assertTrue(go("openweburl://?url=" + Uri.encode(URL + "/offers") + "&title=Offers"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        AlraRioWebViewActivity first = activity;
        WebView firstWeb = web;
        // The second screen is built from the intent the first one started, so both are live at
        // once and the first is kept in locals.
        bind(started.intent);
        assertEquals(URL + "/offers", shadowWeb().getLastLoadedUrl());
        assertEquals("Offers", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        page.setUserCoinUpdate();
        // The second screen's result code is handed back to the first; the first reloads once and
        // passes the same code on to its own caller.
        shadowOf(first).receiveResult(started.intent, shadowOf(activity).getResultCode(), null);
        assertEquals(1, shadowOf(firstWeb).getReloadInvocations());
        assertEquals(-100, shadowOf(first).getResultCode());
    }

    @Test
    public void signInAndOutFromThePage() throws Exception {
        open(null);
        assertTrue(go("applogin://"));
        // Sign-in runs off the main thread; the page is reloaded once the guest account is
        // registered.
        await(() -> UserManager.getInstance().isUserRegistered() && shadowWeb().getReloadInvocations() == 1);
        String guest = UserManager.getInstance().getUserId();
        assertNotNull(guest);

        // The bridge answers "login" and the user now counts as online.
        assertEquals("login", page.loginSuccessful());
        assertTrue(UserManager.getInstance().isUserOnline());

        assertTrue(go("applogout://"));
        // Sign-out reloads the page a second time and then registers a new guest, whose id differs
        // from the first.
        await(() -> shadowWeb().getReloadInvocations() >= 2);
        await(UserManager.getInstance()::isUserRegistered);
        assertNotEquals(guest, UserManager.getInstance().getUserId());
        assertFalse(UserManager.getInstance().isUserOnline());
    }

    @Test
    public void eventsPageFromTheHomeSignsInAndAllowsScreenCapture() throws Exception {
        // With this flag cleared, the home's earn button opens the events page directly.
        SharedPrefsUtil.saveBoolean(App.getInstance(), "app_prefs", "first_open_earn_center", false);
        AlraRioActivity home = Robolectric.buildActivity(AlraRioActivity.class).setup().get();
        home.findViewById(R.id.alrario_guest).performClick();
        // Waits until the guest account and its details have arrived, so the earn button has a
        // signed-in user to open the page for.
        await(() -> UserManager.getInstance().isUserRegistered()
                && UserManager.getInstance().getCurrentUser().getQuizLevelDesc() != null);
        home.findViewById(R.id.earn_diamonds).performClick();
        bind(shadowOf(home).getNextStartedActivity());
        // The home hides its diamond view until the page reports a sign-in.
        assertEquals(View.GONE, home.findViewById(R.id.alrario_diamond).getVisibility());

        // Called from a background thread as the page's script would; the screen must move its
        // view work onto the main thread itself.
        assertEquals("login", fromBridgeThread(page::loginSuccessful));
        await(() -> home.findViewById(R.id.alrario_diamond).getVisibility() == View.VISIBLE);
        assertTrue(UserManager.getInstance().getCurrentUser().isMotivated());

        // The screen opens with screen capture blocked.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        fromBridgeThread(() -> {
            page.setScreenCapture(URL);
            return null;
        });
        // The flag is cleared on the main thread after the bridge call, so the looper must run
        // before it can be seen.
        idle(200);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void shareFromThePageByHost() {
        open(null);
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        // Installing the messaging app's package lets the share scheme target it directly.
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);

        assertTrue(go("share://whatsapp?title=Hi&url=" + Uri.encode(URL)));
        ShadowActivity.IntentForResult shared = shadowOf(activity).getNextStartedActivityForResult();
        // The share is started for a result so its outcome can be recorded.
        assertSame(shared.intent, shadowOf(activity).getNextStartedActivity());
        assertEquals("com.whatsapp", shared.intent.getPackage());
        assertTrue(shared.intent.getStringExtra(Intent.EXTRA_TEXT).contains(URL));
        assertFalse(page.isShareToWhatsAppSuccess());
        // Only a RESULT_OK answer marks the share as done.
        shadowOf(activity).receiveResult(shared.intent, Activity.RESULT_OK, null);
        assertTrue(page.isShareToWhatsAppSuccess());

        assertTrue(go("share://other?title=Hi&url=" + Uri.encode(URL)));
        // For any other host the share is a plain ACTION_SEND without a package, so the system
        // picks the target.
        Intent all = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, all.getAction());
        assertNull(all.getPackage());
        assertTrue(go("qrshare://?url=" + Uri.encode(URL)));
        assertTrue(go("preload://" + Uri.encode("http://media.videoapp-cdn.example/media/image.png")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offersLaunchAndAreReported() throws Exception {
        open(null);
        // An intent URI in the form a browser accepts: a VIEW action aimed at the game's package.
        String intent = "intent:#Intent;action=android.intent.action.VIEW;package=" + GAME + ";end";
        assertTrue(go("lunchintent://" + intent));
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals(GAME, launched.getPackage());
        // The launch carries FLAG_ACTIVITY_NEW_TASK, so the game opens in its own task.
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // launched for a refresh on return
        assertTrue(go("lunchbackrefresh://" + intent));
        assertEquals(GAME, shadowOf(activity).getNextStartedActivity().getPackage());
        controller.pause().resume();
        idle(300);
        assertEquals(1, shadowWeb().getReloadInvocations());

        // a launched offer is reported, then the page's coins are refreshed
        assertTrue(go("launchoffer://?pkgName=" + GAME + "&activeId=7&intent=" + Uri.encode(intent)));
        assertEquals(GAME, shadowOf(activity).getNextStartedActivity().getPackage());
        idle(100);
        // The launch is reported to the stub server's offer endpoint on a background request, so
        // the test waits for the request to arrive.
        await(() -> server.requests().stream().anyMatch(r -> r.endsWith("/offer/active")));
        idle(600);
        // After the report the page's coin counter is refreshed through its script function.
        assertEquals("javascript:refreshUserCoins()", shadowWeb().getLastLoadedUrl());

        // a page's intent starts only as a browser's would: a VIEW intent, no component of its own
        String main = "intent:#Intent;action=android.intent.action.MAIN;component=" + GAME + "/.Main;end";
        assertTrue(go("lunchintent://" + main));
        // A MAIN intent naming a component is refused and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(go("lunchintent://" + intent.replace(";end", ";component=" + GAME + "/.Main;end")));
        // A VIEW intent naming a component still starts, but with the component removed, so the
        // system resolves it as a browser would.
        assertNull(shadowOf(activity).getNextStartedActivity().getComponent());
        // The bridge refuses the same MAIN intent.
        assertFalse(fromBridgeThread(() -> page.launchOffer(GAME, main)));
        // but a screen of the app's own, such as the events page's check-in link, starts with its extras
        assertTrue(go("lunchintent://intent:#Intent;component=com.alrario/.activity.center.CheckInActivity;S.ad_ids=8603,8606;i.count=5;end"));
        Intent checkIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckInActivity.class.getName(), checkIn.getComponent().getClassName());
        assertEquals("8603,8606", checkIn.getStringExtra("ad_ids"));
        assertEquals(5, checkIn.getIntExtra("count", 0));

        // without an intent, the package's launcher; an app that isn't there can't launch
        assertFalse(page.launchOffer(GAME, null));
        installGame();
        assertTrue(page.launchOffer(GAME, null));
        assertEquals(GAME + ".Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // checkInstall answers with one JSON object per package, in the order asked: version code
        // and status for the installed game, status false for the missing package.
        JSONArray installed = new JSONArray(page.checkInstall(new String[]{GAME, "com.example.none"}));
        assertEquals(3, installed.getJSONObject(0).getInt("versionCode"));
        assertTrue(installed.getJSONObject(0).getBoolean("status"));
        assertFalse(installed.getJSONObject(1).getBoolean("status"));
    }

    @Test
    public void offerApkIsDownloadedInstalledAndRemoved() throws Exception {
        open(null);
        String apk = "http://offers.videoapp.example/apk/alrario-108.apk";
        // Nothing has been downloaded for this URL and file name yet.
        assertFalse(page.isDownload(apk, "game.apk"));
        // The first install request starts a download and returns false, since no file is there
        // yet.
        assertFalse(fromBridgeThread(() -> page.installOffer(apk, "game.apk", false)));
        idle(0);
        assertEquals(activity.getString(R.string.downloading), ShadowToast.getTextOfLatestToast());
        await(() -> page.isDownload(apk, "game.apk"));
        // The downloaded file has the same size as the stub APK the server sends.
        assertEquals(InstallTestSupport.STUB_APK.length(), new File(App.getInstance().getDownloadManager().getDownloadFile("game.apk")).length());

        assertTrue(page.preDownload(apk, "game.apk", false));
        // With the file present, installing starts the system package installer from the
        // application context.
        assertTrue(page.installOffer(apk, "game.apk", false));
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        page.removeDownload(apk, "game.apk");
        assertFalse(page.isDownload(apk, "game.apk"));
        // After removal, preDownload returns false and starts a new download, which the last await
        // waits for.
        assertFalse(page.preDownload(apk, "game.apk", false));
        await(() -> page.isDownload(apk, "game.apk"));
    }

    /**
     * Registers the game with version code 3 and a MAIN/LAUNCHER entry, so launching without an
     * intent resolves to its ".Main" activity.
     */
    private void installGame() {
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        game.versionCode = 3;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = GAME;
        shadowOf(activity.getPackageManager()).installPackage(game);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = GAME;
        main.activityInfo.name = GAME + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(GAME), main);
    }
}
