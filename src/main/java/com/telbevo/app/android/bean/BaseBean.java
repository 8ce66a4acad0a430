/*
 * Empty Serializable root, so every bean extending it is Serializable without declaring the
 * interface itself.
 */
package com.telbevo.app.android.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
}
