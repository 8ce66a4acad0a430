/*
 * Creates directories, writes streams and assets to files, and deletes files or whole directory
 * trees. copyAsset opens an asset and passes it to writeStream, which first makes the parent
 * directory through ensureParentDirectory and ensureDirectory; success is 0 and failure -1.
 */
package com.telbevo.app.android.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class FileUtils {
    private static final Class<?>[] argTypes = {String.class, int.class, int.class, int.class};

    /**
     * Each state prints its label through toString instead of its constant name.
     */
    public static enum FileState{
        /**
         * 是一个目录
         */
        FState_Dir("I am director!"),
        /**
         * 是一个文件
         */
        FState_File("I am file!"),
        /**
         * 这个东西已经消失了
         */
        FState_None("I am a ghost!"),
        /**
         * 这是什么鸟东西？
         */
        FState_Other("I am not human!");
        private String label;
        private FileState(String fslab) {
            this.label = fslab;
        }
        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * 保证文件存在，不存在是创建一个目录
     * @param dir
     * @return
     */
    public static int ensureDirectory(File dir) {
        // A plain file at the path is deleted so a directory can be made in its place; an existing
        // directory returns 0 at once.
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                dir.delete();
            } else {
                return 0;
            }
        }

        if (!dir.mkdirs()) {
            return -1;
        }

        return 0;
    }

    /**
     * 确保文件的父目录存在
     * @param f
     */
    public static void ensureParentDirectory(File f) {
        File parent = f.getParentFile();
        if (parent != null) {
            if (!parent.isDirectory()) {
                ensureDirectory(parent);
            }
        }
    }

    /**
     * 写文件到磁盘
     * @param fo 文件的目标路径
     * @param is 文件的数据流
     * @param isAppend 是否追加
     * @return 0 成 -1 败
     */
    public static int writeStream(File fo, InputStream is, boolean isAppend) {
        ensureParentDirectory(fo);
        FileOutputStream os = null;
        int retCode = -1;
        try {
            os = new FileOutputStream(fo, isAppend);
            // Copies in 32 KiB chunks until read returns -1; the file is truncated first unless
            // isAppend is true. The input stream is left open for the caller to close.
            byte[] b = new byte[32 * 1024];
            int rcnt = 0;
            while ((rcnt = is.read(b)) != -1) {
                os.write(b, 0, rcnt);
            }
            os.flush();
            retCode = 0;
        } catch (Exception e) {
            retCode = -1;
        } finally {
            try {
                // If opening the file failed, os is null and this close throws, which the empty
                // catch swallows.
                os.close();
            } catch (Exception e) {
            }
        }
        return retCode;
    }
    /**
     * 拷贝资源中的文件到手机上
     * @param ctx
     * @param assetPath
     * @param target
     * @return
     */
    public static int copyAsset(Context ctx, String assetPath, File target) {
        int retCode = -1;
        InputStream is = null;
        try {
            AssetManager am = ctx.getAssets();
            is = am.open(assetPath);
            retCode = writeStream(target, is, false);
        } catch (Exception e) {
            retCode = -1;
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
        return retCode;
    }

    /**
     * 删除文件，目录连同其内容一起删除；文件不存在时返回 false
     */
    public static boolean deleteFile(File file) {
        // Children go first because File.delete fails on a non-empty directory; only the top-level
        // result is returned, so a child that cannot be deleted shows up as false here.
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }
}
