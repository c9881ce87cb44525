package com.alrario.util;

import com.alrario.App;

import java.io.File;

/**
 * The app's folders in its cache directory: files prepared for sharing and downloaded APKs.
 */
public class StoragePaths {
    static final String SHARE_DIR = "share";
    static final String APK_DIR = "apk";

    static File getDir(String name) {
        App app = App.getInstance();
        if (app == null || app.getCacheDir() == null) {
            return null;
        }
        return new File(app.getCacheDir(), name);
    }

    /**
     * Creates the folders if they are missing. App.onCreate calls it once the instance is set.
     */
    public static void prepareDirectories() {
        for (String name : new String[]{SHARE_DIR, APK_DIR}) {
            File dir = getDir(name);
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
        }
    }
}
