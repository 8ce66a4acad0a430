package com.telbevo.app.android.utils;

import java.io.File;

/**
 * 文件删除工具类
 */
public class FileUtils2 {

    /**
     * 删除文件，目录连同其内容一起删除；文件不存在时返回 false
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first, since only an empty directory can be deleted; a child
                    // that fails makes the delete below return false.
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }
}
