package com.alrario.activity.joke;

import android.content.Context;

import com.alrario.App;
import com.alrario.util.VideoCacheUtil;

public class VideoProxyCache {
    /**
     * Created lazily. It stays null when creation fails, so creation is retried on the next call.
     */
    private static b.b.a.f proxyCache;

    public static String getProxyUrl(Context context, String videoUrl) {
        // Falls back to the plain URL when no cache could be built.
        if (getProxyCache(context) != null) {
            return getProxyCache(context).a(videoUrl);
        }
        return videoUrl;
    }

    private static b.b.a.f createProxyCache(Context context) {
        try {
            b.b.a.f.b_2 builder = new b.b.a.f.b_2(context);
            builder.a(VideoCacheUtil.getVideoCacheDir(context));
            builder.a(50);
            builder.a(512L * 1024 * 1024);
            return builder.a();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static b.b.a.f getProxyCache(Context context) {
        // The application context is used so the cache does not keep an activity. The cast fails
        // if the application is not App.
        App app = (App) context.getApplicationContext();
        if (proxyCache == null) {
            proxyCache = createProxyCache(app);
        }
        return proxyCache;
    }
}
