/*
 * A serializable tag holding only its name, with a getter and no setter.
 */
package com.telbevo.app.android.bean;

import java.io.Serializable;

/**
 * 标签
 */
public class TagBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;

    public String getName() {
        return name;
    }
}
