/*
 * Feeds every touch to a GestureDetector whose listener maps a single tap to onClick and a fling
 * to one of four swipe hooks. The hooks are empty here, so subclasses override only what they use.
 * onTouch returns what the detector returns, which tells the view whether the event was consumed.
 */
package com.Alvilio.FrontFlashCamera.component;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns the touches on a view into swipes (the larger distance of a fling decides its direction)
 * and taps. The caller overrides the methods it needs.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the view keep sending the rest of the gesture;
                // returning false would lose the later fling and tap.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onClick();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();
                // Ties and zero movement fall to the vertical branch. For example, dx -300 with dy
                // 0 gives onSwipeLeft, while dx 0 with dy 0 gives onSwipeTop.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (diffX > 0)
                        onSwipeRight();
                    else
                        onSwipeLeft();
                } else if (diffY > 0) {
                    onSwipeBottom();
                } else {
                    onSwipeTop();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    public void onClick() {
    }
}
