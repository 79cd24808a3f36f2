/*
 * Lists the names of plain files directly inside one directory. Subdirectories are skipped. A path
 * that is not a readable directory makes listFiles return null, which yields an empty list rather
 * than an exception.
 */
package com.elnorex.ad;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    public static List<String> getFilesAllName(String dir) {
        List<String> names = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    names.add(file.getName());
                }
            }
        }
        return names;
    }
}
