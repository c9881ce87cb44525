/*
 * Logs a Firebase Analytics event after adding three parameters to the caller's own: user_id
 * (device id plus Google id), a fixed version_code and the current time in milliseconds.
 */
package com.alrario.firebase;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.alrario.device.DeviceInfo;
import com.alrario.event.UserInfo;
import com.alrario.social.UserManager;

public class AnalyticsLogger {

    /**
     * 嵌入设备、Google帐号信息
     *
     * @param context
     * @param eventName
     * @param bundle
     */
    public static void logEvent(Context context, String eventName, Bundle bundle) {
        if (context == null)
            return;

        String deviceId = DeviceInfo.getUniqueId(context);

        String googleId = "unknown";
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getGoogleId())) {
            googleId = userInfo.getGoogleId();
        }

        // The caller's bundle is copied first, so any user_id, version_code or time keys it
        // carries are overwritten by the values put below.
        Bundle params = new Bundle();
        if (bundle != null) {
            params.putAll(bundle);
        }

        // Without a signed-in Google account the id ends in the literal "unknown"; for example,
        // device id "abc" gives "abc___unknown".
        String id = deviceId + "___" + googleId;

        params.putString("user_id", id);
        params.putString("version_code", "V1.0.7");

        params.putString("time", String.valueOf(System.currentTimeMillis()));

        FirebaseAnalytics
                .getInstance(context)
                .logEvent(eventName, params);
    }

}
