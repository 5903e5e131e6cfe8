package us.nortera.android.sdk;

import android.util.Log;

/**
 * Controlled debug class.
 * It provides shorthand for android.util.Log and allows to enable debug only under debug flags.
 * There might be some code we want to have for debugging purposes only, rather than commenting
 * the full block we can use this as a shorthands for that.
 */
public class SDKLog {

    /**
     * All flags are compile-time false, so every call below is a no-op. The caller still builds
     * its message string.
     */
    private static final boolean LOG_ERROR    = false;
    private static final boolean LOG_WTF      = false;
    private static final boolean LOG_DEBUG    = false;
    private static final boolean LOG_INFO     = false;
    private static final boolean LOG_VERBOSE  = false;

    /**
     * Constant flags let callers guard debug-only blocks with if, which the compiler drops while
     * they are false.
     */
    public static final boolean DEBUG_AUTHENTICATION = false;
    public static final boolean DEBUG_BLUETOOTH_SCAN = false;
    public static final boolean DEBUG_CONNECTION = false;
    public static final boolean DEBUG_DICE_CONTROLLER = false;
    public static final boolean DEBUG_CONTROL_UNIT = false;
    public static final boolean DEBUG_THREAD_ANIMATION = false;
    public static final boolean DEBUG_THREAD_CONNECTOR = false;
    public static final boolean DEBUG_THREAD_PACKET_SENDER = false;
    public static final boolean DEBUG_THREAD_PACKET_SENDER_UNIT = false;
    public static final boolean DEBUG_THREAD_READ = false;
    public static final boolean DEBUG_THREAD_SENDER = false;
    public static final boolean DEBUG_TIMERS = false;
    public static final boolean DEBUG_PROTOCOLS = false;
    public static final boolean DEBUG_SUBSCRIPTIONS = false;

    public static void v(String tag, String log) {
        if (LOG_VERBOSE) {
            Log.v(tag, log);
        }
    }

    public static void i (String tag, String log) {
        if (LOG_INFO) {
            Log.i(tag, log);
        }
    }

    public static void d (String tag, String log) {
        if (LOG_DEBUG) {
            Log.d(tag, log);
        }
    }

    public static void e(String tag, String log) {
        if (LOG_ERROR) {
            Log.e(tag, log);
        }
    }

    /**
     * Same switch as the two-argument form; the exception is logged with its stack trace only when
     * error logging is on.
     */
    public static void e(String tag, String msg, Exception e) {
        if (LOG_ERROR) {
            Log.e(tag, msg, e);
        }
    }

    public static void wtf(String tag, String log) {
        if (LOG_WTF) {
            Log.wtf(tag, log);
        }
    }

}
