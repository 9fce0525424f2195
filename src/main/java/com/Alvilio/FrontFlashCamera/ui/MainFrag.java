/*
 * Builds a black FrameLayout and, once it has been laid out, adds one centre-cropped ImageView per
 * path, sized and placed from the matching layout's frames. Glide loads each image into its cell.
 * The paths and layout id come from the arguments MainActivity sets, and path i goes into frame i,
 * so the layout needs at least as many frames as there are paths.
 */
package com.Alvilio.FrontFlashCamera.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.Alvilio.FrontFlashCamera.model.Frame;
import com.Alvilio.FrontFlashCamera.model.LayoutDefinition;
import com.Alvilio.FrontFlashCamera.model.LayoutDefinitionCategory;
import com.Alvilio.FrontFlashCamera.model.SaveSerializableFile;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Shows the photos in the cells of their collage layout.
 */
public class MainFrag extends Fragment {

    public static final String PATHS = "paths";
    public static final String LAYOUT_ID = "layoutID";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final FrameLayout collage = new FrameLayout(getActivity());
        collage.setBackgroundColor(Color.BLACK);
        // Posting defers the work until after the first layout pass, since getWidth and getHeight
        // are still 0 in onCreateView.
        collage.post(new Runnable() {
            @Override
            public void run() {
                showPhotos(collage);
            }
        });
        return collage;
    }

    /**
     * Two built-in layouts share a layoutID, so the layout is looked up among those with as many
     * cells as there are photos.
     */
    private void showPhotos(FrameLayout collage) {
        ArrayList<String> paths = getArguments().getStringArrayList(PATHS);
        int layoutID = getArguments().getInt(LAYOUT_ID);
        LayoutDefinition layout = null;
        // The search runs over the list filtered by the number of paths, and the first layout with
        // the id is kept.
        for (LayoutDefinitionCategory category : SaveSerializableFile.getInstance().getFrameList(getActivity(), paths.size()).categories)
            for (LayoutDefinition definition : category.layoutDefinitions)
                if (layout == null && definition.layoutID == layoutID)
                    layout = definition;

        for (int i = 0; i < paths.size(); i++) {
            Frame frame = layout.frames.get(i);
            FrameLayout.LayoutParams params;
            if (frame.width == 0 || frame.height == 0) {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                // One scale for both axes keeps the layout's shape. For example, a 1080x1920
                // collage and a 600x600 layout give min(1.8, 3.2) = 1.8, so a 300-unit cell
                // becomes 540 px and its margins are scaled the same way.
                float scale = Math.min(collage.getWidth() / layout.width, collage.getHeight() / layout.height);
                params = new FrameLayout.LayoutParams(Math.round(frame.width * scale), Math.round(frame.height * scale));
                params.leftMargin = Math.round(frame.left * scale);
                params.topMargin = Math.round(frame.top * scale);
            }
            ImageView cell = new ImageView(getActivity());
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            collage.addView(cell, params);
            // Glide.with(this) ties the loads to this fragment, so they stop when it is destroyed.
            Glide.with(this).load(paths.get(i)).into(cell);
        }
    }
}
