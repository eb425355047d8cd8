/*
 * Reads a "debug_mode" flag from the app's manifest meta-data and gives a logging entry point.
 * debugLog passes its tag and message to log at Log.DEBUG level.
 */
package jp.co.torsavex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class FmUtil {

    private static final String DEFALT_TAG = FmUtil.class.getSimpleName();
    private static final String DEFALT_MASSAGE = "null massage!!";


    public static boolean isDebug(Context context) {
        boolean debug = false;
        ApplicationInfo appinfo;
        try {
            // GET_META_DATA is needed, or ApplicationInfo.metaData is not filled in.
            appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = appinfo.metaData;
            // Bundle.getBoolean returns false when the key is absent.
            debug = data.getBoolean("debug_mode");
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the flag stays false.
            e.printStackTrace();
        }
        return debug;
    }

    public static void debugLog(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    public static void log(int logLevel, String tag, String message) {
    }
}
