package com.telbevo.app.android.eventbus;

import com.telbevo.app.android.bean.LibraryBeanItem;

/**
 * A vault (or one of the fixed views: all, collect, recycle, shareto) was picked to be shown.
 */
public class LibraryCheck extends BaseEvent {

    /**
     * Defaults to 0 and library to null if not set. The setters return this for chaining.
     */
    private int position;
    private LibraryBeanItem library;

    public LibraryCheck() {
        type = Type.LIBRARY_CHECK;
    }

    public LibraryCheck setPosition(int position) {
        this.position = position;
        return this;
    }

    public LibraryCheck setLibrary(LibraryBeanItem library) {
        this.library = library;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public LibraryBeanItem getLibrary() {
        return library;
    }
}
