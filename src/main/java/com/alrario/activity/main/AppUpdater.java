/*
 * Offers an in-app update in one of two ways, chosen by the version info that AppInstallManager
 * holds. For a store upgrade, checkAppUpdate shows the update dialog at once. Otherwise it starts
 * DownloadTask, which fetches the APK on a background thread, records its path through
 * App.setApkPath, and on completion calls showUpdateDialog on the UI thread. showUpdateDialog
 * checks the stored APK's size and signature again before handing it to UpdateDialog. The two
 * flags keep each AppUpdater to one download and one dialog, and releaseContext clears the context
 * so that a download finishing later shows nothing.
 */
package com.alrario.activity.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import logging.tools.core.AppLog;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.alrario.App;
import com.alrario.dialog.UpdateDialog;
import com.alrario.phone.AppInstallManager;
import com.alrario.phone.entity.AppVersionInfo;
import com.alrario.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class AppUpdater
{
    /**
     * Guards showUpdateDialog so that one AppUpdater shows at most one update dialog.
     */
    boolean updateDialogShown = false;
    /**
     * Set once the download task is queued; after that, checkAppUpdate returns without doing
     * anything.
     */
    boolean downloadStarted = false;
    private Context context;

    public AppUpdater(Context context) {
        this.context = context;
    }

    /**
     * Accepts the APK only when the package manager can parse it, it carries signatures, its
     * package name equals this app's, and its signature array matches the installed app's element
     * by element in the same order. Any failure, including NameNotFoundException, returns false,
     * and showUpdateDialog then skips the dialog.
     */
    private static boolean matchesInstalledSignature(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void showUpdateDialog(){
        Context context = this.context;
        if(context == null){
            AppLog.error("updateApp context null");
            return;
        }
        AppInstallManager appInstallManager = AppInstallManager.getInstance(context);
        final AppVersionInfo info = appInstallManager.getAppVersionInfo();

        // Returns when a dialog was already shown, when there is no version info, or when the info
        // does not ask for an update window.
        if(updateDialogShown || (info == null) || !info.isShowUpdateWindow() ){
            AppLog.info("not need update2!");
            return;
        }
        AppLog.debug("updateApp, version:107");

        // A store upgrade needs no local file, so UpdateDialog then receives a null path.
        boolean gpUpgrade = info.isGpUpgrade();
        // 107 is the version code of this build
        if(info.getLatestVersionCode() > 107){
            String localFile = null;
            // A non-store upgrade needs the downloaded APK, whose path the download task stores
            // through setApkPath. Without a file that passes these checks, no dialog appears and
            // the flag stays unset, so a later call can try again.
            if(!gpUpgrade) {
                String apkPath = App.getInstance().getApkPath();
                File f = new File(apkPath);
                // The file must be at least the advertised size: with a size of 5000000, a
                // 4999000-byte partial file is rejected. A size of zero accepts any existing file.
                if (f.exists() && (f.length() >= info.getSize())
                        && matchesInstalledSignature(context, apkPath)) {
                    localFile = apkPath;
                    AppLog.info("update, by local file");
                } else {
                    AppLog.info("update, local file not exits!");
                    return;
                }
            }
            updateDialogShown = true;
            Dialog dialog = new UpdateDialog(this.context, info.getVersionDescription(), localFile);
            // The dismiss listener does nothing, so updateDialogShown stays true after the dialog
            // is dismissed and this instance shows no further dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            dialog.show();
        }else{
            AppLog.info("not need update!");
        }

    }


    /**
     * A DownloadTask that is still running will then find a null context in showUpdateDialog and
     * show nothing.
     */
    public void releaseContext(){
        context = null;
    }


    /**
     * Does nothing once a download has started or when there is no version info. A store upgrade
     * goes straight to showUpdateDialog. Otherwise a non-empty download URL starts DownloadTask,
     * while an empty URL leaves downloadStarted unset so a later call can try again.
     */
    public void checkAppUpdate(){
        AppInstallManager appInstallManager = AppInstallManager.getInstance(context);
        AppVersionInfo info = appInstallManager.getAppVersionInfo();
        if(!downloadStarted  && (info != null)){
            if(info.isGpUpgrade()){
                AppLog.debug("checkAppUpdate, from gp");
                showUpdateDialog();
            }else if(!TextUtils.isEmpty(info.getDownloadUrl())){
                AppLog.debug("checkAppUpdate, downloadUrl:" + info.getDownloadUrl());
                new DownloadTask(context, (int) info.getSize()).execute(info.getDownloadUrl());
                downloadStarted = true;
            }

        }

    }

    /**
     * As an inner class, it calls the outer showUpdateDialog from onPostExecute, which reads the
     * outer context as it is at that moment.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private String cacheDir;
        private int expectedSize = 0;
        public DownloadTask(Context context, int expectedSize) {
            this.cacheDir = FileUtil.getApkCachePath(context);
            this.expectedSize = expectedSize;
        }

        //The code to be executed in a background thread.
        @Override
        protected String doInBackground(String... sUrl) {
            if(cacheDir == null){
                return "";
            }
            String path = FileUtil.buildFilePath(cacheDir, sUrl[0]);
            File file = new File(path);
            AppLog.debug("download, " + sUrl[0] + ", to:" + path);

            // A file that is already at least expectedSize bytes long is reused with no network
            // call. Otherwise the whole cache directory is wiped, so a stale or partial APK cannot
            // be picked up later.
            if(file.exists() && file.length() >= expectedSize){
                AppLog.info("file already download! " + file.length());
                App.getInstance().setApkPath(path);
                return path;
            }else{
                FileUtil.deleteRecursively(new File(cacheDir));
            }

            File parent = file.getParentFile();
            AppLog.debug("download, " + parent.getAbsolutePath());
            if(!parent.exists()){
                parent.mkdirs();
            }
            HttpURLConnection connection = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    AppLog.info("Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage());
                    return "";
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(path);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Progress is computed on the long total, so 2048 of 8192 bytes publishes 25
                // without overflow on large files.
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                AppLog.info("download error! " + e.getLocalizedMessage());
                e.printStackTrace();
                FileUtil.deleteRecursively(new File(cacheDir));
                return "";
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            // Reached only after the finally block has closed the stream, so the recorded path
            // names a finished file; a missing file returns null.
            file = new File(path);
            if(file.exists()){
                AppLog.info("finish download! " + file.length());
                App.getInstance().setApkPath(path);
                return path;
            }
            return null;
        }

        //after executing the code in the thread
        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            AppLog.info("onPostExecute: " + path);
            // Null and empty results skip the dialog. A path, whether reused or freshly
            // downloaded, leads to showUpdateDialog, which validates the file again.
            if(!TextUtils.isEmpty(path)){
                showUpdateDialog();
            }
        }

    }
}
