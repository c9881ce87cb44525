package com.alrario.phone;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.alrario.App;
import com.alrario.api.ApiClient;
import com.alrario.phone.entity.AppEnvInfo;
import com.alrario.phone.entity.AppVersionInfo;
import com.alrario.social.UserManager;
import com.alrario.util.SharedPrefsUtil;

import logging.tools.core.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Install tracking for the main process. It reads the advertising id, which becomes the app's
 * session token, asks the server for version info and the media domain list, reports this install
 * once and the installed apps on request. Server calls run in order on one worker thread, the id
 * first; the listener hears of results on the main thread.
 */
public class AppInstallManager {

    public interface InstallListener {
        void onAppVersionInfo(AppVersionInfo versionInfo);

        void onGaidReady();
    }

    private static AppInstallManager instance;
    private static String lastActivity;
    private final Context context;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InstallListener listener;
    private volatile String gaid;
    private volatile AppVersionInfo versionInfo;
    private volatile boolean userLoggedIn;
    private volatile String visibleActivity;

    private AppInstallManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Reads the advertising id, then checks the app environment.
     */
    public static synchronized void init(Context context) {
        if (instance != null) {
            return;
        }
        instance = new AppInstallManager(context);
        instance.worker.execute(instance::readAdvertisingId);
        instance.worker.execute(instance::checkAppEnv);
    }

    public static synchronized AppInstallManager getInstance(Context context) {
        if (instance == null) {
            init(context);
        }
        return instance;
    }

    /**
     * Remembers the activity last created; the environment check reports it.
     */
    public static void reportActivityEnter(Activity activity) {
        lastActivity = activity.getClass().getName();
    }

    public void setInstallListener(InstallListener listener) {
        this.listener = listener;
        // Results that arrived before the listener did are told to it now.
        if (!TextUtils.isEmpty(App.getInstance().getSessionToken())) {
            listener.onGaidReady();
        }
        if (versionInfo != null) {
            listener.onAppVersionInfo(versionInfo);
        }
    }

    public AppVersionInfo getAppVersionInfo() {
        return versionInfo;
    }

    public void setUserLoggedIn(boolean loggedIn) {
        userLoggedIn = loggedIn;
    }

    public void setActivityVisible(String activityName, boolean visible) {
        if (visible) {
            visibleActivity = activityName;
        } else if (TextUtils.equals(visibleActivity, activityName)) {
            visibleActivity = null;
        }
    }

    /**
     * Reports this install once, then the installed apps.
     */
    public void refreshApps(Context context) {
        worker.execute(() -> {
            trackInstall();
            reportApps(false);
        });
    }

    /**
     * As refreshApps, with the list marked as a motivated user's.
     */
    public void refreshMotivatedApps(Context context) {
        worker.execute(() -> {
            trackInstall();
            reportApps(true);
        });
    }

    /**
     * Checks the app environment again now, e.g. after the user's level rose.
     */
    public void forceCheckAppEnv(Context context) {
        worker.execute(this::checkAppEnv);
    }

    /**
     * The store that installed this app, or "" for an app installed otherwise.
     */
    public String getReferrerChannel(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    private void readAdvertisingId() {
        try {
            gaid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            mainHandler.post(() -> {
                App.getInstance().setSessionToken(gaid);
                if (listener != null) {
                    listener.onGaidReady();
                }
            });
        } catch (Exception e) {
            AppLog.error("advertising id: " + e);
        }
    }

    private Map<String, Object> baseRequest() {
        Map<String, Object> body = new HashMap<>();
        body.put("gaid", gaid);
        body.put("packageName", context.getPackageName());
        body.put("versionCode", 107);
        return body;
    }

    private void checkAppEnv() {
        Map<String, Object> body = baseRequest();
        body.put("level", UserManager.getInstance().getUserLevel());
        body.put("loggedIn", userLoggedIn);
        body.put("activity", visibleActivity != null ? visibleActivity : lastActivity);
        try {
            final AppEnvInfo env = ApiClient.getInstance().checkAppEnv(body).toBlocking().first();
            mainHandler.post(() -> {
                App.getInstance().updateDomainConfig(env.getDomains());
                versionInfo = env.getVersion();
                if (listener != null && versionInfo != null) {
                    listener.onAppVersionInfo(versionInfo);
                }
            });
        } catch (Exception e) {
            AppLog.info("checkAppEnv failed: " + e);
        }
    }

    private void trackInstall() {
        if (SharedPrefsUtil.getBoolean(context, "install_config", "install_reported", false)) {
            return;
        }
        Map<String, Object> body = baseRequest();
        body.put("referrer", getReferrerChannel(context));
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            body.put("firstInstallTime", info.firstInstallTime);
            ApiClient.getInstance().reportInstall(body).toBlocking().first();
            SharedPrefsUtil.saveBoolean(context, "install_config", "install_reported", true);
        } catch (Exception e) {
            AppLog.info("trackInstall failed: " + e);
        }
    }

    private void reportApps(boolean motivated) {
        List<String> apps = new ArrayList<>();
        // Apps the user installed, not those of the system image.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (info.applicationInfo == null || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(info.packageName);
            }
        }
        Map<String, Object> body = baseRequest();
        body.put("motivated", motivated);
        body.put("apps", apps);
        try {
            ApiClient.getInstance().reportApps(body).toBlocking().first();
        } catch (Exception e) {
            AppLog.info("reportApps failed: " + e);
        }
    }
}
