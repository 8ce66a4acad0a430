package com.telbevo.app.android.weight;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The 3x3 gesture lock of the unlock screens. It is RegistGesturLockView: the same view, keys
 * ("xiaomao" checks the drawing with the server, "regist" stores it, any other key is the gesture
 * to match) and listener, under the name the unlock screens use.
 */
public class GestureLockView extends RegistGesturLockView {

    /**
     * All drawing, touch handling and key handling come from RegistGesturLockView.
     */
    public GestureLockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureLockView(Context context) {
        super(context);
    }

    /**
     * Adds nothing to GestureFinishListener. It lets the unlock screens name the listener through
     * this class.
     */
    public interface OnGestureFinishListener extends GestureFinishListener {
    }
}
