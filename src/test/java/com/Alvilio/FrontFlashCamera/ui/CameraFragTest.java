/*
 * Drives MainActivity with its CameraFrag, and once SubActivity, under Robolectric. The tests
 * check the camera view's filter, flash and facing state, the panels and icons, the JPEGs a shot
 * saves and the MainFrag collage they lead to. Each test starts from the activity built in setUp.
 * Helpers turn taps, flings and shutter presses into MotionEvents, then run the main looper so
 * posted work and 300 ms animations finish before the asserts. Native graphics mode gives bitmaps
 * real pixels, which several tests read back.
 */
package com.Alvilio.FrontFlashCamera.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Alvilio.FrontFlashCamera.R;
import com.Alvilio.FrontFlashCamera.gpuImagePlusHelper.EffectsHelper;
import com.Alvilio.FrontFlashCamera.utility.ImageUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.wysaid.camera.CameraInstance;
import org.wysaid.view.CameraGLSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraFragTest {

    /**
     * Every filter config starts with this text; an effect's own config is appended after the
     * trailing space, and the first effect adds nothing.
     */
    private static final String BEAUTIFY = "@beautify face 1 480 640 ";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private CameraFrag frag;

    /**
     * camera.frame is cleared so a picture path one test sets does not reach the next. The first
     * effect's intensity is put back to 1 because the effects array is static. The fragment is
     * looked up only after idle, once its add transaction has run.
     */
    @Before
    public void setUp() {
        System.clearProperty("camera.frame");
        EffectsHelper.effects[0].reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        frag = (CameraFrag) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Runs the main looper through one second of simulated time, long enough for queued posts and
     * the 300 ms panel animations.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private CameraGLSurfaceView camera() {
        return frag.mCameraView;
    }

    /**
     * The resource the drawable was created from, so icons can be checked without comparing
     * pixels.
     */
    private static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** A click, then the main looper runs on, so ButterKnife takes the next click too. */
    private static void tap(View view) {
        view.performClick();
        idle();
    }

    /**
     * scrollToPosition plus idle makes sure the item is laid out; findViewHolderForAdapterPosition
     * gives null for an item that is not.
     */
    private static void click(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /**
     * One single-pointer event whose down time equals its event time; recycle returns it to the
     * pool once it has been dispatched.
     */
    private static void touch(View view, int action, float x, float y, long time) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Moves 300 px from the preview's centre in 20 ms, with a midpoint move, which is fast enough
     * for GestureDetector to report a fling. fling(0, -300) moves up and fling(-300, 0) moves
     * left.
     */
    private void fling(float dx, float dy) {
        View view = camera();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, t);
        touch(view, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, t + 10);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy, t + 20);
        idle();
    }

    /**
     * Down and up at one point 20 ms apart make a tap; the caller runs the looper afterwards.
     */
    private void tapPreview() {
        long t = SystemClock.uptimeMillis();
        touch(camera(), MotionEvent.ACTION_DOWN, 50, 50, t);
        touch(camera(), MotionEvent.ACTION_UP, 50, 50, t + 20);
    }

    /** Touch down and up on the shutter button, without waiting for the picture. */
    private void pressShutter() {
        long t = SystemClock.uptimeMillis();
        touch(frag.ivCapture, MotionEvent.ACTION_DOWN, 5, 5, t);
        touch(frag.ivCapture, MotionEvent.ACTION_UP, 5, 5, t + 20);
    }

    /**
     * Positions count from 0: 3 is the four-cell layout and 6 is the layout whose preview is
     * preview_layout7.
     */
    private void selectLayout(int position) {
        tap(frag.ivFrames);
        click(frag.rvFrames, position);
    }

    /**
     * Only valid after a capture or a pick has replaced the camera; otherwise the cast fails.
     */
    private MainFrag mainFrag() {
        return (MainFrag) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private ArrayList<String> shownPaths() {
        return mainFrag().getArguments().getStringArrayList(MainFrag.PATHS);
    }

    /** Glide decodes on its own threads: the main looper runs until the picture is shown. */
    private static Bitmap awaitGlide(ImageView view) throws InterruptedException {
        // At most 50 rounds of 100 ms, about five seconds; if the bitmap never arrives, the cast
        // below fails.
        for (int i = 0; i < 50 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(100);
            idle();
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Sum of the three channels, from 0 to 765, used to compare darker and lighter spots.
     */
    private static int brightness(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        return Color.red(pixel) + Color.green(pixel) + Color.blue(pixel);
    }

    /**
     * A fresh start has no action bar, the banner placeholder gone, only the base config on the
     * back camera, and both panels INVISIBLE.
     */
    @Test
    public void startShowsTheCameraScreen() {
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertNotNull(frag.sbValue);
        assertEquals(BEAUTIFY, camera().filterConfig);
        assertTrue(camera().isCameraBackForward());
        assertEquals(View.INVISIBLE, frag.contFilter.getVisibility());
        assertEquals(View.INVISIBLE, frag.contFrames.getVisibility());
    }

    @Test
    public void filtersAreChosenByTapAndBySwipe() {
        // A swipe up opens the filter panel with one item per effect.
        fling(0, -300);
        assertEquals(View.VISIBLE, frag.contFilter.getVisibility());
        assertEquals(EffectsHelper.effects.length, frag.rvFilters.getAdapter().getItemCount());

        click(frag.rvFilters, 1);
        assertEquals(EffectsHelper.effects[1].name, frag.filtername.getText().toString());
        assertEquals(BEAUTIFY + EffectsHelper.effects[1].getConfig(), camera().filterConfig);
        assertEquals(View.VISIBLE, frag.sbValue.getVisibility());
        // An intensity of 1 shows as 100 on the slider.
        assertEquals(100, frag.sbValue.getProgress());

        // Normal hides the slider and leaves only the base config.
        click(frag.rvFilters, 0);
        assertEquals(View.INVISIBLE, frag.sbValue.getVisibility());
        assertEquals(BEAUTIFY, camera().filterConfig);

        // Swipes step through the effects and wrap. From Normal a left swipe gives effect 1, two
        // right swipes go to 0 and then to the last effect, and a left swipe wraps back to Normal.
        fling(-300, 0);
        assertEquals(BEAUTIFY + EffectsHelper.effects[1].getConfig(), camera().filterConfig);
        fling(300, 0);
        fling(300, 0);
        int last = EffectsHelper.effects.length - 1;
        assertEquals(BEAUTIFY + EffectsHelper.effects[last].getConfig(), camera().filterConfig);
        fling(-300, 0);
        assertEquals(BEAUTIFY, camera().filterConfig);
    }

    @Test
    public void intensityFollowsTheSlider() {
        tap(frag.ivFilter);
        click(frag.rvFilters, 1);
        // Progress maps to intensity by dividing by 100: 40 gives 0.4, both on the camera view and
        // in the Effect itself.
        frag.sbValue.setProgress(40);
        assertEquals(0.4f, camera().filterIntensity, 1e-6);
        assertEquals(0.4f, EffectsHelper.effects[1].value, 1e-6);
    }

    @Test
    public void layoutPickerShowsPreviewsAndMovesTheFocusFrame() {
        tap(frag.ivFrames);
        assertEquals(View.VISIBLE, frag.contFrames.getVisibility());
        assertEquals(12, frag.rvFrames.getAdapter().getItemCount());
        // Each of the 12 items is scrolled into view so its holder exists; 12 distinct resource
        // ids mean no two previews repeat.
        HashSet<Integer> previews = new HashSet<>();
        for (int i = 0; i < 12; i++) {
            frag.rvFrames.scrollToPosition(i);
            idle();
            previews.add(resId((ImageView) frag.rvFrames.findViewHolderForAdapterPosition(i).itemView));
        }
        assertEquals(12, previews.size());

        // Position 6 shows layout7 and its first-cell marker.
        click(frag.rvFrames, 6);
        assertEquals(R.mipmap.preview_layout7, resId(frag.ivFrames));
        assertEquals(R.mipmap.pre_layout7_1, resId(frag.ivFrameNumber));
        Bitmap outline = ImageUtility.getInstance().loadBitmapFromView(frag.focusViewFrame);
        int w = outline.getWidth(), h = outline.getHeight();
        // The 6 px outline is inset by 3, so its stroke covers x 0 to 6 along a cell's left edge,
        // and x = 2 is drawn when the first cell starts at the view's left.
        assertTrue(Color.alpha(outline.getPixel(2, h / 8)) > 0);
        pressShutter();
        idle();
        assertEquals(R.mipmap.pre_layout7_2, resId(frag.ivFrameNumber));
        outline = ImageUtility.getInstance().loadBitmapFromView(frag.focusViewFrame);
        // After one shot x = 2 is clear, and the line sits a quarter of the width in, where the
        // second cell starts.
        assertEquals(0, Color.alpha(outline.getPixel(2, h / 8)));
        assertTrue(Color.alpha(outline.getPixel(w / 4 + 2, h / 8)) > 0);

        // The close button hides the panel again.
        tap(activity.findViewById(R.id.ivCloseFrames));
        assertEquals(View.INVISIBLE, frag.contFrames.getVisibility());
    }

    /**
     * With no camera.frame set the shot is mid-grey, and a one-cell layout goes straight to
     * MainFrag with one path.
     */
    @Test
    public void captureSavesAGreyJpegAndShowsTheMainFragment() {
        pressShutter();
        idle();
        ArrayList<String> paths = shownPaths();
        assertEquals(1, paths.size());
        File file = new File(paths.get(0));
        // The picture is saved as a .jpg in a .Temp folder, at the size of gradientlayout.
        assertEquals(".Temp", file.getParentFile().getName());
        assertTrue(file.getName().endsWith(".jpg"));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(frag.gradientlayout.getWidth(), saved.getWidth());
        assertEquals(frag.gradientlayout.getHeight(), saved.getHeight());
        int grey = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // A tolerance of 3 absorbs JPEG rounding around 0x80.
        assertEquals(0x80, Color.red(grey), 3);
        assertEquals(0x80, Color.blue(grey), 3);

        // Back pops MainFrag off the back stack and the camera fragment shows again.
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CameraFrag);
    }

    @Test
    public void cameraFrameIsCentredOnTheOverlay() throws Exception {
        // 20 pixels wider than the overlay: 20 of its 30 blue columns and of its 30 red ones are cut.
        int width = frag.gradientlayout.getWidth() + 40, height = frag.gradientlayout.getHeight();
        Bitmap stripes = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        stripes.eraseColor(Color.GREEN);
        for (int x = 0; x < 30; x++)
            for (int y = 0; y < height; y++) {
                stripes.setPixel(x, y, Color.BLUE);
                stripes.setPixel(width - 1 - x, y, Color.RED);
            }
        File frame = new File(activity.getCacheDir(), "frame.png");
        try (FileOutputStream out = new FileOutputStream(frame)) {
            stripes.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The stripe picture's path reaches the camera through this property; setUp clears it
        // again.
        System.setProperty("camera.frame", frame.getPath());
        pressShutter();
        idle();
        Bitmap saved = BitmapFactory.decodeFile(shownPaths().get(0));
        int w = saved.getWidth(), h = saved.getHeight();
        // Centring trims 20 columns from each side, leaving 10 blue columns at x 0 to 9 and 10 red
        // ones at the right edge. So x = 3 is blue, w - 4 is red and x = 14 is already green; a
        // tolerance of 8 covers JPEG rounding.
        assertEquals(255, Color.green(saved.getPixel(w / 2, h / 2)), 8);
        assertEquals(255, Color.blue(saved.getPixel(3, h / 2)), 8);
        assertEquals(255, Color.red(saved.getPixel(w - 4, h / 2)), 8);
        assertEquals(255, Color.green(saved.getPixel(14, h / 2)), 8);
    }

    @Test
    public void fourCellLayoutFillsFourCells() throws Exception {
        // Four presses fill the four cells, each into its own file.
        selectLayout(3);
        for (int i = 0; i < 4; i++) {
            pressShutter();
            idle();
        }
        ArrayList<String> paths = shownPaths();
        assertEquals(4, new HashSet<>(paths).size());
        for (String path : paths)
            assertTrue(new File(path).exists());
        ViewGroup collage = (ViewGroup) mainFrag().getView();
        assertEquals(4, collage.getChildCount());
        View first = collage.getChildAt(0), last = collage.getChildAt(3);
        // The first cell starts at the left edge, and the last begins where the first ends on both
        // axes, that is, diagonally across from it.
        assertEquals(0, first.getLeft());
        assertEquals(first.getRight(), last.getLeft());
        assertEquals(first.getBottom(), last.getTop());
        assertNotNull(awaitGlide((ImageView) first));

        // After Back the camera marks the first cell of the same layout again.
        activity.onBackPressed();
        idle();
        frag = (CameraFrag) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(R.mipmap.pre_layout4_1, resId(frag.ivFrameNumber));
    }

    @Test
    public void resultModeReturnsTheFirstPicture() {
        // SubActivity puts the camera in result mode.
        SubActivity sub = Robolectric.buildActivity(SubActivity.class).setup().get();
        idle();
        frag = (CameraFrag) sub.getSupportFragmentManager().findFragmentById(R.id.container);
        tap(frag.ivGallery);
        pressShutter();
        idle();
        ShadowActivity shadow = shadowOf(sub);
        // One shot finishes the activity with RESULT_OK and the path of an existing file in the
        // extra.
        assertTrue(sub.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(new File(shadow.getResultIntent().getStringExtra("path")).exists());
    }

    @Test
    public void gradientIsChosenAndCarriedByThePhoto() {
        tap(frag.setting);
        assertEquals(View.VISIBLE, frag.settinglayout.getVisibility());
        // Layout 4 takes two shots, so each gradient gets its own picture.
        selectLayout(4);

        tap(frag.circular);
        // The icons act as a single choice: the chosen one shows its 1 variant and the others
        // their plain one.
        assertEquals(R.mipmap.circle1, resId(frag.circular));
        assertEquals(R.mipmap.gredientnone, resId(frag.noneicon));
        pressShutter();
        idle();
        tap(frag.noneicon);
        assertEquals(R.mipmap.gredientnone1, resId(frag.noneicon));
        assertEquals(R.mipmap.circle, resId(frag.circular));
        tap(frag.linear);
        assertEquals(R.mipmap.gredientbox1, resId(frag.linear));
        // The linear choice survives a pause and resume.
        controller.pause().resume();
        assertEquals(R.mipmap.gredientbox1, resId(frag.linear));
        tap(frag.setting);
        assertEquals(View.GONE, frag.settinglayout.getVisibility());
        pressShutter();
        idle();

        Bitmap radial = BitmapFactory.decodeFile(shownPaths().get(0));
        int w = radial.getWidth(), h = radial.getHeight();
        // Radial: a corner is more than 60 of 765 darker than the centre. Linear: the bottom is
        // darker than the top by the same margin.
        assertTrue(brightness(radial, 2, 2) + 60 < brightness(radial, w / 2, h / 2));
        Bitmap linear = BitmapFactory.decodeFile(shownPaths().get(1));
        assertTrue(brightness(linear, w / 2, h - 2) + 60 < brightness(linear, w / 2, 2));
    }

    @Test
    public void flashWalksTheModesTheCameraTakes() {
        // Each tap moves to the next mode in the order auto, on, torch, off and back to auto, and
        // the icon follows.
        String[] expected = {"auto", "on", "torch", "off", "auto"};
        int[] icons = {R.mipmap.camera_flash_auto, R.mipmap.camera_flash_on, R.mipmap.camera_flash_torch,
                R.mipmap.camera_flash_off, R.mipmap.camera_flash_auto};
        for (int i = 0; i < expected.length; i++) {
            tap(frag.ivFlash);
            assertEquals(expected[i], camera().flashMode);
            assertEquals(icons[i], resId(frag.ivFlash));
        }

        // A back camera with no flash takes no mode: one tap tries each once and keeps the icon.
        camera().hasFlash = false;
        tap(frag.ivFlash);
        assertEquals("auto", camera().flashMode);
        assertEquals(R.mipmap.camera_flash_auto, resId(frag.ivFlash));
    }

    @Test
    public void frontCameraUsesTheScreenAsFlash() {
        // A swipe down switches to the front camera, whose flash starts off; a tap turns it on.
        fling(0, 300);
        assertFalse(camera().isCameraBackForward());
        assertEquals(R.mipmap.camera_flash_off, resId(frag.ivFlash));
        tap(frag.ivFlash);
        assertEquals(R.mipmap.camera_flash_on, resId(frag.ivFlash));

        pressShutter();
        // Before the looper runs, the shot has raised the window to full brightness and shown
        // frontflashlayout.
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0);
        assertEquals(View.VISIBLE, frag.frontflashlayout.getVisibility());
        idle();
        // Afterwards brightness is back to -1, BRIGHTNESS_OVERRIDE_NONE, and the layout is gone.
        assertEquals(-1.0f, activity.getWindow().getAttributes().screenBrightness, 0);
        assertEquals(View.GONE, frag.frontflashlayout.getVisibility());
    }

    @Test
    public void timerShootsTheRestOfTheLayout() {
        // Taps cycle through timer_1, timer_3, timer_none and back to timer_1, which leaves
        // timer_1 on.
        int[] icons = {R.mipmap.timer_1, R.mipmap.timer_3, R.mipmap.timer_none, R.mipmap.timer_1};
        for (int icon : icons) {
            tap(frag.ivTimer);
            assertEquals(icon, resId(frag.ivTimer));
        }
        selectLayout(3);
        // One press on the four-cell layout shows the timer spinner; five more simulated seconds
        // let the timer shoot the remaining cells and show all four.
        pressShutter();
        idle();
        assertEquals(View.VISIBLE, frag.progressBarForTimer.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(4, shownPaths().size());
    }

    @Test
    public void gridTogglesTheOverlay() {
        // Each tap flips splash between VISIBLE and GONE, and the icon flips with it.
        tap(frag.grid);
        assertEquals(View.VISIBLE, frag.splash.getVisibility());
        assertEquals(R.mipmap.gridicon1, resId(frag.grid));
        tap(frag.grid);
        assertEquals(View.GONE, frag.splash.getVisibility());
        assertEquals(R.mipmap.gridicon, resId(frag.grid));
    }

    @Test
    public void touchModeIsKeptAndTapsShoot() {
        selectLayout(6);
        // With touch mode off, a tap on the preview takes no picture and the first-cell marker
        // stays.
        tapPreview();
        idle();
        assertEquals(R.mipmap.pre_layout7_1, resId(frag.ivFrameNumber));

        tap(frag.touchmode);
        assertEquals(R.mipmap.touch1, resId(frag.touchmode));
        // Once touchmode is on, a tap shoots and the marker moves to cell 2.
        tapPreview();
        idle();
        assertEquals(R.mipmap.pre_layout7_2, resId(frag.ivFrameNumber));

        // While the timer spinner is visible, taps are ignored.
        frag.progressBarForTimer.setVisibility(View.VISIBLE);
        tapPreview();
        idle();
        assertEquals(R.mipmap.pre_layout7_2, resId(frag.ivFrameNumber));

        // Touch mode is still on after the activity is recreated.
        activity = controller.recreate().get();
        idle();
        frag = (CameraFrag) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(R.mipmap.touch1, resId(frag.touchmode));
    }

    @Test
    public void galleryIconShowsTheNewestImage() throws Exception {
        // Before any image exists, the button shows its default selector.
        assertEquals(R.drawable.selector_ic_camera_gallery, resId(frag.ivGallery));

        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "newest.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATE_TAKEN, 1L);
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A pause and resume after inserting the red image makes the icon load it.
        controller.pause().resume();
        Bitmap shown = awaitGlide(frag.ivGallery);
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // The corner pixel is transparent, while the centre is the image's red.
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
    }

    @Test
    public void galleryButtonAsksPermissionThenPicksAnImage() {
        // The Robolectric SDK here is new enough that READ_MEDIA_IMAGES is the permission asked
        // for.
        String permission = Manifest.permission.READ_MEDIA_IMAGES;
        tap(frag.ivGallery);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(permission, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // Without the permission, the first tap only asks for it; whatever activity was started is
        // not the picker.
        assertNotEquals(Intent.ACTION_PICK, shadow.getNextStartedActivityForResult().intent.getAction());

        shadowOf(activity.getApplication()).grantPermissions(permission);
        // A grant result of 0 is PERMISSION_GRANTED, so MainActivity goes on to open the picker.
        activity.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                new String[]{permission}, new int[]{0});
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri picked = Uri.fromFile(new File(activity.getCacheDir(), "picked.jpg"));
        // The picked URI's string becomes the single path shown in MainFrag.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        assertEquals(picked.toString(), shownPaths().get(0));
    }

    @Test
    public void backClosesAnOpenPanelFirst() {
        // With the filter panel open, Back only closes it; the camera stays and the activity keeps
        // running.
        tap(frag.ivFilter);
        activity.onBackPressed();
        idle();
        assertEquals(View.INVISIBLE, frag.contFilter.getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CameraFrag);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pauseStopsTheCameraAndResumeRestartsIt() {
        // A stale config set before pausing is replaced by the base one on resume, and the camera
        // is closed while paused.
        camera().setFilterWithConfig("stale");
        controller.pause();
        assertFalse(CameraInstance.getInstance().isCameraOpened());
        controller.resume();
        assertTrue(CameraInstance.getInstance().isCameraOpened());
        assertEquals(BEAUTIFY, camera().filterConfig);
    }
}
