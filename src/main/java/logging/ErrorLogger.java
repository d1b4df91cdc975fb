/*
 * Static logging helpers that all funnel into log(int, Object[]). Nothing is written until init()
 * clears silent.
 */
package logging;

import android.util.Log;

/**
 * The app's debug logger. Writes to logcat under one tag while silent is false; install() also
 * logs uncaught exceptions before the previous handler sees them.
 */
public final class ErrorLogger {

    public static final String TAG = "SBSCNBC";
    public static final Object LOCK = new Object();
    public static boolean silent = true;

    public static void init() {
        silent = false;
    }

    public static void install() {
        // The earlier handler is kept so the usual crash handling still runs after the log line.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Each install call wraps the handler current at that moment; calling it twice logs every
        // crash twice.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            log(e);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }

    /** Logs the arguments joined by spaces at the given logcat priority (at least VERBOSE). */
    public static void log(int priority, Object[] args) {
        if (silent) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            // Example: args {"a", null, e} give "a null " followed by e's stack trace.
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : String.valueOf(arg));
        }
        // Priorities below VERBOSE, for example 0, are raised to VERBOSE (2).
        Log.println(Math.max(priority, Log.VERBOSE), TAG, sb.toString());
    }

    public static void log(Object[] args) {
        log(Log.DEBUG, args);
    }

    public static void log(String message) {
        log(Log.DEBUG, new Object[] {message});
    }

    public static void log(Throwable e) {
        log(Log.ERROR, new Object[] {e});
    }

    public static void logError(Throwable e) {
        log(e);
    }

    public static void error(Throwable e) {
        log(e);
    }

    public static void debug(String format, Object... args) {
        // With no args, the format is logged as it is, so a lone % can't make String.format throw.
        log(Log.DEBUG, new Object[] {args.length == 0 ? format : String.format(format, args)});
    }
}
