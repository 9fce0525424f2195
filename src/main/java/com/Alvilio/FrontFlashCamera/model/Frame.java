/*
 * Stores one cell's rectangle in its layout's units, plus an int for its marker image. A width or
 * height of 0 means the cell covers the whole picture, which FocusView and MainFrag both test for.
 */
package com.Alvilio.FrontFlashCamera.model;

import java.io.Serializable;

/**
 * One cell of a collage layout, in the layout's units, with the image that marks it as the next
 * cell to capture.
 */
public class Frame implements Serializable {
	public float left;
	public float top;
	public float width;
	public float height;
	public int preImageForCapture;

	public Frame(float left, float top, float width, float height, int preImageForCapture) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.preImageForCapture = preImageForCapture;
	}
}
