/*
 * Common base for the app's activities. It marks windows secure, colors the status and navigation
 * bars by API level, listens for screen and home-key broadcasts, and reports app opens to the
 * server, limited to once an hour unless forced. The last open time, in seconds, lives in
 * FileUtil.lastAppOpenTime and is saved under app_prefs/app_open. onCreate loads it, traceEnterApp
 * checks and updates it on each resume, and leaving through home, recents or screen-off clears it
 * once it is older than an hour. The screen receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.alrario.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alrario.App;
import com.alrario.device.DeviceInfo;
import com.alrario.data.network.bean.ServerResponse;
import com.alrario.util.FileUtil;
import com.alrario.util.ScreenUtil;
import com.alrario.util.SharedPrefsUtil;

import rx.Subscriber;

import logging.tools.core.AppLog;

/**
 * This is used to handle fullscreen mode and add additional common process for all activities
 * instead of extending from AppCompatActivity directly.
 */
public abstract class BaseActivity extends AppCompatActivity {

  /**
   * Changed only through setWhatsAppShared, for example when request 11001 returns RESULT_OK.
   */
  private boolean whatsAppShared = false;
  /**
   * One receiver per activity instance, so each activity registers and unregisters its own.
   */
  protected BaseActivity.ScreenEventReceiver screenReceiver = new BaseActivity.ScreenEventReceiver();

