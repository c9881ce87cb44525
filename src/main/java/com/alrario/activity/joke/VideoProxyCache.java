/*
 * Turns a video URL into a local caching-proxy URL through one lazily built, process-wide proxy
 * server, and returns the plain URL when the server can't be built.
 */
package com.alrario.activity.joke;

import android.content.Context;

import com.alrario.App;
import com.alrario.util.VideoCacheUtil;
import com.danikula.videocache.HttpProxyCacheServer;

public class VideoProxyCache {
    private static HttpProxyCacheServer proxyCache;

    public static String getProxyUrl(Context context, String videoUrl) {
        if (getProxyCache(context) != null) {
            return getProxyCache(context).getProxyUrl(videoUrl);
        }
        return videoUrl;
    }

    private static HttpProxyCacheServer createProxyCache(Context context) {
        try {
            HttpProxyCacheServer.Builder builder = new HttpProxyCacheServer.Builder(context);
            builder.cacheDirectory(VideoCacheUtil.getVideoCacheDir(context));
            // Caps the cache at 50 files and 512 MiB (512 × 1024 × 1024 = 536,870,912 bytes).
            builder.maxCacheFilesCount(50);
            builder.maxCacheSize(512L * 1024 * 1024);
            return builder.build();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds with the application context so the shared server holds no activity; a failed build
     * leaves the field null, so the next call tries again.
     */
    private static HttpProxyCacheServer getProxyCache(Context context) {
        App app = (App) context.getApplicationContext();
        if (proxyCache == null) {
            proxyCache = createProxyCache(app);
        }
        return proxyCache;
    }
}
