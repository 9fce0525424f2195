/*
 * Stand-in for the GPU camera-filter library's camera device, which is not served and whose
 * device and native code do not run here. It only keeps whether the camera is open.
 */
package org.wysaid.camera;

public class CameraInstance {
    private static CameraInstance instance;

    private boolean opened;

    public static synchronized CameraInstance getInstance() {
        if (instance == null)
            instance = new CameraInstance();
        return instance;
    }

    /**
     * Only sets a flag; no camera device is opened.
     */
    public void openCamera() {
        opened = true;
    }

    public void stopCamera() {
        opened = false;
    }

    public boolean isCameraOpened() {
        return opened;
    }
}
