package com.alrario.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.alrario.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

/**
 * File, network and intent helpers shared by the screens.
 */
public class FileUtil {

    /**
     * Time of the last app-open report in seconds, 0 for none. BaseActivity restores it from the
     * "app_open" preference and traceEnterApp keeps it.
     */
    public static long lastAppOpenTime = 0;

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The system's HTTP user agent, or one built from the device when the system gives none.
     */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        if (TextUtils.isEmpty(agent)) {
            agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        }
        return agent;
    }

    /**
     * Opens the package installer on the APK at filePath; false when the file is missing or no
     * installer takes it.
     */
    public static boolean installApk(Context context, String filePath) {
        if (context == null || TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            return false;
        }
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * The folder downloaded APKs are kept in, or null without one.
     */
    public static String getApkCachePath(Context context) {
        File dir = StoragePaths.getDir(StoragePaths.APK_DIR);
        return dir == null ? null : dir.getAbsolutePath();
    }

    /**
     * The folder files prepared for sharing are kept in, or null without one.
     */
    public static String getShareDirPath(Context context) {
        File dir = StoragePaths.getDir(StoragePaths.SHARE_DIR);
        if (dir == null) {
            return null;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The file in dir named by the URL's last path segment, e.g. "http://h/a/app.apk?v=2" gives
     * dir + "/app.apk".
     */
    public static String buildFilePath(String dir, String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(url.hashCode());
        }
        return dir + File.separator + name;
    }

    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * A page's intent from its URI form ("intent:#Intent;..." or a plain URI), with no selector of
     * the page's choosing. An intent for a screen of this app's own package keeps its component,
     * action and extras as the page gives them; any other is kept to what a browser may open: a
     * VIEW intent in the browsable category, with no component. Null when it can't be parsed or is
     * neither.
     */
    public static Intent parseIntentUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        try {
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            intent.setSelector(null);
            ComponentName component = intent.getComponent();
            if (component != null && App.getInstance().getPackageName().equals(component.getPackageName())) {
                return intent;
            }
            if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
                return null;
            }
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            return intent;
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * Starts the intent from the fragment; false when the fragment is detached or nothing handles
     * the intent.
     */
    public static boolean startActivitySafely(Fragment fragment, Intent intent) {
        if (fragment == null || fragment.getActivity() == null || intent == null) {
            return false;
        }
        try {
            fragment.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    /**
     * The drawable named by the page (e.g. "bonus"), or 0 when there is none of that name.
     */
    public static int getPlaceholderIcon(String name) {
        if (TextUtils.isEmpty(name) || App.getInstance() == null) {
            return 0;
        }
        return App.getInstance().getResources().getIdentifier(name, "drawable", App.getInstance().getPackageName());
    }

    public static boolean copyRawResourceToFile(Context context, int resId, String targetFile) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            return copyStream(in, targetFile);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean copyFile(String fromPath, String toPath) {
        try (InputStream in = new FileInputStream(fromPath)) {
            return copyStream(in, toPath);
        } catch (IOException e) {
            return false;
        }
    }

    static boolean copyStream(InputStream in, String toPath) throws IOException {
        File target = new File(toPath);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
        return true;
    }

    /**
     * By the extension of the URL's path, e.g. "http://h/v/1.mp4" is a video.
     */
    public static boolean isVideoFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        path = path.toLowerCase();
        return path.endsWith(".mp4") || path.endsWith(".3gp") || path.endsWith(".webm")
                || path.endsWith(".mkv") || path.endsWith(".mov");
    }
}
