package logging.tools.core;

import android.util.Log;

/**
 * The app's logger. The plain methods write under the "AppLog" tag; the log* methods are the ad
 * and session trace under "AppTrace".
 */
public class AppLog {
    private static final String TAG = "AppLog";
    private static final String TRACE_TAG = "AppTrace";

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(Throwable t) {
        Log.i(TAG, Log.getStackTraceString(t));
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Logs the name of the calling method, e.g. "onHomePressed".
     */
    public static void logEvent() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        Log.i(TRACE_TAG, stack.length > 1 ? stack[1].getClassName() + "." + stack[1].getMethodName() : "event");
    }

    public static void logVerbose(String msg) {
        Log.v(TRACE_TAG, msg);
    }

    public static void logDebug(String msg) {
        Log.d(TRACE_TAG, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TRACE_TAG, msg);
    }
}
