// Stand-in for XUpdate (com.github.xuexiangjys:XUpdate): not the real library; only the members the app calls.
package com.xuexiang.xupdate.utils;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /** A File for the path, or null for a null or blank path. */
    public static File getFileByPath(String filePath) {
        return filePath == null || filePath.trim().isEmpty() ? null : new File(filePath);
    }
}
