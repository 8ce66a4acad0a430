/*
 * Holds the position, size, tag and pressed state of one circular target in a gesture grid, and
 * tests whether a touch point falls inside that circle.
 */
package com.telbevo.app.android.weight;

public class GestureCycle {
	private int centerX;

	private int centerY;

	private int width;

	private int height;

	private float radius;

	private Integer tag;

	private boolean pressed;

	private int row;

	private int column;

	public int getCenterX() {
		return centerX;
	}

	public void setCenterX(int centerX) {
		this.centerX = centerX;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getCenterY() {
		return centerY;
	}

	public void setCenterY(int centerY) {
		this.centerY = centerY;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public Integer getTag() {
		return tag;
	}

	public void setTag(Integer tag) {
		this.tag = tag;
	}

	public boolean isPressed() {
		return pressed;
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	/**
	 * A point hits when its Euclidean distance from the center is strictly less than the radius.
	 * With center (100,100) and radius 30, the point (120,120) is about 28.3 away and hits, while
	 * (130,100) is exactly 30 away and misses.
	 */
	public boolean isHit(int x, int y) {
		double distance = Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY));
		return distance < radius ? true : false;
	}
}
