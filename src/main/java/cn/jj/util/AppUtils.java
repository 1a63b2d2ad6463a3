/*
 * Static helpers that ask the package manager about this app's meta-data and version name, and
 * whether another package is installed. Another helper finds a shared preferences file on disk. A
 * NameNotFoundException from a lookup becomes null, "" or false instead of escaping to the caller.
 */
package cn.jj.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;

/**
 * What the package manager knows of this app and others.
 */
public class AppUtils {

    /**
     * The app's meta-data, or null when it declares none.
     */
    public static Bundle getAppMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest has no meta-data entries.
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A package with no versionName gives "" rather than null.
            return null == name ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The file path of the named shared preferences, or "" when that file does not exist.
     */
    public static String getSharedPrefsPath(Context context, String name) {
        // The path follows the data directory's shared_prefs/<name>.xml layout; for example, the
        // name "user" gives <dataDir>/shared_prefs/user.xml.
        File file = new File(context.getApplicationInfo().dataDir, "shared_prefs/" + name + ".xml");
        return file.exists() ? file.getAbsolutePath() : "";
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra data; only whether the lookup throws matters here.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
