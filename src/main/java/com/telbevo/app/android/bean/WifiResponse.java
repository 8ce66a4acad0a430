/*
 * Extends BaseResponse with id and ip strings, and its toString prints only those two, leaving
 * inherited fields out.
 */
package com.telbevo.app.android.bean;

public class WifiResponse extends BaseResponse {
	private static final long serialVersionUID = 12322478122300012L;
	public String id;
	public String ip;

	@Override
	public String toString() {
		return "WifiResponse [id=" + id + ", ip=" + ip + "]";
	}
}
