package com.telbevo.app.android.weight;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The 3x3 gesture lock of the change-gesture screen. It is RegistGesturLockView: the same view, keys
 * ("xiaomao" checks the drawing with the server, "regist" stores it, any other key is the gesture
 * to match) and listener, under the name that screen uses.
 */
public class Alter_GestureLockView extends RegistGesturLockView {

    /**
     * All drawing, touch handling and key handling come from RegistGesturLockView.
     */
    public Alter_GestureLockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Alter_GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Alter_GestureLockView(Context context) {
        super(context);
    }

    /**
     * Adds nothing to GestureFinishListener. It lets callers name the listener through this class.
     */
    public interface OnGestureFinishListener extends GestureFinishListener {
    }
}
