package com.telbevo.app.android.eventbus;

/**
 * An event carrying one text value, such as "refresh" after an account was changed.
 */
public class StringEvent extends BaseEvent {

    /**
     * Set directly, not through a setter; null until assigned.
     */
    public String value;

    public StringEvent() {
        type = Type.STRING_EVENT;
    }
}
