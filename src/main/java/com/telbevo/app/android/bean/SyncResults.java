/*
 * Receives a sync page as a last_timestamp plus raw strings, and turns those strings into
 * SyncResult objects only when getData is called.
 */
package com.telbevo.app.android.bean;

import com.telbevo.app.android.common.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * data 中的每一项都是 JSON 字符串，取出时再逐项解析为 SyncResult
 */
public class SyncResults {

    private String last_timestamp;

    private List<String> data;

    public String getLast_timestamp() {
        return last_timestamp;
    }

    public void setLast_timestamp(String last_timestamp) {
        this.last_timestamp = last_timestamp;
    }

    /**
     * Builds a new list on every call, so parsing is repeated and edits to the returned list are
     * lost. An empty data list gives an empty result, while a null data field throws
     * NullPointerException at the loop.
     */
    public List<SyncResult> getData() {

        List<SyncResult> list = new ArrayList<>();

        for (String content : data) {

            // The result keeps data order, with one entry per string.
            SyncResult syncResult = JsonParser.fromJson(content,SyncResult.class);
            list.add(syncResult);
        }
        return list;
    }

    /**
     * Stores the strings as given; nothing is parsed until getData.
     */
    public void setData(List<String> data) {
        this.data = data;
    }
}
