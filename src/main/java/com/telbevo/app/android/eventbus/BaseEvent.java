package com.telbevo.app.android.eventbus;

import java.io.Serializable;

/**
 * An event posted on the EventBus; subscribers switch on its type.
 */
public class BaseEvent implements Serializable {

    public enum Type {
        STRING_EVENT, ADD_OTP, MAIN_ADD, MAIN_DEL, MAIN_UPDATE, MAIN_REFRESH, MAIN_COLLECT, MAIN_MOVE, LIBRARY_CHECK
    }

    /**
     * Set by each subclass constructor; null on a plain BaseEvent until assigned.
     */
    public Type type;
}
