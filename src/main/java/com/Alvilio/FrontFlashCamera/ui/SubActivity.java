/*
 * Runs the same camera screen with CameraFrag's PROVIDE_RESULT flag set, so the fragment hands its
 * picture back to the caller instead of moving on to MainFrag.
 */
package com.Alvilio.FrontFlashCamera.ui;

import android.os.Bundle;

import com.Alvilio.FrontFlashCamera.baseclass.BaseActivity;

/**
 * Takes one picture for its caller: finishes with RESULT_OK and the extra "path".
 */
public class SubActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = new Bundle();
        arguments.putBoolean(CameraFrag.PROVIDE_RESULT, true);
        showCamera(savedInstanceState, arguments);
    }
}
