/*
 * Reads the display width and density and the system status and navigation bar heights once, in
 * initDeviceInfo, into static fields. The getters and dpToPx only read those fields, so before
 * that call the sizes are 0 and dpToPx scales by 1.
 */
package com.alrario.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

/**
 * Screen sizes read once by initDeviceInfo at App start, for code that has no context at hand.
 */
public class ScreenUtil {
    private static int deviceWidth;
    private static float density = 1f;
    private static int statusBarHeight;
    private static int navigationBarHeight;

    public static void initDeviceInfo(Context context) {
        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        deviceWidth = metrics.widthPixels;
        density = metrics.density;
        statusBarHeight = dimen(res, "status_bar_height");
        // A device with hardware keys shows no navigation bar.
        navigationBarHeight = ViewConfiguration.get(context).hasPermanentMenuKey()
                ? 0 : dimen(res, "navigation_bar_height");
    }

    /**
     * Looks up the framework's own dimen by name; when the name is missing the identifier is 0 and
     * the size is taken as 0 pixels.
     */
    private static int dimen(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getDeviceWidth() {
        return deviceWidth;
    }

    public static int getStatusBarHeight() {
        return statusBarHeight;
    }

    public static int getVisibleNavigationBarHeight() {
        return navigationBarHeight;
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel, e.g. 10 dp at density 2.75 gives
     * 27.5 + 0.5 = 28 px.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * density + 0.5f);
    }
}
