/*
 * Declares a single-method callback for delivering one completion result.
 */
package com.Alvilio.FrontFlashCamera.utility;

public interface ICallBack {
    /**
     * The result is an untyped Object, so implementers must cast it.
     */
    void onComplete(Object object);
}
