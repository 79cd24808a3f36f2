/*
 * Reads the app's label, its version name and its manifest meta-data through the package manager
 * of the application context.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.elnorex.phonelocation.MyApplication;

public class PublicUtil {

    public static String getAppName() {
        Context context = MyApplication.appContext;
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName() {
        PackageInfo info = getAppInfo();
        // Null when the package lookup fails.
        return info == null ? null : info.versionName;
    }

    public static PackageInfo getAppInfo() {
        Context context = MyApplication.appContext;
        try {
            // Flags of 0 ask for no extra data, which is enough for versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * aapt stores a numeric meta-data value (such as a QQ number) as an int, so it is read as any
     * object and turned into text.
     */
    public static String metadata(String key) {
        Context context = MyApplication.appContext;
        try {
            Bundle data = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares no meta-data, so a missing key and
            // missing meta-data both give null.
            Object value = data == null ? null : data.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
