/*
 * Event carrying a list position and the changed entry; the constructor fixes its type to
 * MAIN_COLLECT.
 */
package com.telbevo.app.android.eventbus;

import com.telbevo.app.android.bean.ListPsdBean;

/**
 * The collect (favourite) flag of the entry at this list position changed.
 */
public class Event_collect extends BaseEvent {

    private int position;
    private ListPsdBean bean;

    public Event_collect() {
        type = Type.MAIN_COLLECT;
    }

    /**
     * Setters return this so they chain; an unset position reads as 0 and an unset bean as null.
     */
    public Event_collect setPosition(int position) {
        this.position = position;
        return this;
    }

    public Event_collect setPsdBean(ListPsdBean bean) {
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
