/*
 * Holds one filter's fixed config and a mutable intensity that starts at 1; reset puts it back to
 * full strength.
 */
package com.Alvilio.FrontFlashCamera.gpuImagePlusHelper;

/**
 * A camera filter: its name, its rule for CameraGLSurfaceView.setFilterWithConfig and the
 * intensity it is applied at (0..1).
 */
public class Effect {
    public String name;
    public float value = 1;
    private final String config;

    public Effect(String name, String config) {
        this.name = name;
        this.config = config;
    }

    public String getConfig() {
        return config;
    }

    public void reset() {
        value = 1;
    }
}
