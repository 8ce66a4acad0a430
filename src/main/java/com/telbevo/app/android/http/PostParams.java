package com.telbevo.app.android.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 上传请求的文本参数
 * The text fields of a multipart upload (HttpUploader), in the order they were added.
 */
public class PostParams {

    /**
     * Keeps insertion order; adding a name again replaces its value in its first place.
     */
    final Map<String, String> fields = new LinkedHashMap<String, String>();

    public PostParams addParam(String name, String value) {
        fields.put(name, value != null ? value : "");
        return this;
    }
}
