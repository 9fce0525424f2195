/*
 * Serializable, so whole layout lists can be written to a file and read back.
 */
package com.Alvilio.FrontFlashCamera.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A collage layout: its cells, its preview (a mipmap id written in decimal) and its size in the
 * units of its frames.
 */
public class LayoutDefinition implements Serializable {
	/**
	 * Not unique across layouts; MainFrag tells such layouts apart by their number of frames as
	 * well.
	 */
	public int layoutID;
	public ArrayList<Frame> frames;
	public String previewPath;
	public float width;
	public float height;
	/**
	 * Expected to equal frames.size(), as the store's tests check for every built-in layout.
	 */
	public int framesCount;

	/**
	 * The third argument is not used by the built-in layouts, which all pass null.
	 */
	public LayoutDefinition(int layoutID, ArrayList<Frame> frames, Object unused, String previewPath, float width, float height, int framesCount) {
		this.layoutID = layoutID;
		this.frames = frames;
		this.previewPath = previewPath;
		this.width = width;
		this.height = height;
		this.framesCount = framesCount;
	}
}
