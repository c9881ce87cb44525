/*
 * Drives AppUpdater against a class-wide StubServer that also acts as the app's HTTP proxy, so the
 * version lookup and the APK download hit canned responses that can be counted per request line.
 * setUp publishes the version from install.json, resets the managers, waits for AppInstallManager
 * to hold version info and derives apkPath in the APK cache from its download URL. Each test then
 * seeds that file or the registerArchive outcome, calls checkAppUpdate, and reads the shown
 * UpdateDialog and the Intent its button starts through Robolectric shadows. Counts are compared
 * as deltas because the server lives for the whole class.
 */
package com.alrario.activity.main;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.alrario.App;
import com.alrario.R;
import com.alrario.dialog.UpdateDialog;
import com.alrario.phone.AppInstallManager;
import com.alrario.util.FileUtil;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stubserver.StubServer;

import static com.alrario.phone.InstallTestSupport.STUB_APK;
import static com.alrario.phone.InstallTestSupport.await;
import static com.alrario.phone.InstallTestSupport.count;
import static com.alrario.phone.InstallTestSupport.freshManagers;
import static com.alrario.phone.InstallTestSupport.http;
import static com.alrario.phone.InstallTestSupport.registerArchive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: version info, the APK download into the cache, the signature check, UpdateDialog and what
 * its button opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
    /**
     * Request line that count() matches for the APK download; tests compare its count before and
     * after a check, never an absolute value.
     */
    private static final String APK_GET = "GET download.videoapp.example/apk/alrario-108.apk";
    /**
     * Shared by every test in the class, so request counts accumulate across tests.
     */
    private static StubServer server;
    private Application app;
    private Activity activity;
    private String apkPath;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port; useAsProxy routes the app's HTTP through this
        // server, which is why the app's host names answer here.
        server = new StubServer().start(0).useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // the version of stubs/data/install.json is the published one
        http("http://api.videoapp.example/app/version",
                JsonParser.parseString(StubServer.readData("install.json")).getAsJsonObject().get("version").toString());
        app = RuntimeEnvironment.getApplication();
        freshManagers(app);
        activity = Robolectric.setupActivity(Activity.class);
        // apkPath needs the download URL, and getAppVersionInfo() is null until the version fetch
        // has finished.
        await(() -> AppInstallManager.getInstance(app).getAppVersionInfo() != null);
        apkPath = FileUtil.buildFilePath(FileUtil.getApkCachePath(app),
                AppInstallManager.getInstance(app).getAppVersionInfo().getDownloadUrl());
    }

    @Test
    public void downloadsOnceThenOffersAndInstallsTheApk() throws Exception {
        // The flag decides whether the archive counts as carrying the installed signature, as the
        // false then true steps of the next test show.
        registerArchive(app, apkPath, true);
        int downloads = count(server, APK_GET);
        AppUpdater updater = new AppUpdater(activity);
        // Two checks in a row must still download only once: the count below expects exactly one
        // more GET.
        updater.checkAppUpdate();
        updater.checkAppUpdate();
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertEquals(downloads + 1, count(server, APK_GET));
        // The cached file must match STUB_APK's full length, showing the download completed.
        assertEquals(STUB_APK.length(), new File(apkPath).length());

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView button = dialog.findViewById(R.id.id_ok_pop_title);
        assertEquals(app.getString(R.string.btn_install), button.getText().toString());
        // With a downloaded file the button reads btn_install, starts a package-archive Intent and
        // dismisses the dialog.
        button.performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void reusesACompleteFileOnlyWithTheInstalledSignatureAndWipesAPartialOne() throws Exception {
        // A complete file sits in the cache before any check runs.
        Files.copy(STUB_APK.toPath(), new File(apkPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
        int downloads = count(server, APK_GET);
        // Mismatching signature: the file is still recorded as App's APK path, but no dialog may
        // appear.
        registerArchive(app, apkPath, false);
        new AppUpdater(activity).checkAppUpdate();
        await(() -> apkPath.equals(App.getInstance().getApkPath()));
        // settle gives background work time to post a dialog, so assertNull cannot pass merely
        // because it ran too early.
        settle();
        assertNull(ShadowDialog.getLatestDialog());

        registerArchive(app, apkPath, true);
        new AppUpdater(activity).checkAppUpdate();
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        // With a matching signature the existing file is reused, so the download count is
        // unchanged.
        assertEquals(downloads, count(server, APK_GET));

        // Ten zero bytes make the file shorter than STUB_APK, a partial file; the check must
        // download again and the stray old.apk must be gone afterwards.
        Files.write(new File(apkPath).toPath(), new byte[10]);
        File stale = new File(FileUtil.getApkCachePath(app), "old.apk");
        assertTrue(stale.createNewFile());
        new AppUpdater(activity).checkAppUpdate();
        await(() -> count(server, APK_GET) == downloads + 1 && new File(apkPath).length() == STUB_APK.length());
        assertFalse(stale.exists());
    }

    @Test
    public void storeUpgradeShowsAtOnceAndOpensTheStore() throws Exception {
        http("http://api.videoapp.example/app/version", "{\"latestVersionCode\":109,\"minAvailableVersion\":100,"
                + "\"versionDescription\":\"New in the store\",\"gpUpgrade\":true,\"showUpdateWindow\":true}");
        // Refetches version info so the replaced response with gpUpgrade true takes effect; the
        // await waits for that flag.
        AppInstallManager.getInstance(app).forceCheckAppEnv(app);
        await(() -> AppInstallManager.getInstance(app).getAppVersionInfo().isGpUpgrade());
        // No await here: the store case must show its dialog at once, without any download.
        new AppUpdater(activity).checkAppUpdate();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        TextView button = dialog.findViewById(R.id.id_ok_pop_title);
        assertEquals(app.getString(R.string.upgrade), button.getText().toString());
        button.performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.alrario", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void withoutStoreOrInstallerTheirWebPagesOpen() throws Exception {
        // With checkActivities(true), starting an Intent nothing resolves throws, so the store and
        // installer intents fail and only the two web pages registered below can open.
        shadowOf(app).checkActivities(true);
        String storePage = "https://play.google.com/store/apps/details?id=com.alrario&hl=en";
        String invitePage = "https://www.rewards.example/gp/app/HomeInvite";
        for (String page : new String[]{storePage, invitePage}) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "com.example.browser";
            browser.activityInfo.name = "Browser";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        }
        // A null APK path means the store route; its failure falls back to the store's web page.
        click(new UpdateDialog(activity, "", null));
        assertEquals(storePage, shadowOf(app).getNextStartedActivity().getDataString());
        Files.copy(STUB_APK.toPath(), new File(apkPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // With a path the installer route is taken, and its failure opens the invite page.
        click(new UpdateDialog(activity, "", apkPath));
        assertEquals(invitePage, shadowOf(app).getNextStartedActivity().getDataString());
    }

    private static void click(Dialog dialog) {
        // show() inflates the layout, so findViewById can find the button.
        dialog.show();
        dialog.findViewById(R.id.id_ok_pop_title).performClick();
    }

    /**
     * About 200 ms in all: every 20 ms the main looper runs whatever background threads have
     * posted.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
