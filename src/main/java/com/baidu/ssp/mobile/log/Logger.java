/*
 * Writes SDK messages to Android's Log under one fixed tag, gated by isLoggable, which passes only
 * levels 4 and above. Each level method turns a null message into an empty string and passes it to
 * write, with the stack trace appended when a Throwable is given. It then returns the Log call's
 * result, or -1 when the level is filtered out. The varargs overloads first join their arguments
 * with joinArgs.
 */
package com.baidu.ssp.mobile.log;

import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 日誌輸出類
 */
public final class Logger {
    public Logger() {
    }

    /**
     * Level 3 is the Log.DEBUG value, and isLoggable requires 4 or more, so every debug overload
     * returns -1 and logs nothing.
     */
    public static int debug(String msg) {
        if(!isLoggable(3)) {
            return -1;
        } else {
            if(msg == null) {
                msg = "";
            }

            write("AdBaidu SSP SDK", msg);
            return Log.d("AdBaidu SSP SDK", msg);
        }
    }

    public static int debug(String msg, Throwable throwable) {
        if(!isLoggable(3)) {
            return -1;
        } else {
            if(msg == null) {
                msg = "";
            }

            writeWithStackTrace("AdBaidu SSP SDK", msg, throwable);
            return Log.d("AdBaidu SSP SDK", msg, throwable);
        }
    }

    public static int debug(Throwable throwable) {
        return debug("", throwable);
    }

    public static int debug(Object... args) {
        return !isLoggable(3)?-1:debug(joinArgs(args));
    }

    private static synchronized void write(String tag, String msg) {
    }

    /**
     * Renders the stack trace into a string through a PrintWriter over a StringWriter and appends
     * it after a newline; a null throwable throws NullPointerException at printStackTrace.
     */
    private static void writeWithStackTrace(String tag, String msg, Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        write(tag, (new StringBuilder(msg)).append("\n").append(sw.toString()).toString());
        pw.close();

        try {
            // The catch is required because StringWriter.close declares IOException.
            sw.close();
        } catch (IOException closeException) {
            Log.w("Log.debug", "", closeException);
        }

    }

    public static boolean isLoggable(int level) {
        return isLoggable("AdBaidu SSP SDK", level);
    }

    /**
     * The tag is ignored and only the level decides; for example 4 (info) passes and 3 (debug)
     * fails.
     */
    public static boolean isLoggable(String tag, int level) {
        return level >= 4;
    }

    public static int warn(String msg) {
        if(!isLoggable(5)) {
            return -1;
        } else {
            if(msg == null) {
                msg = "";
            }

            write("AdBaidu SSP SDK", msg);
            return Log.w("AdBaidu SSP SDK", msg);
        }
    }

    public static int warn(String msg, Throwable throwable) {
        if(!isLoggable(5)) {
            return -1;
        } else {
            if(msg == null) {
                msg = "";
            }

            writeWithStackTrace("AdBaidu SSP SDK", msg, throwable);
            return Log.w("AdBaidu SSP SDK", msg, throwable);
        }
    }

    public static int warn(Object... args) {
        // Checks level 6 and delegates to error, so joined warnings are filtered and written at
        // error level.
        return !isLoggable(6)?-1:error(joinArgs(args));
    }

    public static int error(String msg) {
        if(!isLoggable(6)) {
            return -1;
        } else {
            if(msg == null) {
                msg = "";
            }

            write("AdBaidu SSP SDK", msg);
            return Log.e("AdBaidu SSP SDK", msg);
        }
    }

    public static int error(String msg, Throwable throwable) {
        if(!isLoggable(6)) {
            return -1;
        } else {
            if(msg == null) {
                msg = "";
            }

            writeWithStackTrace("AdBaidu SSP SDK", msg, throwable);
            return Log.e("AdBaidu SSP SDK", msg, throwable);
        }
    }

    public static int info(Object... args) {
        // Calls info(String) with the joined text, which repeats this level check.
        return !isLoggable(4)?-1:info(joinArgs(args));
    }

    public static int info(String msg) {
        if(!isLoggable(4)) {
            return -1;
        } else {
            if(msg == null) {
                msg = "";
            }

            write("AdBaidu SSP SDK", msg);
            return Log.i("AdBaidu SSP SDK", msg);
        }
    }

    public static int info(String msg, Throwable throwable) {
        if(!isLoggable(4)) {
            return -1;
        } else {
            if(msg == null) {
                msg = "";
            }

            writeWithStackTrace("AdBaidu SSP SDK", msg, throwable);
            return Log.i("AdBaidu SSP SDK", msg, throwable);
        }
    }

    // Joins the arguments, each followed by a space; null entries become empty
    private static String joinArgs(Object[] args) {
        StringBuilder sb = new StringBuilder();

        for(Object o : args) {
            if(o == null) {
                o = "";
            }

            // A space follows every argument, including the last; for example ("a", null, 1) gives
            // "a  1 ".
            sb.append(o).append(' ');
        }

        return sb.toString();
    }
}
