/*
 * Turns a throwable's stack trace into text, logs it in chunks through Logger, and, when external
 * storage is mounted, also writes it to a new file in a crash folder there. handleException is the
 * entry point. defaultHandler is an uncaught-exception handler whose body is empty, so installing
 * it never reaches writeCrashLog. Every failure while building or writing the log is swallowed.
 */
package com.tallano.location.toolkit.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Date;

/**
 * 将异常堆栈输出到日志，并写入SD卡的crash文件
 */
public final class CrashHandler {
    /**
     * 异常处理
     * @param throwable throwable
     */
    public static void handleException(Throwable throwable) {
        writeCrashLog(throwable);
    }

    public static final Thread.UncaughtExceptionHandler defaultHandler
            = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            // 不做处理
        }
    };

    static void writeCrashLog(Throwable throwable) {
        FileOutputStream foutput = null;
        try {
            String output;
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            // The trace is printed into an in-memory StringWriter. Closing the PrintWriter flushes
            // it, so toString below sees the complete text.
            throwable.printStackTrace(printWriter);
            printWriter.close();

            output = writer.toString();
            Logger.logLong("WzException", "unCaughtException: "+output);
            String time = DateHelper.format(new Date());
            long timestamp = System.currentTimeMillis();

            // The name carries both the DateHelper-formatted time and the millisecond timestamp,
            // so two crashes within the same formatted time still get different files unless they
            // share the same millisecond.
            String fileName = "crash-" + time + "-" + timestamp + ".txt";
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = Environment.getExternalStorageDirectory() + "/crash/";

                File dir = new File(path);
                // mkdirs creates the whole crash folder path if needed. Its result is not checked:
                // if it fails, the stream constructor throws and the outer catch absorbs it.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                foutput = new FileOutputStream(path + fileName);
                foutput.write(output.getBytes(Charset.defaultCharset()));
                foutput.close();
            }
        } catch (Throwable e1) {
        }finally {
            // The stream may already be closed on the normal path. Closing a FileOutputStream
            // again has no further effect, so this only matters when write threw.
            try {
                if(foutput!=null){
                    foutput.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
