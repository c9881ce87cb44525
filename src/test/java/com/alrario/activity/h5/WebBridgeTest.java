/*
 * Tests the calls a web page makes into the bridge object page, which the WebPageHarness base
 * class provides along with the activity, the stub server, go, idle, open and fromBridgeThread.
 * Before each test, freshAds rebuilds the ad singletons, waits until ad 8614 is cached, signs a
 * user in, and only then opens the page, so every bridge call sees ads and an account. Results are
 * observed through the dialogs shown, the fragment tagged "ads", log lines under the tag "FA", and
 * the records the stub keeps in AppApi.current(). After each test the Rx hooks are reset, because
 * one test replaces the computation scheduler.
 */
package com.alrario.activity.h5;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrario.App;
import com.alrario.R;
import com.alrario.ads.AdManager;
import com.alrario.dialog.UpdateDialog;
import com.alrario.phone.InstallTestSupport;
import com.alrario.data.network.bean.LuckyTask;
import com.alrario.social.UserManager;
import com.alrario.util.ScreenUtil;
import com.alrario.util.SharedPrefsUtil;
import com.alsatec.fineadsdk.AdInfoCache;
import com.alsatec.fineadsdk.AdTestSupport;
import com.alsatec.fineadsdk.ui.AdBottomSheetDialog;
import com.alsatec.fineadsdk.ui.ImageAdDialogFragment;
import com.google.gson.Gson;
import com.mintegral.msdk.out.MTGBannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import stubserver.AppApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page's script bridge: ads from the page (job 18 and the tips schemes), the lucky task (job
 * 19), the review screenshot (job 20) and the other calls (job 21).
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest extends WebPageHarness {
    Application app;

    @Before
    public void freshAds() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The singletons are reset before the config is loaded again, so no ad state carries over
        // from an earlier test.
        AdTestSupport.resetSingletons();
        AdManager.initDataConfig(app);
        // Ad 8614 must be cached because both lucky-task tests request it.
        await(() -> AdInfoCache.getInstance(app).getAdInfo("8614") != null);
        UserManager.getInstance().login(app, 2);
        await(UserManager.getInstance()::isUserRegistered);
        // The page opens only after ads and sign-in are ready.
        open(null);
    }

    @After
    public void resetRx() {
        // Without this reset, the TestScheduler from the tips test would stay in place as the
        // computation scheduler for later tests.
        RxJavaHooks.reset();
    }

    static String text(Dialog dialog, int id) {
        // Assumes the view with this id exists in the dialog and is a TextView; otherwise the cast
        // or the call fails.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The ad dialog the page shows (ImageAdDialogFragment "ads"), or null. */
    Dialog adDialog() {
        // Returns null when no fragment is tagged "ads" and, through getDialog, when the fragment
        // has no dialog yet.
        ImageAdDialogFragment ads = (ImageAdDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ads");
        return ads == null ? null : ads.getDialog();
    }

    /** The lucky task's loading dialog, the one showing its picture. */
    static Dialog loading() {
        // The reduce keeps the last match, which is the most recently shown dialog that has the
        // picture; get throws when there is none.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.single_ad) != null).reduce((a, b) -> b).get();
    }

    boolean logged(String event) {
        // A substring match over every message logged under "FA", so an event name counts wherever
        // it appears in a message.
        return ShadowLog.getLogsForTag("FA").stream().anyMatch(l -> l.msg.contains(event));
    }

    @Test
    public void tipsSheetClosesAfter15sCentreDialogBannerAndSplash() throws Exception {
        // Any request for the computation scheduler gets this manual clock, so the 15 s timeout
        // runs without real waiting.
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        assertTrue(go("tips://?id=8601&title=Bonus&summary=Watch"));
        AdBottomSheetDialog sheet = (AdBottomSheetDialog) ShadowDialog.getLatestDialog();
        // The clock is only moved after the report request has gone out.
        await(() -> server.requests().stream().anyMatch(r -> r.endsWith("/ad/report")));
        // At 14 s the sheet must still show; each poll below adds one more second until it closes,
        // so the close comes at 15 s or later.
        clock.advanceTimeBy(14, TimeUnit.SECONDS);
        assertTrue(sheet.isShowing());
        await(() -> {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            return !sheet.isShowing();
        });

        assertTrue(go("tips://?id=8602&type=center&title=Bonus"));
        idle(0);
        assertNotNull(adDialog());

        ViewGroup banner = (ViewGroup) activity.findViewById(R.id.banner_container);
        // Id 0000 gives no banner; after the second call, the container must hold exactly one
        // view.
        assertTrue(go("tipsbanner://?id=0000"));
        assertTrue(go("tipsbanner://?id=8611"));
        await(() -> banner.getChildCount() == 1);
        assertTrue(banner.getChildAt(0) instanceof MTGBannerView);
        // The container height is 50 dp converted to pixels.
        assertEquals(ScreenUtil.dpToPx(50.0F), banner.getLayoutParams().height);
        page.removeBanner();
        idle(0);
        assertEquals(0, banner.getChildCount());

        assertTrue(go("tipssplash://?id=8612"));
        // The frequency count rising to 1 is the sign that the splash was shown.
        await(() -> AdInfoCache.getInstance(app).getAdInfo("8612").curFrequency == 1);
    }

    @Test
    public void rewardVideoAndRewardSplashWithTheRewardReport() throws Exception {
        // Nothing is loaded yet, so the show call is refused.
        assertFalse(page.showRewardVideo("acc", "8613"));
        page.loadRewardVideo("8613", false);
        // Each poll tries to show again until the load from the previous line has finished.
        await(() -> page.showRewardVideo(UserManager.getInstance().getUserId(), "8613"));
        assertTrue(page.isRewardVideoPlay());
        assertTrue(logged("V_REQUEST_N") && logged("V_Play_S"));

        page.loadRewardSplash("8612", true);
        assertFalse(page.isRewardSplashShow());
        await(() -> page.showRewardSplash(UserManager.getInstance().getUserId(), "8612"));
        assertTrue(page.isRewardSplashShow());
        // the interstitial closes: the server is told, signed for this account
        await(() -> AppApi.current().rewardReports.size() == 1);
        assertEquals("fb_interstitial_1", AppApi.current().rewardReports.get(0).get("placementId").getAsString());
    }

    @Test
    public void luckyTaskOfferIsShownAndFinished() throws Exception {
        page.showLuckyTask("8614", 2, 0);
        await(() -> adDialog() != null);
        // The loading dialog is hidden once the offer dialog is up.
        assertFalse(loading().isShowing());
        // The stub records one lucky offer for the signed-in user.
        assertEquals(1, AppApi.current().users.get(UserManager.getInstance().getUserId()).luckyOffers.size());
        Dialog offer = adDialog();
        assertEquals(activity.getString(R.string.lucky_task_summary, 50), text(offer, R.id.dialog_ad_summary));

        // the offer is clicked and closed: the page is told the task is done
        offer.findViewById(R.id.ad_action_fb).performClick();
        // Each click is followed by an idle so the work it posts runs before the next step.
        idle(0);
        offer.findViewById(R.id.dialog_ad_close).performClick();
        idle(0);
        // Completion goes back to the page as a javascript: URL loaded into the web view.
        assertEquals("javascript:onLuckyTaskFinished()", shadowWeb().getLastLoadedUrl());
    }

    @Test
    public void luckyTaskClickTaskCancelTryAgainAndError() throws Exception {
        // the server's click task: the first ad clicked is reported for it
        page.doShowLuckyTask("8614", 2, new Gson().fromJson("{clickTask:true,clickCoins:5}", LuckyTask.class), null);
        idle(0);
        Dialog clickTask = adDialog();
        assertEquals(activity.getString(R.string.lucky_task_summary2, 5), text(clickTask, R.id.dialog_ad_summary));
        // The action view is only polled for until it exists, since the ad may not be bound yet.
        await(() -> clickTask.findViewById(R.id.ad_action_fb) != null);
        clickTask.findViewById(R.id.ad_action_fb).performClick();
        await(() -> AppApi.current().luckyClicks.size() == 1);

        // cancelled while loading: nothing is sent or shown
        clickTask.findViewById(R.id.dialog_ad_close).performClick();
        // Baseline of lucky-task posts, so the check below shows that the cancelled request sent
        // nothing.
        long posted = server.requests().stream().filter(r -> r.endsWith("/lucky/task")).count();
        page.showLuckyTask("8614", 2, 0);
        page.handleMessage(2006, null);
        page.cancelLuckyTask();
        assertFalse(loading().isShowing());
        // 20 rounds of 25 ms of real time with idles between them give late background work about
        // 500 ms to come back and be dropped.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            idle(0);
        }
        assertNull(adDialog());
        assertEquals(posted, server.requests().stream().filter(r -> r.endsWith("/lucky/task")).count());

        // no pick from the server: try again twice, then the error
        page.doShowLuckyTask("8614", 2, null, null);
        Dialog tryAgain = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.lucky_task_try_again), text(tryAgain, R.id.try_again_content));
        tryAgain.findViewById(R.id.close).performClick();
        // Closing try-again goes on to show an ad dialog.
        await(() -> adDialog() != null);
        page.doShowLuckyTask("8614", 2, null, null);
        ShadowDialog.getLatestDialog().dismiss();
        idle(0);
        page.doShowLuckyTask("8614", 2, null, null);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.lucky_task_error), text(error, R.id.content));
        error.findViewById(R.id.close).performClick();
        assertFalse(error.isShowing());

        // an ad id with no ads
        fromBridgeThread(() -> {
            page.showLuckyTask("0000", 2, 0);
            return null;
        });
        idle(0);
        // An id with no ads leads straight to the error dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.lucky_task_error), text(ShadowDialog.getLatestDialog(), R.id.content));
    }

    @Test
    public void reviewScreenshotIsPickedUploadedAndRecorded() throws Exception {
        assertTrue(page.gpReviewUploadScreenShot("task1"));
        // A second call while the first pick is still pending is refused.
        assertFalse(page.gpReviewUploadScreenShot("task1"));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        File shot = new File(app.getCacheDir(), "shot.png");
        // Three bytes are enough for the file to be readable and uploaded.
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.content) != null);
        assertEquals(activity.getString(R.string.gp_review_upload_success), text(ShadowDialog.getLatestDialog(), R.id.content));
        assertTrue(page.isGPReviewUploadSuccessful("task1"));
        assertFalse(page.isGPReviewUploadSuccessful("task2"));
        // The stub records the review under the task id given.
        assertEquals("task1", AppApi.current().reviewRecords.get(0).get("taskId").getAsString());

        // a file that can't be read fails the upload
        assertTrue(page.gpReviewUploadScreenShot("task2"));
        pick = shadowOf(activity).getNextStartedActivityForResult();
        Dialog success = ShadowDialog.getLatestDialog();
        // This file was never written, so the read fails and the record count stays at 1.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "gone.png"))));
        await(() -> ShadowDialog.getLatestDialog() != success && ShadowDialog.getLatestDialog().findViewById(R.id.content) != null);
        assertEquals(activity.getString(R.string.gp_review_upload_failed), text(ShadowDialog.getLatestDialog(), R.id.content));
        assertFalse(page.isGPReviewUploadSuccessful("task2"));
        assertEquals(1, AppApi.current().reviewRecords.size());

        // a cancelled pick, then a picked image that can't be read: each ends the upload
        assertTrue(fromBridgeThread(() -> page.gpReviewUploadScreenShot("task3")));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(fromBridgeThread(() -> page.gpReviewUploadScreenShot("task3")));
        Dialog failed = ShadowDialog.getLatestDialog();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.gallery/images/1")));
        assertTrue(ShadowDialog.getLatestDialog() != failed);
        assertEquals(activity.getString(R.string.gp_review_upload_failed), text(ShadowDialog.getLatestDialog(), R.id.content));
        // Accepted once more, which shows the failure also ended the pending upload.
        assertTrue(fromBridgeThread(() -> page.gpReviewUploadScreenShot("task3")));
    }

    @Test
    public void theOtherBridgeCalls() throws Exception {
        String token = App.getInstance().getSessionToken();
        // getGaid returns the session token, or an empty string when the token is null.
        assertEquals(token == null ? "" : token, page.getGaid());
        page.openUrlByBroswer(URL);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(URL, browser.getDataString());
        page.traceEvent("PAGE_OPEN", "events");
        assertTrue(logged("PAGE_OPEN") && logged("event_data=events"));
        page.setScreenCapture(URL);
        // Idles for 200 ms before the capture flag reads "1".
        idle(200);
        assertEquals("1", page.canScreenCapture());

        // contacts: asked for 800 ms after the page's call, the grant is reported once
        assertFalse(page.hasContactsPermission());
        page.requestContactsPermission();
        // 900 ms is past the 800 ms delay; the permission request uses request code 108.
        idle(900);
        assertEquals(108, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(logged("REQUEST_PERMISSION_CONTACTS"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The grant is delivered by calling the callback directly, since granting through the
        // shadow only changes the permission state.
        activity.onRequestPermissionsResult(108, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(page.hasContactsPermission());
        assertTrue(SharedPrefsUtil.getBoolean(app, "common_config", "contact_post", false));
        assertTrue(logged("GRANT_PERMISSION_CONTACTS"));

        // update: only with a downloaded APK; closing it closes the screen when asked
        App.getInstance().setApkPath(null);
        // Without an APK path, the update call is refused and shows nothing.
        assertFalse(page.updateApp("1.0.8", true));
        App.getInstance().setApkPath(InstallTestSupport.STUB_APK.getAbsolutePath());
        assertTrue(fromBridgeThread(() -> page.updateApp("1.0.8", true)));
        idle(0);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof UpdateDialog);
        update.dismiss();
        idle(0);
        // The true argument makes dismissing the update dialog finish the screen.
        assertTrue(activity.isFinishing());
    }
}
