/*
 * Resumes the activity, drains the main looper, and only then renders the decor view into the PNG.
 */
package com.Alvilio.FrontFlashCamera.ui;

import android.graphics.Bitmap;

import com.Alvilio.FrontFlashCamera.utility.ImageUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: launches MainActivity in Robolectric and saves what its screen shows to
 * target/screenshot.png. Not a test: the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs main-thread tasks due within one simulated second, such as posted view work, so the
        // capture is not taken before they apply.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Bitmap bitmap = ImageUtility.getInstance().loadBitmapFromView(activity.getWindow().getDecorView());
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality of 100 has no effect; the target folder must already
            // exist or opening the stream throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
