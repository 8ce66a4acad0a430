package com.telbevo.app.android.bean;

/**
 * 上传的文件
 * One file part of a multipart upload: the form field name, the bytes and the file name sent
 * with them.
 */
public class FormFile {

    public String name;

    public byte[] data;

    public String fileName;

    /**
     * The array is stored as given, not copied, so later changes to it reach the upload.
     */
    public FormFile(String name, byte[] data, String fileName) {
        this.name = name;
        this.data = data;
        this.fileName = fileName;
    }
}
