/*
 * Holds two int values, logo and name, with plain getters and setters and no other behavior.
 */
package com.telbevo.app.android.bean;

public class MyListviewModel {

	public int getLogo() {
		return logo;
	}

	public void setLogo(int logo) {
		this.logo = logo;
	}

	public int getName() {
		return name;
	}

	public void setName(int name) {
		this.name = name;
	}

	private int logo;
	private int name;
}