  protected void setStatusBarColor(int statusBarColor, int navigationBarColor) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.setStatusBarColor(statusBarColor);
    }
  }

  protected void applyThemeColors(String statusBarColor, String navigationColor) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // These flags let content draw under the status and navigation bars; applyPadding can then
      // move views out from under them.
      getWindow()
          .getDecorView()
          .setSystemUiVisibility(
              View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                  | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      applyStatusAndNavColors(statusBarColor, navigationColor);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
  }

  public boolean isWhatsAppShared() {
    return whatsAppShared;
  }

  protected void onHomePressed() {
    AppLog.logEvent();
  }

  protected void registerScreenReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_SCREEN_ON);
    registerReceiver(screenReceiver, filter);
  }

  protected void onScreenOff() {
    AppLog.logEvent();
  }

  protected void onScreenOn() {
  }

  protected void unregisterScreenReceiver() {
    // Android throws IllegalArgumentException when the receiver is not registered, so each call
    // must match exactly one registerScreenReceiver call.
    unregisterReceiver(screenReceiver);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    AppLog.logDebug("Base onActivityResult :" + requestCode + " " + resultCode);
    if (requestCode == 11001) {
      if (resultCode == RESULT_OK) {
        setWhatsAppShared(true);
      }
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // FLAG_SECURE keeps the window's contents out of screenshots and off non-secure displays.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    registerScreenReceiver();
    // Loads the last open time so the hourly limit still applies after a process restart; 0 means
    // no open has been recorded.
    FileUtil.lastAppOpenTime =
        SharedPrefsUtil.getLong(
            this, "app_prefs", "app_open", 0L);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unregisterScreenReceiver();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume; traceEnterApp itself skips any call within an hour of the last
    // recorded open.
    traceEnterApp(false);
  }

  protected void setNavigationBarColor(int navigationBarColor) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.setNavigationBarColor(navigationBarColor);
    }
  }

  protected void applyStatusAndNavColors(String statusBarColor, String navigationBarColor) {
    int statusBarColorInt = 0;
    // An empty name leaves 0, which is a transparent color.
    if (!TextUtils.isEmpty(statusBarColor)) {
      statusBarColorInt = resolveColorRes(statusBarColor);
    }

    int navigationBarColorInt = 0;
    if (!TextUtils.isEmpty(navigationBarColor)) {
      navigationBarColorInt = resolveColorRes(navigationBarColor);
    }
    setStatusBarColor(statusBarColorInt, navigationBarColorInt);
    setNavigationBarColor(navigationBarColorInt);
  }

  protected int resolveColorRes(String colorName) {
    // Looks up a color resource with a _day suffix, so "primary" resolves R.color.primary_day. A
    // missing resource gives id 0, and 0 is returned.
    int resId = getResources().getIdentifier(colorName + "_day", "color", getPackageName());
    if (resId > 0) {
      return getResources().getColor(resId);
    } else {
      return 0;
    }
  }

  protected void fitSystemWindows(View view) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Applies only on API 19 and 20, matching the translucent-bar branch in applyThemeColors.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        view.setFitsSystemWindows(true);
      }
    }
  }

  /** Clears the stored app-open time once it is older than an hour. */
  protected void resetExpiredAppOpen(String reason) {
    if (FileUtil.lastAppOpenTime > 0) {
      long now = System.currentTimeMillis() / 1000;
      // Times are in seconds. Example: stored 1000 and now 4700 gives 3700 > 3600, so the value is
      // cleared and the next traceEnterApp sends without the hourly check.
      if (now - FileUtil.lastAppOpenTime > 3600) {
        FileUtil.lastAppOpenTime = 0;
      }
    }
  }

  protected void applyPadding(View view, boolean status, boolean nav) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      int top = status ? ScreenUtil.getStatusBarHeight() : 0;
      int bottom = nav ? ScreenUtil.getVisibleNavigationBarHeight() : 0;
      // Left and right padding are set to 0, replacing any padding the view had.
      view.setPadding(0, top, 0, bottom);
    }
  }

  public void setWhatsAppShared(boolean whatsAppShared) {
    this.whatsAppShared = whatsAppShared;
  }

  private class ScreenEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals(Intent.ACTION_SCREEN_ON)) {
        onScreenOn();
      } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
        onScreenOff();
        resetExpiredAppOpen("screen_off");
      } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
        // Android puts the cause of the dialog close in the "reason" extra; only home and
        // recent-apps presses are handled.
        String reason = intent.getStringExtra("reason");
        if (reason != null
            && (reason.equals("homekey") || reason.equals("recentapps"))) { // press home key
          onHomePressed();
          resetExpiredAppOpen(reason);
        }
      }
    }
  }

  public void traceEnterApp(boolean forceRecord) {
    // forceRecord skips the hourly check. Example: last open 1000 and now 2000 gives 1000 s <
    // 3600, so nothing is sent.
    if (!forceRecord && FileUtil.lastAppOpenTime > 0) {
      long now = System.currentTimeMillis() / 1000;
      long intervalInSec = now - FileUtil.lastAppOpenTime;
      if (intervalInSec < 60 * 60) {
        AppLog.logDebug("traceEnterApp, Short interval! ");
        return;
      }
    }
    // Without a network or a session token nothing is sent and the time is cleared, so the next
    // resume tries again.
    if (!FileUtil.isNetworkAvailable(this)
        || TextUtils.isEmpty(App.getInstance().getSessionToken())) {
      FileUtil.lastAppOpenTime = 0;
      return;
    }

    App.getInstance()
        .getApiClient()
        .sendAppOpenAction(App.getInstance().getSessionToken(), DeviceInfo.getUniqueId(this), getPackageName(),
            String.valueOf(107))
        .subscribe(
            new Subscriber<ServerResponse>() {
              @Override
              public void onNext(ServerResponse response) {
                AppLog.logDebug("sendAppOpenAction onNext:" + response);
              }

              @Override
              public void onCompleted() {
              }

              @Override
              public void onError(Throwable e) {
                AppLog.logInfo("sendAppOpenAction onError:" + e);
                // Clears only the in-memory time, so the next resume tries again; the value saved
                // to prefs below is kept.
                FileUtil.lastAppOpenTime = 0;
              }
            });
    // Recorded as soon as the request is subscribed, not when it succeeds, then saved so onCreate
    // can read it.
    FileUtil.lastAppOpenTime = System.currentTimeMillis() / 1000;
    SharedPrefsUtil.saveLong(
        this, "app_prefs", "app_open", FileUtil.lastAppOpenTime);
  }
}
