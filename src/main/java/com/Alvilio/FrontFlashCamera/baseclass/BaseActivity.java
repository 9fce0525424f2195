/*
 * Shared setup for the activities: showCamera sets the main layout and adds a CameraFrag with the
 * caller's arguments to its container, and showAdView toggles the banner placeholder.
 */
package com.Alvilio.FrontFlashCamera.baseclass;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.Alvilio.FrontFlashCamera.R;
import com.Alvilio.FrontFlashCamera.ui.CameraFrag;

/**
 * The app's activities: each shows the camera in its container above the ad banner placeholder.
 */
public class BaseActivity extends AppCompatActivity {

    protected void showCamera(Bundle savedInstanceState, Bundle arguments) {
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores the existing CameraFrag, so adding
        // another would stack a second camera.
        if (savedInstanceState == null) {
            CameraFrag cameraFrag = new CameraFrag();
            cameraFrag.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.container, cameraFrag).commit();
        }
    }

    public void showAdView(boolean show) {
        findViewById(R.id.adView).setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
