/*
 * Stand-in for the GPU camera-filter library's preview view, which is not served: its camera
 * device, OpenGL renderer and native code do not run here. It keeps which camera faces, the sizes,
 * the filter rule and intensity it is given, and the flash mode; no pixels are filtered. The
 * preview is a plain mid-grey frame. A picture is the image file named by the system property
 * camera.frame, or else a plain mid-grey frame of the picture size.
 */
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.wysaid.camera.CameraInstance;

import java.util.Arrays;
import java.util.List;

/**
 * Extends SurfaceView, not GLSurfaceView as the library does, so no GL thread or renderer exists.
 */
public class CameraGLSurfaceView extends SurfaceView {

    public interface OnCreateCallback {
        void createOver(boolean success);
    }

    public interface TakePictureCallback {
        void takePictureOK(Bitmap bmp);
    }

    /** The flash modes a back camera takes; the front camera has no flash. */
    private static final List<String> BACK_FLASH_MODES = Arrays.asList(Camera.Parameters.FLASH_MODE_AUTO,
            Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);

    private boolean front;
    public int recordWidth, recordHeight;
    public int pictureWidth = 480, pictureHeight = 640;
    public boolean fitFullView;
    public String filterConfig = "";
    public float filterIntensity = 1;
    public String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    /** Whether the back camera has a flash; one without takes no flash mode. */
    public boolean hasFlash = true;
    private OnCreateCallback onCreateCallback;

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The preview shows the same plain frame that a picture gives.
        setBackgroundColor(0xFF808080);
    }

    public void presetCameraForward(boolean isFront) {
        front = isFront;
    }

    public boolean isCameraBackForward() {
        return !front;
    }

    public void switchCamera() {
        front = !front;
    }

    public void presetRecordingSize(int width, int height) {
        recordWidth = width;
        recordHeight = height;
    }

    /**
     * isBigger is ignored and the size is kept as asked, where the library picks a supported size.
     */
    public void setPictureSize(int width, int height, boolean isBigger) {
        pictureWidth = width;
        pictureHeight = height;
    }

    public void setFitFullView(boolean fit) {
        fitFullView = fit;
    }

    public void setOnCreateCallback(OnCreateCallback callback) {
        onCreateCallback = callback;
    }

    public void setFilterWithConfig(String config) {
        filterConfig = config;
    }

    public void setFilterIntensity(float intensity) {
        filterIntensity = intensity;
    }

    /**
     * Returns whether the camera took the mode.
     */
    public boolean setFlashLightMode(String mode) {
        if (front || !hasFlash || !BACK_FLASH_MODES.contains(mode))
            return false;
        flashMode = mode;
        return true;
    }

    /**
     * Fires the shutter, then hands the picture over on the main thread; a closed camera gives
     * none.
     */
    public void takePicture(final TakePictureCallback callback, Camera.ShutterCallback shutterCallback,
                            String config, float intensity, boolean mirror) {
        // config, intensity and mirror are ignored here; the library applies them to the picture.
        if (!CameraInstance.getInstance().isCameraOpened())
            return;
        if (shutterCallback != null)
            shutterCallback.onShutter();
        takeShot(callback);
    }

    public void takeShot(final TakePictureCallback callback) {
        if (!CameraInstance.getInstance().isCameraOpened())
            return;
        post(new Runnable() {
            @Override
            public void run() {
                callback.takePictureOK(picture());
            }
        });
    }

    private Bitmap picture() {
        String file = System.getProperty("camera.frame");
        if (file != null)
            return BitmapFactory.decodeFile(file).copy(Bitmap.Config.ARGB_8888, true);
        Bitmap bitmap = Bitmap.createBitmap(pictureWidth, pictureHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF808080);
        return bitmap;
    }

    public void release(Runnable onReleased) {
        if (onReleased != null)
            onReleased.run();
    }

    public void onResume() {
        CameraInstance.getInstance().openCamera();
        if (onCreateCallback != null)
            onCreateCallback.createOver(true);
    }

    /**
     * Empty here, so the camera stays marked open after pause; the library's onPause stops the
     * camera.
     */
    public void onPause() {
    }
}
