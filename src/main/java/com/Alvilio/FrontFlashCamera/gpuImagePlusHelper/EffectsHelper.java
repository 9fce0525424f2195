/*
 * One static array shared by every screen, so an intensity changed in one Effect stays with it
 * until reset is called.
 */
package com.Alvilio.FrontFlashCamera.gpuImagePlusHelper;

public class EffectsHelper {

    /**
     * The first effect has no rule: the picture is taken unfiltered and no intensity is offered.
     */
    public static final Effect[] effects = {
            new Effect("Normal", ""),
            new Effect("Mono", "@adjust saturation 0"),
            new Effect("Vivid", "@adjust saturation 1.6"),
            new Effect("Bright", "@adjust brightness 0.25"),
            new Effect("Contrast", "@adjust contrast 1.5"),
            new Effect("Warm", "@adjust whitebalance 0.4 1"),
    };
}
