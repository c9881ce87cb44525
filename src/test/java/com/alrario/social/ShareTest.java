/*
 * Drives UserManager.shareTo and the home screen's invite button under Robolectric. It reads back
 * the intents the shadow application records as started, the latest toast and the clipboard. The
 * stub server, used as proxy, serves the shared video and logs each GET, which shows whether a
 * repeat share reuses the file already in the share folder. Each test starts with fresh managers
 * and a bare Activity. The messaging package is installed only where a test needs it, and
 * ACTION_SEND resolve infos added to the shadow package manager decide what the chooser offers.
 */
package com.alrario.social;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.alrario.R;
import com.alrario.activity.main.AlraRioActivity;
import com.alrario.social.entities.ShareContent;
import com.alrario.util.FileUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static com.alrario.phone.InstallTestSupport.await;
import static com.alrario.phone.InstallTestSupport.count;
import static com.alrario.phone.InstallTestSupport.freshManagers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 23 (UserManager.shareTo) and job 5's invite friends from the home.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * text() shares this link, and SHARE_LINK is expected to put it on the clipboard.
     */
    private static final String LINK = "https://www.videoapp.example/v/1";
    private static final String VIDEO = "http://media.videoapp-cdn.example/media/video.mp4";
    private static StubServer server;
    private Application app;
    private Activity activity;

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
        // Also clears FileProvider's root cache, so the content URIs built for the share folder
        // point at this test's application directories.
        freshManagers(app);
        activity = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void missingWhatsAppGivesItsToast() {
        // No package is installed here, so shareTo must show the toast and start no activity.
        UserManager.getInstance().shareTo(activity, UserManager.WHATS_APP_SHARE, text());
        assertEquals(app.getString(R.string.whatsapp_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void whatsAppGetsTheTextOrTheDownloadedFileThenTheCachedOne() throws Exception {
        installWhatsApp();
        UserManager.getInstance().shareTo(activity, UserManager.WHATS_APP_SHARE, text());
        // getNextStartedActivity removes the intent it returns, so each later call sees only what
        // later shares started.
        Intent text = shadowOf(app).getNextStartedActivity();
        assertEquals("com.whatsapp", text.getPackage());
        assertEquals("text/plain", text.getType());
        // The text and the link are joined with a newline.
        assertEquals("Watch\n" + LINK, text.getStringExtra(Intent.EXTRA_TEXT));

        UserManager.getInstance().shareTo(activity, UserManager.WHATS_APP_SHARE, page());
        Intent[] shared = new Intent[1];
        // The page share downloads the video before it starts the intent, so the test polls while
        // idling the main looper; the array lets the lambda keep the intent it removed.
        await(() -> (shared[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("video/*", shared[0].getType());
        // A content scheme means the file is handed out through FileProvider rather than as a file
        // path.
        assertEquals("content", ((Uri) shared[0].getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        File file = new File(FileUtil.getShareDirPath(app), "video.mp4");
        assertEquals(new File(StubServer.dataDir(), "media/video.mp4").length(), file.length());

        // Taken after the first download so the next share can be shown to make no further GET.
        int fetched = count(server, "GET media.videoapp-cdn.example/media/video.mp4");
        UserManager.getInstance().shareTo(activity, UserManager.WHATS_APP_SHARE, page());
        // Checked without waiting, so the cached file must start the intent at once, and the
        // unchanged count below confirms there was no second fetch.
        assertEquals("video/*", shadowOf(app).getNextStartedActivity().getType());
        assertEquals(fetched, count(server, "GET media.videoapp-cdn.example/media/video.mp4"));
    }

    @Test
    public void inviteFromTheHomeAsksForContactsOnceThenSharesTheInvite() throws Exception {
        installWhatsApp();
        AlraRioActivity home = Robolectric.buildActivity(AlraRioActivity.class).setup().get();
        home.findViewById(R.id.invite_friends).performClick();
        // The first click asks for a permission with request code 108 instead of sharing.
        assertEquals(108, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());

        String link = "https://www.videoapp.example/gp/VideoApp/HomeInvite";
        // The second click shares directly: the logged-out hint, then the invite link, as plain
        // text.
        home.findViewById(R.id.invite_friends).performClick();
        Intent offline = shadowOf(app).getNextStartedActivity();
        assertEquals(home.getString(R.string.invite_friends_hint_offline) + "\n" + link, offline.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", offline.getType());

        // an online user's invite carries the invite image, copied from the raw resource
        UserManager.getInstance().markUserLoggedIn(home);
        home.findViewById(R.id.invite_friends).performClick();
        Intent online = shadowOf(app).getNextStartedActivity();
        assertEquals(home.getString(R.string.invite_friends_hint_online) + "\n" + link, online.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", online.getType());
        try (InputStream raw = app.getResources().openRawResource(R.raw.share_invite)) {
            // A length equal to the raw resource shows the image was copied whole into the share
            // folder under the name HomeInvite, the last path segment of the link.
            assertEquals(raw.readAllBytes().length, new File(FileUtil.getShareDirPath(app), "HomeInvite").length());
        }
    }

    @Test
    public void shareToAllOrOthersAndCopyLink() {
        for (String pkg : new String[]{"com.facebook.katana", "com.whatsapp", "com.example.mail"}) {
            // Only the first two packages resolve at this point, so SHARE_TO_OTHERS has no target
            // left and falls back to starting a plain ACTION_SEND.
            if (pkg.equals("com.example.mail")) {
                // only left-out apps take it: the plain share goes
                UserManager.getInstance().shareTo(activity, UserManager.SHARE_TO_OTHERS, text());
                assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());
            }
            ResolveInfo target = new ResolveInfo();
            target.activityInfo = new ActivityInfo();
            target.activityInfo.packageName = pkg;
            target.activityInfo.name = pkg + ".Share";
            target.nonLocalizedLabel = pkg;
            // Each target must match an ACTION_SEND intent of type text/plain to be offered for a
            // text share.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
        }
        UserManager.getInstance().shareTo(activity, UserManager.SHARE_TO_ALL, text());
        // targets lists the chooser's main intent first and then the initial intents, so the
        // expected order is the order the packages were registered.
        assertEquals(List.of("com.facebook.katana", "com.whatsapp", "com.example.mail"), targets(shadowOf(app).getNextStartedActivity()));
        UserManager.getInstance().shareTo(activity, UserManager.SHARE_TO_OTHERS, text());
        // SHARE_TO_OTHERS leaves out the first two packages and keeps only the third.
        assertEquals(List.of("com.example.mail"), targets(shadowOf(app).getNextStartedActivity()));

        // SHARE_LINK starts no intent; it copies LINK and shows the success toast.
        UserManager.getInstance().shareTo(activity, UserManager.SHARE_LINK, text());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copy_link_success), ShadowToast.getTextOfLatestToast());
    }

    private static ShareContent text() {
        ShareContent content = new ShareContent();
        content.setText("Watch");
        content.setLink(LINK);
        return content;
    }

    /** What the web page's share:// link gives for a video. */
    private static ShareContent page() {
        ShareContent content = new ShareContent();
        content.setUrl(VIDEO);
        content.setImageUrl(VIDEO);
        content.setType(1);
        return content;
    }

    private void installWhatsApp() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        // Registering the package with the shadow package manager is what makes shareTo treat the
        // app as installed instead of showing the toast.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
    }

    /**
     * Fails unless the intent is a chooser, then collects the package of EXTRA_INTENT followed by
     * each EXTRA_INITIAL_INTENTS entry in order.
     */
    private static List<String> targets(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        List<String> packages = new ArrayList<>();
        packages.add(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            packages.add(((Intent) p).getPackage());
        }
        return packages;
    }
}
