/*
 * Entry activity: it shows the camera and sends MainFrag either the captured paths, through
 * goToMainFrag, or one image picked from the gallery. The gallery flow runs checkPermission, then
 * the permission result, then the picker, then onActivityResult, and each step starts the next
 * only on success. Request codes 1 and 2 tell those callbacks apart.
 */
package com.Alvilio.FrontFlashCamera.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.Alvilio.FrontFlashCamera.R;
import com.Alvilio.FrontFlashCamera.baseclass.BaseActivity;
import com.Alvilio.FrontFlashCamera.model.SaveSerializableFile;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    private static final int REQUEST_READ_IMAGES = 1;
    private static final int REQUEST_PICK_IMAGE = 2;

    /**
     * Image reading asks for READ_MEDIA_IMAGES from Android 13 (TIRAMISU) on and for
     * READ_EXTERNAL_STORAGE before it.
     */
    private static final String READ_IMAGES = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty Bundle leaves CameraFrag out of result mode, unlike in SubActivity.
        showCamera(savedInstanceState, new Bundle());
    }

    /**
     * Shows the photos in the cells of the layout, in place of the camera; Back returns to it.
     */
    public void goToMainFrag(ArrayList<String> paths, int layoutID) {
        Bundle arguments = new Bundle();
        arguments.putStringArrayList(MainFrag.PATHS, paths);
        arguments.putInt(MainFrag.LAYOUT_ID, layoutID);
        MainFrag mainFrag = new MainFrag();
        mainFrag.setArguments(arguments);
        // replace plus addToBackStack lets Back pop MainFrag and bring the camera fragment back.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mainFrag).addToBackStack(null).commit();
    }

    /**
     * Opens the image picker, asking first for permission to read images when it is not granted.
     */
    public void checkPermission(String mode) {
        if (ContextCompat.checkSelfPermission(this, READ_IMAGES) == PackageManager.PERMISSION_GRANTED)
            pickImage();
        else
            ActivityCompat.requestPermissions(this, new String[]{READ_IMAGES}, REQUEST_READ_IMAGES);
    }

    private void pickImage() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or cancelled request, which has empty grantResults, ends the flow without
        // opening the picker.
        if (requestCode == REQUEST_READ_IMAGES && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            pickImage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            ArrayList<String> paths = new ArrayList<>();
            // The picked image's content URI is passed as a string in place of a file path; Glide
            // in MainFrag loads either one.
            paths.add(data.getData().toString());
            // One image means the layout is the first of those found with an image count of 1.
            goToMainFrag(paths, SaveSerializableFile.getInstance().getFrameList(this, 1)
                    .categories.get(0).layoutDefinitions.get(0).layoutID);
        }
    }

    /**
     * On the camera screen, Back closes an open panel first.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Any other fragment, such as MainFrag, gets the default Back, which pops it off the back
        // stack.
        if (fragment instanceof CameraFrag)
            ((CameraFrag) fragment).onBackPressed();
        else
            super.onBackPressed();
    }
}
