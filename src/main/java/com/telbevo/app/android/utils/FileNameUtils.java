/*
 * Returns the text after the last dot in a path's final segment.
 */
package com.telbevo.app.android.utils;

import java.io.File;

/**
 * 文件名工具类
 */
public class FileNameUtils {

    /**
     * 取文件扩展名（不含点），没有扩展名时返回 ""
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        // Only the last segment is searched, so a dot in a directory name is ignored, and x.tar.gz
        // gives gz.
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
