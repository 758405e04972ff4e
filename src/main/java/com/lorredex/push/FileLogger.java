/*
 * Mirrors each log call to Android's log and appends it to a per-process file in the app's
 * internal files directory. Each level method writes to Logcat first and then calls
 * addRecordToLog. That method needs the client singleton and its context; without them, only the
 * Logcat entry remains. File copies of error messages get an ERROR prefix.
 */
package com.lorredex.push;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;

public class FileLogger {

    private static final String processId = String.valueOf(android.os.Process.myPid());
    /**
     * The file name joins the package name and the process id, so each process writes its own
     * file. Both values are read once, when the class loads.
     */
    private static String logFileName = AdpPushClient.packageName + "_" + processId;
    public final static String TAG = FileLogger.class.getName();
    public static FileHandler logger = null;

    /**
     * Ignores its arguments and reports every tag and level as loggable.
     */
    public static boolean isLoggable(String tag, int level) {
        return true;
    }

    public static void d(String clazz, String message) {
        Log.d(clazz, message);
        addRecordToLog(clazz, message);
    }

    public static void i(String clazz, String message) {
        Log.i(clazz, message);
        addRecordToLog(clazz, message);
    }



    public static void v(String clazz, String message) {
        Log.v(clazz, message);
        addRecordToLog(clazz, message);
    }

    public static void w(String clazz, String message) {
        Log.w(clazz, message);
        addRecordToLog(clazz, message);
    }

    public static void e(String clazz, String message) {
        Log.e(clazz, message);
        addRecordToLog(clazz, "ERROR " + message);
    }
    public static void e(String clazz, String message, Throwable e) {
        Log.e(clazz, message, e);
        addRecordToLog(clazz, "ERROR " + message);
    }

    static boolean externalWritable = false;
    static boolean externalReadable = false;
    /**
     * The storage state is read once at class load, so the flags set from it in addRecordToLog do
     * not follow later mount changes.
     */
    static String state = Environment.getExternalStorageState();

    public static void addRecordToLog(String clazz, String message) {

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            FileLogger.externalWritable = true;
            FileLogger.externalReadable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            FileLogger.externalWritable = false;
            FileLogger.externalReadable = true;
        } else {
            FileLogger.externalWritable = false;
            FileLogger.externalReadable = false;
        }

        // Without a client there is no files directory to write to, so the record goes only to
        // Logcat.
        AdpPushClient client = AdpPushClient.get();
        if (client == null || client.getApplicationContext() == null) {
            return;
        }
        // Records go to a .adp folder inside the app's internal files directory, which is created
        // on first use.
        File adpPushClientsLogsDirectory = new File(client.getApplicationContext().getFilesDir(), ".adp");
        {
            if (!adpPushClientsLogsDirectory.exists()) {
                adpPushClientsLogsDirectory.mkdirs();
            }
            File logFile = new File(adpPushClientsLogsDirectory, FileLogger.logFileName + ".log");
            // A failed create is ignored, and the append below still tries to open the file.
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e1) {

                }
            }
            // The file is reopened in append mode on every call and closed however the write
            // ends. Any write failure is dropped.
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile,true))) {

                // Each record is the localized date-time, the tag in brackets and the message,
                // ended by CRLF plus a further line break.
                buf.write(SimpleDateFormat.getDateTimeInstance().format(new Date()) +" [" + clazz + "]: " + message+"\r\n");
                buf.newLine();
                buf.flush();
            } catch (Exception ex) {
            }
        }
    }

}
