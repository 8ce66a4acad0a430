/*
 * Holds a logo's id and pic Strings in public fields and is Serializable with a fixed version id.
 */
package com.telbevo.app.android.bean;

import java.io.Serializable;

public class LogoBean implements Serializable {

    private static final long serialVersionUID = -2000142429000768L;
    public String id, pic;

    @Override
    public String toString() {
        return "LogoBean [id=" + id + ", pic=" + pic + "]";
    }

}
