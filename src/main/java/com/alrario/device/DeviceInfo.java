/*
 * Describes the device to the servers. getUniqueId yields an id that stays stable for the install,
 * and buildHeadInfo snapshots the app and device values into a new DeviceInfo on each call.
 */
package com.alrario.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.alrario.util.CommonUtil;
import com.alrario.util.ScreenUtil;
import com.alrario.util.SharedPrefsUtil;

import java.util.UUID;

/**
 * The device as the servers see it: its id, and the header info sent with the ad config
 * requests.
 */
public class DeviceInfo {
    private String deviceId;
    private String packageName;
    private int versionCode;
    private String brand;
    private String model;
    private String osVersion;
    private int sdkInt;
    private String language;
    private int screenWidth;

    /**
     * The Android id, or else an id made once and kept for the install.
     */
    public static String getUniqueId(Context context) {
        // ANDROID_ID can come back empty, so the saved id below is the fallback.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = SharedPrefsUtil.getString(context, "app_prefs", "device_id", "");
            // The random id is made only when nothing was saved, so later calls return the same
            // value until the app's prefs are cleared.
            if (TextUtils.isEmpty(id)) {
                // A 36-character UUID string loses its four dashes, giving 32 hex characters.
                id = UUID.randomUUID().toString().replace("-", "");
                SharedPrefsUtil.saveString(context, "app_prefs", "device_id", id);
            }
        }
        return id;
    }

    /**
     * Each call reads every value afresh, so a changed locale or screen width shows up in the next
     * header.
     */
    public static DeviceInfo buildHeadInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.deviceId = getUniqueId(context);
        info.packageName = context.getPackageName();
        info.versionCode = CommonUtil.getAppVersionCode(context, context.getPackageName());
        info.brand = Build.BRAND;
        info.model = Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;
        info.sdkInt = Build.VERSION.SDK_INT;
        info.language = CommonUtil.getUserLocale(context);
        info.screenWidth = ScreenUtil.getDeviceWidth();
        return info;
    }
}
