package com.telbevo.app.android.eventbus;

/**
 * The entry at this list position left the shown list (moved to or out of the trash, or flushed).
 */
public class Event_del extends BaseEvent {

    /**
     * Defaults to 0, which is a real position, if setPosition is not called.
     */
    private int position;

    public Event_del() {
        type = Type.MAIN_DEL;
    }

    public Event_del setPosition(int position) {
        this.position = position;
        return this;
    }

    public int getPosition() {
        return position;
    }
}
