package com.alrario.util;

import android.content.Context;

import java.io.File;

public class VideoCacheUtil {

    /**
     * The folder the video proxy cache keeps its files in, inside the app's cache directory.
     */
    public static File getVideoCacheDir(Context context) {
        return new File(context.getCacheDir(), "video-cache");
    }
}
