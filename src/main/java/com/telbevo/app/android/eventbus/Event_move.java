package com.telbevo.app.android.eventbus;

import com.telbevo.app.android.bean.ListPsdBean;

/**
 * The entry at this list position was moved to another vault; the bean carries its new vault.
 */
public class Event_move extends BaseEvent {

    /**
     * Defaults to 0, which is a real position, if setPosition is not called. bean is null until
     * setPassword.
     */
    private int position;
    private ListPsdBean bean;

    public Event_move() {
        type = Type.MAIN_MOVE;
    }

    public Event_move setPosition(int position) {
        this.position = position;
        return this;
    }

    public Event_move setPassword(ListPsdBean bean) {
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
