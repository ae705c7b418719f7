/*
 * Persists crash traces across a process death and reports them on the following start.
 * getInstance must run before init, because init and the crash path both use the application
 * context it stores. init then puts this handler at the front of the default-handler chain and
 * sends whatever the file already holds. A crash appends its trace to the file and then calls the
 * previous handler, and the file keeps growing until clearCrashLogs deletes it.
 */
package com.zalrovik.sdk.crash;

import android.content.Context;

import com.zalrovik.sdk.SDKTrackEvent;
import com.zalrovik.sdk.constant.Constant;
import com.zalrovik.sdk.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the trace of an uncaught exception in a file for the next start, then hands the exception
 * on to the handler that was installed before. At init the kept traces are reported as APPERROR;
 * they are deleted once the server accepts the report (SDKTrackEvent.reportLog).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * The file lives in the app's private files directory, so it survives restarts and needs no
     * storage permission.
     */
    private static final String CRASH_FILE = "crash_logs.txt";
    private static CrashHandler instance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler();
        }
        // Taking the application context on every call means a passed Activity is never kept, and
        // the last caller's context is the one used.
        instance.mContext = context.getApplicationContext();
        return instance;
    }

    public void init() {
        // A second init leaves the chain as it is, so the handler never hands on to itself.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        String logs = readCrashLogs(mContext);
        if (!logs.isEmpty()) {
            LogUtils.logInfo("reporting kept crash logs");
            SDKTrackEvent.reportLog(mContext, logs, Constant.APPERROR);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        // Opened in append mode, so several crashes before the next start all stay in the file,
        // one trace after another.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(getCrashFile(mContext), true), StandardCharsets.UTF_8)) {
            writer.write(trace.toString());
        } catch (Exception e) {
            LogUtils.logError("crash log not saved: " + e);
        }
        // With no earlier handler, the trace is only saved and nothing else runs here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }

    public static void clearCrashLogs(Context context) {
        // The result of delete is ignored, and a missing file is not treated as an error.
        getCrashFile(context).delete();
    }

    private static File getCrashFile(Context context) {
        return new File(context.getFilesDir(), CRASH_FILE);
    }

    /**
     * The kept traces, one after another, or "" when there are none.
     */
    private static String readCrashLogs(Context context) {
        File file = getCrashFile(context);
        if (!file.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.logError("crash logs unreadable: " + e);
            return "";
        }
    }
}
