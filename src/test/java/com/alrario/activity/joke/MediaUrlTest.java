/*
 * Checks that a feed item's media and preview paths, given as relative paths in its JSON, come out
 * as absolute URLs once the item is shown in an ImageFragment. They are resolved through the
 * domain config App holds, or get the default host put in front when the list can't resolve a path
 * or the config is cleared. One stub server serves the whole class, and the app's managers are
 * reset before each test.
 */
package com.alrario.activity.joke;

import android.support.v4.app.FragmentActivity;

import com.alrario.App;
import com.alrario.data.network.bean.ContentItem;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static com.alrario.phone.InstallTestSupport.await;
import static com.alrario.phone.InstallTestSupport.freshManagers;
import static org.junit.Assert.assertEquals;

/**
 * Media URLs of feed items (ContentFragment): through the server's domain list, else the default
 * host.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaUrlTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Created once for the class and stopped in stopServer, so all tests in the class share
        // this one server.
        server = new StubServer().start(0).useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Runs before each test with the Robolectric application, so every test starts from the
        // state freshManagers sets up.
        freshManagers(RuntimeEnvironment.getApplication());
    }

    @Test
    public void itemUrlsResolveThroughTheDomainListElseTheDefaultHostOnce() throws Exception {
        // The domain config arrives asynchronously, and items shown before it exists resolve
        // against the default host (as the last case shows), so the first expectations depend on
        // this wait.
        await(() -> App.getInstance().getDomainConfig() != null);
        ImageFragment listed = show("media/image.png", "media/image.png");
        assertEquals("http://media.videoapp-cdn.example/media/image.png", listed.item.getMediaUrl());
        assertEquals("http://media.videoapp-cdn.example/media/image.png", listed.item.getMediaPreviewUrl());
        // the image loader fetched the preview from the media host
        await(() -> listed.previewLoaded);

        // a path the list can't resolve sends the item to the default host, put in front once
        ImageFragment unresolved = show("media/video.mp4", "");
        // The expected value has the default host exactly once before the path, and the empty
        // preview stays empty rather than becoming a bare host.
        assertEquals("http://media.cdn-host.example/media/video.mp4", unresolved.item.getMediaUrl());
        assertEquals("", unresolved.item.getMediaPreviewUrl());

        // With the config cleared, the same path that resolved through the list now falls back to
        // the default host.
        App.getInstance().updateDomainConfig(null);
        ImageFragment unlisted = show("media/image.png", "media/image.png");
        assertEquals("http://media.cdn-host.example/media/image.png", unlisted.item.getMediaPreviewUrl());
    }

    private static ImageFragment show(String mediaUrl, String previewUrl) {
        // Builds the item through Gson as a server response would, with a 64 by 64 size and the
        // two paths inserted as given.
        ContentItem item = new Gson().fromJson("{\"id\":1,\"width\":64,\"height\":64,\"mediaUrl\":\"" + mediaUrl
                + "\",\"mediaPreviewUrl\":\"" + previewUrl + "\"}", ContentItem.class);
        ImageFragment fragment = ImageFragment.newInstance(item, null, true);
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow attaches the fragment synchronously, so its item is set up before the caller
        // reads the URLs; each call builds a new activity.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }
}
