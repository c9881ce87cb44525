/*
 * Runs downloads on a pool of two threads, tracking one Future per URL. enqueue records the URL's
 * save name in prefs before submitting, so remove can find the files later, even after a restart.
 * download streams into saveName.tmp and renames it, and isDownloaded trusts only a file under its
 * save name with no task running. release shuts the pool down, and the next enqueue builds a new
 * one.
 */
package com.alrario.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import logging.tools.core.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Downloads offer APKs into the app's download folder, one file per save name. A file is written
 * under a temporary name and renamed when complete, so a file under its save name is whole. Which
 * URL went to which save name is kept, so a download can be removed by its URL.
 */
public class AppDownloadManager {
    /**
     * Created once by init; every later context is ignored.
     */
    private static AppDownloadManager instance;
    private final Context context;
    private final File folder;
    private final SharedPreferences urls;
    /**
     * Keyed by URL; finished futures stay here until the same URL is enqueued again or removed.
     */
    private final Map<String, Future<?>> running = new ConcurrentHashMap<>();
    /**
     * Not final, because enqueue replaces a pool that release has shut down.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);

    private AppDownloadManager(Context context) {
        this.context = context.getApplicationContext();
        File dir = this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when shared storage is unavailable, so files then go to
        // internal storage.
        folder = dir != null ? dir : new File(this.context.getFilesDir(), "downloads");
        // URL to save name, kept across restarts so remove can delete a download started in an
        // earlier run.
        urls = this.context.getSharedPreferences("app_downloads", Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AppDownloadManager(context);
        }
    }

    public static synchronized AppDownloadManager getInstance(Context context) {
        init(context);
        return instance;
    }

    /**
     * Stops the running downloads; a later download starts a new pool.
     */
    public synchronized void release() {
        executor.shutdownNow();
        running.clear();
    }

    public String getDownloadFile(String saveName) {
        return new File(folder, saveName).getAbsolutePath();
    }

    public boolean isDownloaded(String url, String saveName) {
        // While a task for the URL still runs, an older file under the same name is not reported
        // as downloaded.
        return !isRunning(url) && new File(folder, saveName).exists();
    }

    private boolean isRunning(String url) {
        Future<?> task = running.get(url);
        return task != null && !task.isDone();
    }

    /**
     * The user asked for the app, so the download starts on any network.
     */
    public void startDownload(String url, String saveName, boolean wifiRequired) {
        enqueue(url, saveName);
    }

    /**
     * Fetches ahead of the user's request; with wifiRequired only while on Wi-Fi.
     */
    public void preDownload(String url, String saveName, boolean wifiRequired) {
        if (wifiRequired && !isOnWifi()) {
            AppLog.info("preDownload skipped, not on wifi: " + saveName);
            return;
        }
        enqueue(url, saveName);
    }

    /**
     * Cancels the download of url and deletes its file.
     */
    public void remove(String url) {
        // Cancelling with interrupt lets the copy loop stop at its next chunk.
        Future<?> task = running.remove(url);
        if (task != null) {
            task.cancel(true);
        }
        String saveName = urls.getString(url, null);
        if (saveName != null) {
            new File(folder, saveName).delete();
            // The partial file is deleted as well, in case the download was cut off before its
            // cleanup ran.
            new File(folder, saveName + ".tmp").delete();
            urls.edit().remove(url).apply();
        }
    }

    private boolean isOnWifi() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Synchronized so two calls for one URL cannot both pass the isRunning check and submit twice.
     */
    private synchronized void enqueue(final String url, final String saveName) {
        if (isRunning(url)) {
            return;
        }
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(2);
        }
        // The mapping is saved before the task starts, so remove can clean up even a download that
        // has just begun.
        urls.edit().putString(url, saveName).apply();
        running.put(url, executor.submit(() -> download(url, saveName)));
    }

    private void download(String url, String saveName) {
        File target = new File(folder, saveName);
        File temp = new File(folder, saveName + ".tmp");
        folder.mkdirs();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status but 200 ends the task with no file written; the finally block still
            // disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AppLog.info("download " + saveName + ", HTTP " + connection.getResponseCode());
                return;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // read does not react to interrupts, so cancel and release take effect through
                    // this check, and the exception is logged below.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }
                    out.write(buffer, 0, count);
                }
            }
            // The rename happens only after the stream is fully written and closed, so a file
            // under its save name is always whole.
            if (temp.renameTo(target)) {
                AppLog.info("downloaded " + saveName + ", " + target.length());
            }
        } catch (Exception e) {
            AppLog.info("download " + saveName + " failed: " + e);
        } finally {
            // After a successful rename this finds nothing; after a failure it drops the partial
            // file.
            temp.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
