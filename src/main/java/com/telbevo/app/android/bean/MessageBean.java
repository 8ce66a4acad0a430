/*
 * Serializable holder for a single notice_length value, stored as a String.
 */
package com.telbevo.app.android.bean;

import java.io.Serializable;

public class MessageBean implements Serializable {
    public String notice_length;

}
