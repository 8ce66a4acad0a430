package com.telbevo.app.android.eventbus;

import com.telbevo.app.android.bean.ListPsdBean;

/**
 * The entry at this list position was edited; the bean is its new state.
 */
public class Event_update extends BaseEvent {

    /**
     * Defaults to 0, which is a real position, if setPosition is not called. bean is null until
     * setPassword.
     */
    private int position;
    private ListPsdBean bean;

    public Event_update() {
        type = Type.MAIN_UPDATE;
    }

    public Event_update setPosition(int position) {
        this.position = position;
        return this;
    }

    public Event_update setPassword(ListPsdBean bean) {
        this.bean = bean;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public ListPsdBean getBean() {
        return bean;
    }
}
