package com.telbevo.app.android.eventbus;

import com.telbevo.app.android.bean.ListPsdBean;

/**
 * A password entry was created (added or copied into a vault); the list inserts it.
 */
public class Event_add extends BaseEvent {

    /**
     * Null until setPassword. The setter returns this so the event can be built in one expression.
     */
    private ListPsdBean bean;

    public Event_add() {
        type = Type.MAIN_ADD;
    }

    public Event_add setPassword(ListPsdBean bean) {
        this.bean = bean;
        return this;
    }

    public ListPsdBean getBean() {
        return bean;
    }
}
