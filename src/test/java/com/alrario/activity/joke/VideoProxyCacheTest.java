/*
 * Checks VideoProxyCache.getProxyUrl against a JDK HttpServer that acts as the HTTP proxy for a
 * made-up media host, through the http.proxyHost and http.proxyPort system properties. The class's
 * static proxyCache is cleared by reflection first. With a plain file blocking the cache folder
 * the original URL must come back; after that, a loopback proxy URL must serve the exact bytes
 * and, once the cache folder holds the whole file, a file: URL must be returned with only one
 * fetch from the origin.
 */
package com.alrario.activity.joke;

import android.content.Context;
import android.net.Uri;

import com.alrario.util.VideoCacheUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoProxyCacheTest {
    private HttpServer origin;

    @After
    public void tearDown() {
        // System properties are shared by the whole JVM, so they are cleared and the origin
        // stopped after each test even when it fails.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (origin != null) {
            origin.stop(0);
        }
    }

    /**
     * Reads the whole response in 8 KiB chunks until end of stream; try-with-resources closes the
     * stream on every path.
     */
    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void proxyUrlPlaysMediaAndKeepsItInTheCacheFolder() throws Exception {
        // 300 KiB of bytes from a seed of 7, so the content is the same on every run and spans
        // many read buffers.
        byte[] media = new byte[300 * 1024];
        new Random(7).nextBytes(media);
        AtomicInteger fetches = new AtomicInteger();
        origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Each request is counted, and the full body is sent with its exact length.
        origin.createContext("/clip.mp4", exchange -> {
            fetches.incrementAndGet();
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, media.length);
            exchange.getResponseBody().write(media);
            exchange.close();
        });
        origin.start();
        System.setProperty("http.proxyHost", "localhost");
        // Plain HTTP requests for the made-up host now go to the origin as proxy, where the
        // /clip.mp4 context answers them.
        System.setProperty("http.proxyPort", String.valueOf(origin.getAddress().getPort()));
        Field cache = VideoProxyCache.class.getDeclaredField("proxyCache");
        cache.setAccessible(true);
        // Clears the static cache so none built earlier carries over; the blocked-folder case
        // needs getProxyUrl to try building a new one.
        cache.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        String url = "http://media.example/clip.mp4";

        // a file where the cache folder should be: no cache can be built, the plain URL is played
        File dir = VideoCacheUtil.getVideoCacheDir(context);
        dir.getParentFile().mkdirs();
        // An empty file is created at the folder's path after making its parents, so no folder can
        // be created there.
        new FileOutputStream(dir).close();
        assertEquals(url, VideoProxyCache.getProxyUrl(context, url));
        // Deleting the file lets the next call create the folder; the assert makes sure the delete
        // happened.
        assertTrue(dir.delete());

        String proxyUrl = VideoProxyCache.getProxyUrl(context, url);
        // The proxy URL's host must resolve to a loopback address; the URL is the failure message.
        assertTrue(proxyUrl, InetAddress.getByName(Uri.parse(proxyUrl).getHost()).isLoopbackAddress());
        assertArrayEquals(media, read(proxyUrl));

        // once kept whole, the media plays from the cache folder without another fetch
        String keptUrl = proxyUrl;
        // Polls up to 50 times at 100 ms, about 5 s, for a file: URL, since the file is kept in
        // the background; if it never appears, the folder check below fails.
        for (int i = 0; i < 50 && !keptUrl.startsWith("file:"); i++) {
            Thread.sleep(100);
            keptUrl = VideoProxyCache.getProxyUrl(context, url);
        }
        File kept = new File(Uri.parse(keptUrl).getPath());
        assertEquals(dir, kept.getParentFile());
        assertArrayEquals(media, Files.readAllBytes(kept.toPath()));
        // One fetch in total shows the proxy read and the kept file both came from a single
        // request to the origin.
        assertEquals(1, fetches.get());
    }
}
