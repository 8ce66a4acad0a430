/*
 * Public fields for one trusted network, filled directly.
 */
package com.telbevo.app.android.bean;

/**
 * 信任的 Wi-Fi
 */
public class WifiBean {
    public String id;
    public String name;
    public String mac;
}
