/*
 * Writes each log line at or above a settable level to the Android system log. It also appends the
 * line, with the time of day, to one text file per calendar day under the app's external files
 * directory. All static helpers go through one lazily created instance, whose synchronized write
 * keeps lines from different threads whole and in order within the file.
 */
package com.evvivan.framework.utils;

import android.content.Context;
import android.util.Log;

import com.evvivan.ruc.RUCApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App logger: writes to android.util.Log and appends each line to extFiles/logs/, which
 * DebugDataSharer collects.
 */
public class Logger {

    /**
     * Read only when the single instance is created; later changes need setLevel.
     */
    public static int DEFAULT_LEVEL = Log.DEBUG;

    private static Logger instance;
    private int level = DEFAULT_LEVEL;

    public static synchronized Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public static void debug(String tag, String message) {
        getInstance().write(Log.DEBUG, tag, message, null);
    }

    public static void log(String tag, String message) {
        getInstance().write(Log.DEBUG, tag, message, null);
    }

    public static void info(String tag, String message) {
        getInstance().write(Log.INFO, tag, message, null);
    }

    public static void error(String tag, String message) {
        getInstance().write(Log.ERROR, tag, message, null);
    }

    public static void error(String tag, String message, Throwable e) {
        getInstance().write(Log.ERROR, tag, message, e);
    }

    private synchronized void write(int priority, String tag, String message, Throwable e) {
        // Priorities follow android.util.Log, so with the default DEBUG level only VERBOSE lines
        // are dropped.
        if (priority < level) {
            return;
        }
        Log.println(priority, String.valueOf(tag), message + (e != null ? "\n" + Log.getStackTraceString(e) : ""));
        // Before the application context exists, a line reaches only the system log.
        Context context = RUCApplication.getAppContext();
        if (context == null) {
            return;
        }
        try {
            File dir = new File(context.getExternalFilesDir(null), "logs");
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            // One Date feeds both the file name and the line's time, so a line stamped
            // 23:59:59.999 always lands in that day's file.
            Date now = new Date();
            File file = new File(dir, "log_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".txt");
            // The file is opened in append mode and closed after every line, so earlier lines
            // survive and nothing stays open between calls.
            PrintWriter out = new PrintWriter(new FileWriter(file, true));
            try {
                out.println(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + tag + ": " + message);
                if (e != null) {
                    e.printStackTrace(out);
                }
            } finally {
                out.close();
            }
        } catch (Exception ignored) {
            // the file copy is best effort; the line already went to the system log
        }
    }
}
