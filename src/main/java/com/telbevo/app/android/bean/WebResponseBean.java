/*
 * Binds the JSON keys errmsg and err through @SerializedName, so the fields can be renamed while
 * the keys stay fixed; err stays 0 when absent.
 */
package com.telbevo.app.android.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 网络请求返回参数
 */
public class WebResponseBean implements Serializable {
	@SerializedName("errmsg") public String errmsg;
	@SerializedName("err") public int err;
}
