/*
 * Lazily created singleton of bitmap and file helpers that together turn a camera bitmap and a
 * rendered overlay view into a JPEG file. The overlay sets the output size and the camera picture
 * sits under it.
 */
package com.Alvilio.FrontFlashCamera.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Drawing, merging and saving of the captured pictures.
 */
public class ImageUtility {
    private static ImageUtility imageUtility = null;

    private ImageUtility() {
    }

    public static ImageUtility getInstance() {
        if (imageUtility == null) {
            imageUtility = new ImageUtility();
        }
        return imageUtility;
    }

    /**
     * A new, distinctly named file in folderName under parent, or under the pictures folder when
     * parent is null.
     */
    public File getOutputMediaFile(File parent, String folderName, String extension) {
        if (parent == null)
            parent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File folder = new File(parent, folderName);
        folder.mkdirs();
        try {
            // createTempFile puts random digits between IMG_ and the extension and creates the
            // empty file, so two calls never return the same name.
            return File.createTempFile("IMG_", extension, folder);
        } catch (IOException e) {
            // If the folder cannot be made, createTempFile fails and its IOException comes back as
            // an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public Bitmap loadBitmapFromView(View view) {
        // The view must already be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The camera picture is shifted left by differenceWidth, centring it on the overlay, and the
     * overlay is drawn over it.
     */
    public Bitmap mergeBitmap(Bitmap camera, Bitmap overlay, int differenceWidth) {
        Bitmap merged = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        // Example: a 1120-pixel camera frame on a 1080 overlay with differenceWidth 20 shows
        // columns 20 to 1099; the 20 columns on each side fall outside the canvas.
        canvas.drawBitmap(camera, -differenceWidth, 0, null);
        canvas.drawBitmap(overlay, 0, 0, null);
        return merged;
    }

    public String saveBitmapToPath(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            // On a write error the stack trace is printed and the path is still returned.
            e.printStackTrace();
        }
        return path;
    }
}
