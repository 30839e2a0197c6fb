package com.renvonor.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renvonor.common.SystemConfig;
import com.renvonor.common.service.UploadLogService;
import com.renvonor.model.entity.ConfigInfo;
import com.renvonor.model.entity.UserInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Static log facade. Every line goes to android.util.Log and, once {@link #dir} is known, is also
 * appended to the day's file "yyyy-MM-dd.log" in that directory. UploadLogService uploads the
 * files of earlier days from there, so the names must keep starting with the date.
 */
public class Logger {

    /**
     * Directory of the daily log files, ending with a separator. Set by clearOrUpload (the main
     * screen calls it at start); until then lines only go to logcat.
     */
    public static String dir;

    private static final String LOG_DIR_NAME = "log";
    private static final String LOG_SUFFIX = ".log";

    private static final Object lock = new Object();

    private Logger() {
    }

    public static void v(String msg) {
        String tag = tag();
        Log.v(tag, String.valueOf(msg));
        write("V", tag, msg, null);
    }

    public static void d(String msg) {
        String tag = tag();
        Log.d(tag, String.valueOf(msg));
        write("D", tag, msg, null);
    }

    public static void i(String msg) {
        String tag = tag();
        Log.i(tag, String.valueOf(msg));
        write("I", tag, msg, null);
    }

    public static void w(String msg) {
        String tag = tag();
        Log.w(tag, String.valueOf(msg));
        write("W", tag, msg, null);
    }

    public static void e(String msg) {
        String tag = tag();
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg, null);
    }

    public static void e(String msg, Throwable tr) {
        String tag = tag();
        Log.e(tag, String.valueOf(msg), tr);
        write("E", tag, msg, tr);
    }

    /**
     * Points {@link #dir} at the app's log directory, deletes local logs older than the configured
     * expiry (android_log_expiry_period, in days, default 10) and starts UploadLogService when the
     * signed-in user's id is one of the '-'-separated ids in upload_android_log.
     */
    public static void clearOrUpload(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File logDir = new File(app.getFilesDir(), LOG_DIR_NAME);
        if (!logDir.exists() && !logDir.mkdirs()) {
            Log.w("Logger", "cannot create log dir " + logDir.getAbsolutePath());
        }
        dir = logDir.getAbsolutePath() + File.separator;

        ConfigInfo cfg = SystemConfig.getConfigs(app);
        long expiryPeriod = cfg.getAndroid_log_expiry_period(10) * 24 * 60 * 60 * 1000L;
        // Same age rule as UploadLogService: measured from midnight of the file's date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        File[] logs = logDir.listFiles();
        if (logs != null) {
            for (File log : logs) {
                String name = log.getName();
                if (!name.contains(".")) {
                    continue;
                }
                try {
                    long fileTime = sdf.parse(name.substring(0, name.indexOf("."))).getTime();
                    if (new Date().getTime() - fileTime > expiryPeriod) {
                        d("delete expired log: " + name);
                        if (!log.delete()) {
                            w("cannot delete log: " + name);
                        }
                    }
                } catch (ParseException e) {
                    // not a daily log file; left alone
                }
            }
        }

        String receivers = cfg.getUpload_android_log("");
        UserInfo me = SPUtil.getUserLoginInfo(app);
        if (StringUtils.isNotBlank(receivers) && me != null && me.getId() != null) {
            for (String id : receivers.split("-")) {
                if (String.valueOf(me.getId()).equals(id.trim())) {
                    d("start uploading logs for user " + me.getId());
                    app.startService(new Intent(app, UploadLogService.class));
                    break;
                }
            }
        }
    }

    /**
     * Simple name of the class that called the facade, used as the logcat tag.
     */
    private static String tag() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        if (trace.length > 2) {
            String cls = trace[2].getClassName();
            cls = cls.substring(cls.lastIndexOf('.') + 1);
            int inner = cls.indexOf('$');
            return inner > 0 ? cls.substring(0, inner) : cls;
        }
        return "Logger";
    }

    private static void write(String level, String tag, String msg, Throwable tr) {
        String logDir = dir;
        if (logDir == null) {
            return;
        }
        synchronized (lock) {
            Date now = new Date();
            File file = new File(logDir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + LOG_SUFFIX);
            PrintWriter out = null;
            try {
                out = new PrintWriter(new FileWriter(file, true));
                out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                        + " " + level + "/" + tag + ": " + msg);
                if (tr != null) {
                    tr.printStackTrace(out);
                }
            } catch (IOException e) {
                Log.w("Logger", "cannot write log file " + file.getAbsolutePath(), e);
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
    }
}
