package com.telbevo.app.android.eventbus;

/**
 * The members of the entry at this list position (or of the shown vault) changed; -1 when no
 * position is known.
 */
public class Event_refresh extends BaseEvent {

    /**
     * Defaults to 0, not -1. "No position" must be set as -1 explicitly.
     */
    private int position;

    public Event_refresh() {
        type = Type.MAIN_REFRESH;
    }

    public Event_refresh setPosition(int position) {
        this.position = position;
        return this;
    }

    public int getPosition() {
        return position;
    }
}
