/*
 * Returns the path of a cache folder inside the app's files directory, creating the folder if
 * needed on each call.
 */
package com.elnorex.phonelocation.util;

import com.elnorex.phonelocation.MyApplication;

import java.io.File;

public class PathUtil {

    public static String getFileCacheDir() {
        File dir = new File(MyApplication.appContext.getFilesDir(), "cache");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
