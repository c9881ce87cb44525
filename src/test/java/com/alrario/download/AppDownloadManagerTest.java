/*
 * Checks AppDownloadManager with the stub server as proxy. With the active network set to mobile,
 * a Wi-Fi-only preDownload makes no request and leaves no file, while startDownload fetches the
 * whole stub APK on any network. The saved file's length must match the stub server's copy, and
 * remove by URL must then delete it. freshManagers resets the process-wide managers first, so
 * getInstance returns a manager for this test's application.
 */
package com.alrario.download;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import stubserver.StubServer;

import static com.alrario.phone.InstallTestSupport.STUB_APK;
import static com.alrario.phone.InstallTestSupport.await;
import static com.alrario.phone.InstallTestSupport.count;
import static com.alrario.phone.InstallTestSupport.freshManagers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offer downloads behind the page's installOffer, preDownload and removeDownload: the Wi-Fi
 * rule of a pre-download, a whole file under its save name, removal by URL.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadManagerTest {
    /**
     * Requests to this host go through the proxy, so the stub server logs them as "GET
     * download.videoapp.example/apk/alrario-108.apk".
     */
    private static final String URL = "http://download.videoapp.example/apk/alrario-108.apk";
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start(0).useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void preDownloadWaitsForWifiAndRemoveDeletesByUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Must run before getInstance, or the manager left over from an earlier test's application
        // would be returned.
        freshManagers(app);
        AppDownloadManager downloads = AppDownloadManager.getInstance(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network, not Wi-Fi, is the condition under which the pre-download
        // must hold back.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        downloads.preDownload(URL, "offer.apk", true);
        // The test asserts that something does not happen, so it uses a fixed pause instead of
        // await, giving a background fetch time to show up in the log.
        Thread.sleep(300);
        assertEquals(0, count(server, "GET download.videoapp.example/apk/alrario-108.apk"));
        assertFalse(downloads.isDownloaded(URL, "offer.apk"));

        // asked for by the user, it downloads on any network
        downloads.startDownload(URL, "offer.apk", true);
        await(() -> downloads.isDownloaded(URL, "offer.apk"));
        // Equal lengths show that the whole file was written under the save name offer.apk.
        assertEquals(STUB_APK.length(), new File(downloads.getDownloadFile("offer.apk")).length());

        // Removal is keyed by URL, yet it deletes the file stored under the save name.
        downloads.remove(URL);
        assertFalse(new File(downloads.getDownloadFile("offer.apk")).exists());
    }
}
