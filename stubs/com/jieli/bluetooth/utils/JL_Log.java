// Stands in for the JieLi RCSP SDK's logger: logcat plus one file a day in getSaveLogPath.
package com.jieli.bluetooth.utils;

import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class JL_Log {
    private JL_Log() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        save("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        save("I", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        save("E", tag, msg);
    }

    // <external or internal files dir>/jl_log
    public static String getSaveLogPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) dir = context.getFilesDir();
        File logDir = new File(dir, "jl_log");
        logDir.mkdirs();
        return logDir.getAbsolutePath();
    }

    private static synchronized void save(String level, String tag, String msg) {
        Date now = new Date();
        String name = "jl_log_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".txt";
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        try (FileWriter writer = new FileWriter(new File(getSaveLogPath(Utils.getApp()), name), true)) {
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w("JL_Log", "log file not written", e);
        }
    }
}
