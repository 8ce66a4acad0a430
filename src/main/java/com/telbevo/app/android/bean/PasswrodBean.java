/*
 * Serializable holder of one entry's values as public Strings, with a toString that prints every
 * field in declaration order.
 */
package com.telbevo.app.android.bean;

import java.io.Serializable;

public class PasswrodBean implements Serializable {

	/**
	 * Fixed version id: changing it makes earlier serialized instances fail to read back with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -1300175761108912123L;
	public String id/* 账号全拼 */, name/* 标题 */, email/* 账号 */, password/* 密码 */, url/* 网网址 */,
			tag/* 备注 */, iscollect/* 是否收藏 */, logo/* 图标 */, uuid /* 编号 */,
			url_id;

	@Override
	public String toString() {
		return "PasswrodBean{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", email='" + email + '\'' +
				", password='" + password + '\'' +
				", url='" + url + '\'' +
				", tag='" + tag + '\'' +
				", iscollect='" + iscollect + '\'' +
				", logo='" + logo + '\'' +
				", uuid='" + uuid + '\'' +
				", url_id='" + url_id + '\'' +
				'}';
	}
}
