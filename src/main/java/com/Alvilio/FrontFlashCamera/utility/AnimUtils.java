/*
 * Lazily created singleton of ViewPropertyAnimator helpers, each pass lasting 300 ms. Every public
 * method builds its animation and hands it to end. end sets the duration and an end action that
 * applies the final visibility and then calls the callback with the view; the animator starts on
 * its own on the next frame.
 */
package com.Alvilio.FrontFlashCamera.utility;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * The view animations of the camera screen. Each calls its callback, when one is given, as the
 * animation ends.
 */
public class AnimUtils {
    private static AnimUtils animUtils = null;

    private static final long DURATION = 300;

    private AnimUtils() {
    }

    public static AnimUtils getInstance() {
        if (animUtils == null) {
            animUtils = new AnimUtils();
        }
        return animUtils;
    }

    public void slideInUpAnimation(View view, ICallBack callBack) {
        view.setVisibility(View.VISIBLE);
        // Slides back to translationY 0, the laid-out position; the view is made visible first so
        // the motion can be seen.
        end(view.animate().translationY(0), view, callBack, View.VISIBLE);
    }

    /**
     * The view moves down by its own height and is then hidden.
     */
    public void slideOutDownAnimation(View view, ICallBack callBack) {
        end(view.animate().translationY(view.getHeight()), view, callBack, View.INVISIBLE);
    }

    public void pulseAnimation(final View view, final ICallBack callBack) {
        // Grows to 1.2 in 150 ms, then end shrinks it back to 1 over 300 ms, 450 ms in all.
        view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(DURATION / 2).withEndAction(new Runnable() {
            @Override
            public void run() {
                end(view.animate().scaleX(1).scaleY(1), view, callBack, View.VISIBLE);
            }
        });
    }

    /**
     * Starts from the view's normal state each time, since one view is reused for every shot.
     */
    public void rotateOutUpLeftAnimation(View view, ICallBack callBack) {
        // Cancelling first stops a pass that is still running before the values are reset.
        view.animate().cancel();
        view.setRotation(0);
        view.setAlpha(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setVisibility(View.VISIBLE);
        // Ends turned -90 degrees, fully transparent and moved one width left and one height up,
        // while still VISIBLE.
        end(view.animate().rotation(-90).alpha(0).translationX(-view.getWidth()).translationY(-view.getHeight()), view, callBack, View.VISIBLE);
    }

    private void end(ViewPropertyAnimator animator, final View view, final ICallBack callBack, final int visibility) {
        animator.setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visibility);
                if (callBack != null)
                    callBack.onComplete(view);
            }
        });
    }
}
