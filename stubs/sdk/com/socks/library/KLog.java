// Stand-in for the KLog logging library (init with a show-log flag and a tag, then one call per
// level), which is not served. Writes to android.util.Log.
package com.socks.library;

import android.util.Log;

import java.util.Arrays;

public class KLog {
    private static boolean showLog = true;
    private static String defaultTag = "KLog";

    public static void init(boolean show, String tag) {
        showLog = show;
        if (tag != null && !tag.isEmpty()) {
            defaultTag = tag;
        }
    }

    public static void v(Object msg) { print(Log.VERBOSE, defaultTag, msg); }
    public static void v(String tag, Object... msg) { print(Log.VERBOSE, tag, msg); }
    public static void d(Object msg) { print(Log.DEBUG, defaultTag, msg); }
    public static void d(String tag, Object... msg) { print(Log.DEBUG, tag, msg); }
    public static void i(Object msg) { print(Log.INFO, defaultTag, msg); }
    public static void i(String tag, Object... msg) { print(Log.INFO, tag, msg); }
    public static void w(Object msg) { print(Log.WARN, defaultTag, msg); }
    public static void w(String tag, Object... msg) { print(Log.WARN, tag, msg); }
    public static void e(Object msg) { print(Log.ERROR, defaultTag, msg); }
    public static void e(String tag, Object... msg) { print(Log.ERROR, tag, msg); }

    private static void print(int priority, String tag, Object msg) {
        if (!showLog) {
            return;
        }
        String text;
        if (msg instanceof Throwable) {
            text = Log.getStackTraceString((Throwable) msg);
        } else if (msg instanceof Object[]) {
            Object[] parts = (Object[]) msg;
            text = parts.length == 1 ? String.valueOf(parts[0]) : Arrays.toString(parts);
        } else {
            text = String.valueOf(msg);
        }
        // This stub logs only the bare text, unlike the real KLog, which also puts the calling
        // class, source line and method in front of each message.
        Log.println(priority, tag, text);
    }
}
