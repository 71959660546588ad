package net.appkraft.parallax;

import android.view.MotionEvent;

/**
 * Interface definition for a callback to be invoked when a onTouch event is invoked
 */
public interface OnTouchEventListener {

    /**
     * Callback method to be invoked on a touch event
     */
    public void onTouchEvent(MotionEvent event);
}
