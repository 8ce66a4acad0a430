package com.telbevo.app.android.bean;

import java.io.Serializable;

/**
 * 推送接收bean
 */
public class PushReceiverBean implements Serializable {

    /**
     * Fixed so serialized push payloads stay compatible while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;
    // 推送消息 ID
    public String push_id;
    // parkey
    public String parkey;
    // 推送类型
    public String pt;
    // 用户名
    public String user;
    /**
     * Public fields are read and written directly, with no accessors.
     */
    public String appid;
    //  信息
    public String message;
    // 类型
    public String type;
    // 推送数据
    public String data;
}
