/*
 * Sets up process-wide services when the application process starts, and hands shared managers to
 * the rest of the app. onCreate stores the static instance first. It then starts the API client,
 * Firebase, ads, logging, screen info, the Sonic engine and the user manager. Ad config, install
 * tracking and the cache start only in the main process. Other code reaches the singleton through
 * getInstance() to read or replace the session token, the APK path and the URL cipher built from
 * domain items. An activity-creation callback reports each new activity to the install manager.
 */
package com.alrario;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;
import android.webkit.WebView;

import com.socks.library.KLog;

import com.google.firebase.FirebaseApp;
import com.tencent.sonic.sdk.SonicConfig;
import com.tencent.sonic.sdk.SonicEngine;
import com.alrario.activity.h5.H5SonicRuntime;
import com.alrario.ads.AdManager;
import com.alrario.ads.FbAdsInitializer;
import com.alrario.api.ApiClient;
import com.alrario.cache.CacheManager;
import com.alrario.domain.UrlCipher;
import com.alrario.domain.UrlCipherFactory;
import com.alrario.download.AppDownloadManager;
import com.alrario.phone.AppInstallManager;
import com.alrario.phone.entity.DomainItem;
import com.alrario.social.UserManager;
import com.alrario.util.ScreenUtil;
import com.alrario.util.StoragePaths;

import java.util.List;

public class App extends MultiDexApplication {

    /**
     * Set in onCreate, so getInstance() returns null until the application object has been
     * created.
     */
    private static App instance;
    private String sessionToken;
    private String apkPath;

    // Built from the domain list; null while the list is empty.
    private UrlCipher domainConfig = null;

    public static synchronized App getInstance() {
        return instance;
    }

    /**
     * From Android P on, processes of one app can't share a WebView data directory. Any process
     * whose name differs from the package name therefore gets its own suffix, which is the process
     * name. This must run before that process creates a WebView, which is why onCreate calls it.
     */
    private void initWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(this);
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
                KLog.i("initWebView, processName:" + processName);
            }
        }
    }

    private void registerActivityCallbacks() {
        // Only activity creation is acted on; the other callbacks are required by the interface
        // and are left empty.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                AppInstallManager.reportActivityEnter(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        });
    }

    /**
     * Each of these three getters calls the manager's own static accessor with this application as
     * context, rather than reading a field of App.
     */
    public AdManager getAdManager() {
        return AdManager.getInstance(this);
    }

    public ApiClient getApiClient() {
        return ApiClient.getOrCreate(this);
    }

    public AppDownloadManager getDownloadManager() {
        return AppDownloadManager.getInstance(this);
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getApkPath() {
        return apkPath;
    }

    public UrlCipher getDomainConfig() {
        return domainConfig;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup, so code run by the initialisers below can already call
        // App.getInstance().
        instance = this;
        StoragePaths.prepareDirectories();

        ApiClient.initialize(this);

        FirebaseApp.initializeApp(this);

        FbAdsInitializer.initialize(this);

        KLog.init(false, "vidcashlog");

        ScreenUtil.initDeviceInfo(this);

        // Creates the Sonic engine only when no instance can be obtained yet, so the engine is not
        // created a second time.
        if (!SonicEngine.isGetInstanceAllowed()) {
            SonicEngine.createInstance(new H5SonicRuntime(this),
                    new SonicConfig.Builder().build());
        }

        UserManager.getInstance().init(this);
        // only the main process sets up ads, install tracking and the cache
        if (getPackageName().equals(getProcessName(this))) {
            AdManager.initDataConfig(this);
            AppInstallManager.init(this);
            CacheManager.init(this);
        }

        // Unlike the block above, download setup runs in every process, and so does the WebView
        // setup that follows.
        AppDownloadManager.init(this);

        initWebView();

        registerActivityCallbacks();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        AppDownloadManager.getInstance(this).release();
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    public void setSessionToken(String token) {
        this.sessionToken = token;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    /**
     * A non-empty list rebuilds the cipher, passing the factory the previous cipher along with the
     * new items. A null or empty list clears it, so getDomainConfig() then returns null.
     */
    public void updateDomainConfig(List<DomainItem> list) {
        if (list != null && list.size() > 0) {
            domainConfig = UrlCipherFactory.create(domainConfig, list);
        } else {
            domainConfig = null;
        }
    }

    /**
     * Finds the current process name by matching this process's pid against the running app
     * processes. Returns null for a null context, a null process list or no matching entry.
     */
    public String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        if (manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        }
        return null;
    }

    static {
        // Runs once when the class loads, before any layout is inflated, and lets AppCompat load
        // vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}
