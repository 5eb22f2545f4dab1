/*
 * Installs itself as the process-wide default handler for uncaught exceptions and keeps the
 * handler it replaced. On a crash it writes a log file, then passes the exception on. init must
 * run before any crash can be recorded, because it sets both the folder and the registration.
 * getInstance hands out one shared instance, so the identity check in init sees a repeat
 * registration.
 */
package com.melrerix.snake;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes each uncaught exception, with its stack trace, to a new file in the crash folder under
 * the app's files, then hands it on to the handler that was there before.
 */
public class SnakeCrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "SnakeCrashHandler";
    public static final String CRASH_DIR = "crash";

    private static SnakeCrashHandler mInstance;

    /**
     * The handler in place before init; when it is null, nothing runs after the file is written.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private File mCrashDir;

    public static synchronized SnakeCrashHandler getInstance() {
        if (mInstance == null) {
            mInstance = new SnakeCrashHandler();
        }
        return mInstance;
    }

    public void init(Context context) {
        mCrashDir = new File(context.getFilesDir(), CRASH_DIR);
        // The result of mkdirs is not checked; if the folder is missing, the FileWriter below
        // fails and only a log line is left.
        mCrashDir.mkdirs();
        // Registered once, so that a second init does not make this handler its own successor.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The pattern yyyyMMdd_HHmmss_SSS goes down to milliseconds, so crashes in different
        // milliseconds get separate files.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        File crashFile = new File(mCrashDir, "crash_" + time + ".log");
        // try-with-resources closes and flushes the file before the exception is passed on, which
        // matters because the next handler may end the process.
        try (PrintWriter writer = new PrintWriter(new FileWriter(crashFile))) {
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            Log.e(TAG, "crash file not written: " + e.getMessage());
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
