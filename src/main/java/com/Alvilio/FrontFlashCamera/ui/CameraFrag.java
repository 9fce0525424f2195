/*
 * A camera screen that shows a filtered live preview and captures pictures to fill a collage
 * layout. Around the preview it offers filter effects, a layout picker, flash modes, a self-timer,
 * tap-to-capture and a gradient overlay. onCreate loads the effects and the first layout, and
 * onViewCreated wires the adapters, gestures and the GL camera view. capture() takes a picture,
 * merges it with the rendered gradientlayout view, saves it and appends the path to imagesList.
 * Once imagesList reaches the layout's framesCount, the paths go back as an activity result or to
 * MainActivity. Shared fields such as visibleView, selectedEffect, selectedLayoutDef, timeInterval
 * and frontflash drive both the icons and how capture behaves.
 */
package com.Alvilio.FrontFlashCamera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.Alvilio.FrontFlashCamera.R;
import com.Alvilio.FrontFlashCamera.adapter.FilterAdapter;
import com.Alvilio.FrontFlashCamera.adapter.LayoutDefAdapter;
import com.Alvilio.FrontFlashCamera.baseclass.BaseActivity;
import com.Alvilio.FrontFlashCamera.component.FocusView;
import com.Alvilio.FrontFlashCamera.component.OnSwipeTouchListener;
import com.Alvilio.FrontFlashCamera.gpuImagePlusHelper.Effect;
import com.Alvilio.FrontFlashCamera.gpuImagePlusHelper.EffectsHelper;
import com.Alvilio.FrontFlashCamera.model.LayoutDefMain;
import com.Alvilio.FrontFlashCamera.model.LayoutDefinition;
import com.Alvilio.FrontFlashCamera.model.SaveSerializableFile;
import com.Alvilio.FrontFlashCamera.utility.AnimUtils;
import com.Alvilio.FrontFlashCamera.utility.ICallBack;
import com.Alvilio.FrontFlashCamera.utility.ImageUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.wysaid.camera.CameraInstance;
import org.wysaid.view.CameraGLSurfaceView;

import static android.hardware.Camera.Parameters.FLASH_MODE_AUTO;
import static android.hardware.Camera.Parameters.FLASH_MODE_OFF;
import static android.hardware.Camera.Parameters.FLASH_MODE_ON;
import static android.hardware.Camera.Parameters.FLASH_MODE_RED_EYE;
import static android.hardware.Camera.Parameters.FLASH_MODE_TORCH;

public class CameraFrag extends Fragment {

    /**
     * Argument key. When it is present in the fragment's arguments, its boolean decides whether a
     * finished capture is returned through setResult instead of being opened in MainActivity.
     */
    public static final String PROVIDE_RESULT = "PROVIDE_RESULT";

    /**
     * Index into flashModes of the next mode setFlash will try. The modulo in setFlash keeps it
     * within 0 to 4.
     */
    int flashIndex = 0;

    /**
     * Screen-as-flash toggle for the front camera. capture() reads it to light up the screen, and
     * manageFlashButton and setFlash show it on the flash icon.
     */
    boolean frontflash = false;

    /**
     * Order in which setFlash cycles the back camera's flash modes, one step per tap.
     */
    String[] flashModes = {
            FLASH_MODE_AUTO,
            FLASH_MODE_ON,
            FLASH_MODE_TORCH,
            FLASH_MODE_OFF,
            FLASH_MODE_RED_EYE

    };
    @BindView(R.id.filtername)
    TextView filtername;

    @BindView(R.id.cameraGLSurfaceView)
    CameraGLSurfaceView mCameraView;

    @BindView(R.id.rvFilters)
    RecyclerView rvFilters;

    @BindView(R.id.ivCapture)
    View ivCapture;

    @BindView(R.id.ivClickAnimation)
    ImageView ivClickAnimation;

    @BindView(R.id.contFilter)
    View contFilter;

    //grid
    @BindView(R.id.grid)
    ImageView grid;

    /**
     * Shown and hidden by the grid button in onClick, which also swaps the grid icon.
     */
    @BindView(R.id.splash)
    ImageView splash;

    @BindView(R.id.contCapture)
    View contCapture;

    @BindView(R.id.rvFrames)
    RecyclerView rvFrames;

    @BindView(R.id.contFrames)
    View contFrames;

    @BindView(R.id.ivFrames)
    ImageView ivFrames;

    @BindView(R.id.ivFrameNumber)
    ImageView ivFrameNumber;

    @BindView(R.id.ivFilter)
    View ivFilter;

    @BindView(R.id.ivFlash)
    ImageView ivFlash;

    @BindView(R.id.focusViewFrame)
    FocusView focusViewFrame;

    @BindView(R.id.ivTimer)
    ImageView ivTimer;

    @BindView(R.id.ivGallery)
    ImageView ivGallery;

    @BindView(R.id.ivSetting)
    ImageView setting;

    @BindView(R.id.touchmode)
    ImageView touchmode;


    /**
     * Full-screen overlay shown while a front-flash picture is taken and hidden again in the
     * picture callback.
     */
    @BindView(R.id.frontflash)
    RelativeLayout frontflashlayout;

    /**
     * Spinner handed to FilterAdapter and also shown while a captured picture is merged and saved.
     */
    @BindView(R.id.progressBar)
    AVLoadingIndicatorView progressBar;

    /**
     * Self-timer progress, measured in milliseconds: its max is set to timeInterval and the
     * countdown ticks fill it. While it is visible, a tap on the preview in touch mode does not
     * capture.
     */
    @BindView(R.id.progressBarForTimer)
    ProgressBar progressBarForTimer;

    @BindView(R.id.recordProgress)
    DonutProgress recordProgress;

    /**
     * Filter intensity slider. Its progress of 0 to 100 is mapped to selectedEffect.value as
     * progress / 100.
     */
    @BindView(R.id.sbValue)
    SeekBar sbValue;

    /**
     * Layouts of the first category in the saved frame list. selectedLayoutDef always points at
     * one of these after onCreate or a layout pick.
     */
    private ArrayList<LayoutDefinition> layoutDefinitions;

    private FilterAdapter filterAdapter;
    private LayoutDefAdapter defAdapter;

    /**
     * Self-timer delay in milliseconds. The timer button cycles it through 0, 1000 and 3000.
     */
    private int timeInterval = 0;

    /**
     * Layout whose frames the current collage fills. Its framesCount decides how many captures
     * complete the collage, and its frames list gives the guide shown for each shot.
     */
    public LayoutDefinition selectedLayoutDef;

    private ImageUtility imageUtility;
    private AnimUtils animUtils;

    /**
     * The bottom panel currently slid in (contFilter or contFrames), or null when none is open.
     * onBackPressed closes this panel before it leaves the screen.
     */
    private View visibleView;

    private Handler mHandler;

    private String recordFilename;

    private Effect[] effects;
    private Effect selectedEffect;

    /**
     * Last flash mode applied to the back camera. manageFlashButton uses it to pick the icon after
     * a camera switch.
     */
    String flashMode = FLASH_MODE_OFF;

    /**
     * Created lazily in shoot() and reused for every later shot.
     */
    private ShowPictureTakenRunnable showPictureTakenRunnable;

    private CountDownTimer mCountDownTimer;

    /**
     * Built each time the timer button is tapped. capture() starts it to count down to the next
     * collage frame.
     */
    private CountDownTimer countDownTimer;

    /**
     * Set when a finger goes down on the capture button. Lifting the finger captures only if this
     * flag is set.
     */
    private boolean isImage;

    /**
     * Rendered into a bitmap and merged onto every captured picture, so its current background
     * (none, linear or radial) becomes part of the photo.
     */
    @BindView(R.id.gradientlayout)
    RelativeLayout gradientlayout;

    @BindView(R.id.settinglayout)
    LinearLayout settinglayout;

    @BindView(R.id.circular)
    ImageView circular;


    @BindView(R.id.linear)
    ImageView linear;

    @BindView(R.id.noneicon)
    ImageView noneicon;

    boolean provideResult = false;

    /**
     * circlecheck, gradientcheck and nonecheck form one choice. Every click handler on circular,
     * linear and noneicon leaves exactly one of the three true, and setValue redraws the icons
     * from them.
     */
    boolean circlecheck = false;

    boolean nonecheck = true;

    boolean gradientcheck = false;

    /**
     * App-private preferences named after the package. They hold the "touchmode" flag read when
     * the preview is tapped.
     */
    SharedPreferences prefs;


    /**
     * Loads the filter effects and the frame list once per fragment instance. The first effect and
     * the first layout of the first category become the defaults, so both lists need at least one
     * entry.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageUtility = ImageUtility.getInstance();
        animUtils = AnimUtils.getInstance();

        effects = EffectsHelper.effects;
        selectedEffect = effects[0];


        mHandler = new Handler();

        LayoutDefMain layoutDefMain = SaveSerializableFile.getInstance().getFrameList(getActivity());

        layoutDefinitions = layoutDefMain.categories.get(0).layoutDefinitions;
        selectedLayoutDef = layoutDefinitions.get(0);

        // Without the key, provideResult stays false and a finished collage goes to MainActivity.
        if (getArguments().containsKey(PROVIDE_RESULT))
            provideResult = getArguments().getBoolean(PROVIDE_RESULT,false);

        // Paths of the pictures captured for the current collage. The list is created here because
        // the view-related methods clear it and add to it.
        imagesList = new ArrayList<>();

    }

    /**
     * Shows the effect name briefly. The hide is posted 100 ms later on a Handler bound to the
     * calling thread's looper.
     */
    private void setFilterName(String name) {
        filtername.setText(name);
        filtername.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                filtername.setVisibility(View.GONE);

            }
        }, 100);

    }

    /**
     * Hides the action bar and the host's ad view before inflating. The casts need the host to be
     * a BaseActivity, and either a MainActivity or a SubActivity, or they throw
     * ClassCastException.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ((BaseActivity) getActivity()).getSupportActionBar().hide();
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showAdView(false);
        } else {
            ((SubActivity) getActivity()).showAdView(false);
        }

        View view = inflater.inflate(R.layout.frag_camera, container, false);

        // Fills every @BindView field and hooks the @OnClick method. No bound view may be touched
        // before this call.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A recreated view starts a fresh collage with no panel open.
        imagesList.clear();
        visibleView = null;
        mCameraView.presetCameraForward(false);

        manageSeekBar();

        rvFilters.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        // The adapters are built once and kept when the view is recreated. The filter callback
        // receives the tapped position as an Integer index into effects.
        if (filterAdapter == null)
            filterAdapter = new FilterAdapter(getActivity(), progressBar, effects, new ICallBack() {
                @Override
                public void onComplete(Object object) {

                    Effect selectedFilter = effects[(Integer) object];
                    setFilterName(selectedFilter.name);
                    // Resets the outgoing effect before switching, then pushes the new effect's
                    // config to the preview.
                    selectedEffect.reset();
                    selectedEffect = selectedFilter;
                    setFilterConfig();

                    // Intensity restarts at full strength: progress 100 maps to value 1.0 in
                    // seekBarChangeListener. manageSeekBar then hides the slider if the new effect
                    // has an empty config.
                    sbValue.setProgress(100);
                    selectedEffect.value = 1;
                    manageSeekBar();

                }
            });
        rvFilters.setAdapter(filterAdapter);
        OverScrollDecoratorHelper.setUpOverScroll(rvFilters, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);

        rvFrames.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        if (defAdapter == null)
            defAdapter = new LayoutDefAdapter(getActivity(), layoutDefinitions, new ICallBack() {
                @Override
                public void onComplete(Object object) {

                    // Picking another layout throws away the pictures already taken, because they
                    // were framed for the old layout's slots. The frame guide restarts at the new
                    // layout's first frame.
                    imagesList.clear();
                    selectedLayoutDef = (LayoutDefinition) object;
                    setIvFrames();
                    setCollagePreImage();

                }
            });
        rvFrames.setAdapter(defAdapter);
        OverScrollDecoratorHelper.setUpOverScroll(rvFrames, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);


        prefs = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);

        // Draws the initial touch-mode, timer and frame icons from the prefs and fields before the
        // user interacts.
        setImageTouchMode();
        setIVTimer();

        setIvFrames();
        setCollagePreImage();

        sbValue.setOnSeekBarChangeListener(seekBarChangeListener);

        // A tap on circular toggles between the radial background and none. A second tap returns
        // to the none state, with the matching icons.
        circular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (circlecheck) {

                    circlecheck = false;
                    gradientcheck = false;
                    nonecheck = true;

                    circular.setImageResource(R.mipmap.circle);
                    linear.setImageResource(R.mipmap.gredientbox);
                    noneicon.setImageResource(R.mipmap.gredientnone1);

                    gradientlayout.setBackgroundResource(R.drawable.liner1);
                } else {
                    circlecheck = true;
                    gradientcheck = false;
                    nonecheck = false;

                    circular.setImageResource(R.mipmap.circle1);
                    linear.setImageResource(R.mipmap.gredientbox);
                    noneicon.setImageResource(R.mipmap.gredientnone);




                    gradientlayout.setBackgroundResource(R.drawable.radial);
                }


            }
        });

        // Works like the circular toggle but uses the linear background. Selecting it always
        // clears circlecheck.
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (gradientcheck) {

                    circlecheck = false;
                    gradientcheck = false;
                    nonecheck = true;

                    circular.setImageResource(R.mipmap.circle);
                    linear.setImageResource(R.mipmap.gredientbox);
                    noneicon.setImageResource(R.mipmap.gredientnone1);

                    gradientlayout.setBackgroundResource(R.drawable.liner1);
                } else {
                    circlecheck = false;
                    gradientcheck = true;
                    nonecheck = false;

                    circular.setImageResource(R.mipmap.circle);
                    linear.setImageResource(R.mipmap.gredientbox1);
                    noneicon.setImageResource(R.mipmap.gredientnone);


                    gradientlayout.setBackgroundResource(R.drawable.liner);
                }
            }
        });

        // Always returns to the none state, whatever was selected before.
        noneicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                circlecheck = false;
                gradientcheck = false;
                nonecheck = true;

                circular.setImageResource(R.mipmap.circle);
                linear.setImageResource(R.mipmap.gredientbox);
                noneicon.setImageResource(R.mipmap.gredientnone1);

                gradientlayout.setBackgroundResource(R.drawable.liner1);

            }
        });


        // Captures on finger up only after a finger down on this button. Returning true consumes
        // the events, so the view's click path, and with it the ivCapture case in onClick, does
        // not run for these touches.
        ivCapture.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {


                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isImage = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isImage) {
                            capture();
                        }
                        break;
                }
                return true;
            }
        });


        // Fixes the recording and picture sizes on the camera view before it creates its camera.
        mCameraView.presetRecordingSize(720, 1280);
        mCameraView.setPictureSize(2048, 2048, true);
        // Keeps the GL surface below the window's own views, so the controls and overlays in the
        // layout stay drawn above the preview.
        mCameraView.setZOrderOnTop(false);
        mCameraView.setZOrderMediaOverlay(true);

        manageFlashButton();
        setShouldFit(true);

        // The filter config is pushed once the GL view reports it was created successfully. On
        // failure only an error is logged.
        mCameraView.setOnCreateCallback(new CameraGLSurfaceView.OnCreateCallback() {
            @Override
            public void createOver(boolean success) {
                if (success) {
                    Log.i("libCGE_java", "view create OK");
                    setFilterConfig();
                } else {
                    Log.e("libCGE_java", "view create failed!");
                }
            }
        });

        // Posted so that it runs after the first layout pass, when the panels can be measured.
        // Both panels then slide off-screen unless one was already opened.
        mCameraView.post(new Runnable() {
            @Override
            public void run() {

                if (visibleView == null) {
                    animUtils.slideOutDownAnimation(contFilter, null);
                    animUtils.slideOutDownAnimation(contFrames, null);
                }

            }
        });

        // Gestures on the preview: swipe left picks the next filter, swipe right the previous one,
        // swipe up opens the filter panel, swipe down switches camera, and a tap captures in touch
        // mode.
        mCameraView.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {

            @Override
            public void onSwipeLeft() {

                // Finds the current effect and selects the one after it, wrapping from the last
                // back to 0. For example, with 10 effects and index 9 selected, the new position
                // is 0. If the effect isn't found, position 0 is used.
                int selectedPos = 0;

                if (selectedEffect == null)
                    selectedEffect = effects[0];
                for (int i = 0; i < effects.length; i++) {
                    if (selectedEffect == effects[i]) {
                        selectedPos = 0;

                        if (i < effects.length - 1)
                            selectedPos = (i + 1);
                        break;
                    }

                }

                // The adapter is asked to select the position, and the list scrolls to it so the
                // chosen item is on screen.
                filterAdapter.setSelectedPos(selectedPos);
                rvFilters.scrollToPosition(selectedPos);

            }

            @Override
            public void onSwipeRight() {

                // Mirror of swipe left: selects the previous effect and wraps index 0 to the last
                // one. If the effect isn't found, the last position is used.
                int selectedPos = effects.length - 1;

                if (selectedEffect == null)
                    selectedEffect = effects[0];
                for (int i = 0; i < effects.length; i++) {
                    if (selectedEffect == effects[i]) {

                        selectedPos = effects.length - 1;
                        if (i != 0)
                            selectedPos = (i - 1);
                        break;
                    }

                }

                filterAdapter.setSelectedPos(selectedPos);
                rvFilters.scrollToPosition(selectedPos);

            }

            @Override
            public void onSwipeTop() {

                if (visibleView != contFilter)
                    showView(contFilter);

            }

            @Override
            public void onSwipeBottom() {

                switchCamera();

            }

            @Override
            public void onClick() {

                // A tap captures only when touch mode is on and no self-timer countdown is
                // showing, so a tap can't fire an extra shot mid-countdown.
                if (prefs.getBoolean("touchmode",false) && progressBarForTimer.getVisibility() != View.VISIBLE)
                    capture();

            }
        });


    }

    /**
     * imagesList.size() is the index of the next frame to fill. For example, with a 4-frame layout
     * and 1 picture taken, frame 1 drives both the focus outline and the pre-capture image. Once
     * every frame is filled, the outline keeps its last frame and the number image is cleared with
     * resource 0.
     */
    private void setCollagePreImage() {
        if (imagesList.size() < selectedLayoutDef.frames.size())
            focusViewFrame.setFrame(selectedLayoutDef.frames.get(imagesList.size()));

        ivFrameNumber.setVisibility(View.VISIBLE);
        if (selectedLayoutDef.frames.size() > imagesList.size())
            ivFrameNumber.setImageResource(selectedLayoutDef.frames.get(imagesList.size()).preImageForCapture);
        else
            ivFrameNumber.setImageResource(0);
    }

    public void setIvFrames() {
        if (ivFrames != null) {

            // previewPath holds a drawable resource id as a decimal string. A non-numeric value
            // throws NumberFormatException here.
            ivFrames.setImageResource(Integer.parseInt(selectedLayoutDef.previewPath));

        }
    }

    private void setIVTimer() {
        // Only the three timer values 0, 1000 and 3000 have icons. Any other value leaves the icon
        // unchanged.
        if (timeInterval == 0)
            ivTimer.setImageResource(R.mipmap.timer_none);
        else if (timeInterval == 1 * 1000)
            ivTimer.setImageResource(R.mipmap.timer_1);
        else if (timeInterval == 3 * 1000)
            ivTimer.setImageResource(R.mipmap.timer_3);
    }

    private void setFilterConfig() {
        // Prefixes the beautify filter to the selected effect's own config. The combined string
        // drives the live preview.
        final String config = "@beautify face 1 480 640 " + selectedEffect.getConfig();
        mCameraView.setFilterWithConfig(config);

    }

    @Override
    public void onPause() {

        if (mCameraView != null) {

            // The shared camera is stopped before the GL view is released and paused.
            // super.onPause runs last.
            CameraInstance.getInstance().stopCamera();
            Log.i("libCGE_java", "activity onPause...");
            mCameraView.release(null);
            mCameraView.onPause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mCameraView.onResume();


        // Settings may have changed while the screen was away, so the touch-mode icon, the
        // gradient choice and the gallery thumbnail are refreshed.
        setImageTouchMode();
        setValue();
        setGalleryIcon();

    }

    /**
     * Shows the newest image in the media store as a 200 by 200 circular thumbnail on the gallery
     * button. With no rows, or a file that no longer exists, the icon is left as it was.
     */
    public void setGalleryIcon() {
        Cursor imagecursor = null;
        try {
            final String[] columns = {
                            MediaStore.Images.Media._ID
                            , MediaStore.Images.Media.DATA
                            , MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                            , MediaStore.Images.Media.DATE_TAKEN
                            , MediaStore.Images.Media.MIME_TYPE
            };

            final String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";

            // Rows are ordered newest DATE_TAKEN first, and column index 1 is DATA in the columns
            // array above. Any exception, including a null cursor, falls back to the default
            // gallery icon, and the cursor is closed either way.
            imagecursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns, null,
                    null, orderBy);

            if (imagecursor.moveToFirst()) {

                String path = imagecursor.getString(1);

                File imgFile = new File(path);

                if (imgFile.exists()) {

                    Glide.with(getActivity()).load(path).apply(new RequestOptions().circleCrop().override(200, 200)).into(ivGallery);
                }


            }

        } catch (Exception e) {
            ivGallery.setImageResource(R.drawable.selector_ic_camera_gallery);
        } finally {
            if (imagecursor != null)
                imagecursor.close();
        }
    }

    /**
     * One dispatcher for the toolbar buttons bound through ButterKnife. The close buttons and the
     * back button all share onBackPressed, which closes an open panel first.
     */
    @OnClick({R.id.ivCloseFilter, R.id.ivCloseFrames, R.id.ivCapture, R.id.ivFlash, R.id.ivBack, R.id.ivFilter, R.id.ivFrames, R.id.ivTimer, R.id.ivGallery, R.id.grid,R.id.ivSetting,R.id.touchmode})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivCloseFilter:
                onBackPressed();
                break;
            case R.id.ivCloseFrames:
                onBackPressed();
                break;
            case R.id.grid:
                // The grid button flips the splash view's visibility and swaps its own icon to
                // match.
                if (splash.getVisibility() == View.VISIBLE) {

                    splash.setVisibility(View.GONE);
                    grid.setImageResource(R.mipmap.gridicon);
                } else {
                    splash.setVisibility(View.VISIBLE);
                    grid.setImageResource(R.mipmap.gridicon1);
                }

                break;

            case R.id.ivBack:
                onBackPressed();
                break;

            case R.id.ivGallery:
                // The gallery button is handled only when the host is MainActivity, which is asked
                // to check permission with the "EDIT1" tag.
                if (getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).checkPermission("EDIT1");
                break;

            case R.id.ivTimer:
                // Advances the timer 0 → 1000 → 3000 → 0 and then builds a fresh countdown over
                // the new interval, ticking every millisecond. The timer is not started here:
                // capture() starts it between collage shots.
                if (timeInterval == 0)
                    timeInterval = 1 * 1000;
                else if (timeInterval == 1 * 1000)
                    timeInterval = 3 * 1000;
                else if (timeInterval == 3 * 1000)
                    timeInterval = 0;
                setIVTimer();

                countDownTimer = new CountDownTimer(timeInterval, 1) {
                    @Override
                    public void onTick(long l) {
                        // Progress is the elapsed time. For example, with a 3000 ms interval and l
                        // = 1200 ms remaining, the bar shows 1800.
                        progressBarForTimer.setProgress((int) (timeInterval - l));
                    }

                    @Override
                    public void onFinish() {

                        // Captures only if the fragment is still attached when the countdown ends,
                        // then hides the timer bar.
                        if (getActivity() != null) {
                            capture();
                            progressBarForTimer.setVisibility(View.INVISIBLE);
                        }

                    }
                };
                break;

            case R.id.ivFrames:
                // The frames and filter buttons each toggle their own panel: a second tap closes
                // it through onBackPressed.
                if (visibleView == contFrames)
                    onBackPressed();
                else
                    showView(contFrames);
                break;

            case R.id.ivCapture:
                capture();
                break;

            case R.id.ivFilter:

                if (visibleView == contFilter)
                    onBackPressed();
                else
                    showView(contFilter);
                break;

            case R.id.ivFlash:
                // Starts a new flash cycle with no modes rejected yet.
                setFlash(0);
                break;

            case R.id.ivSwitchCamera:
                switchCamera();
                break;
            case R.id.ivSetting:
                // Closes any open bottom panel before toggling the settings layout, so the two are
                // not shown together.
                if (visibleView != null) {
                    onBackPressed();
                }

                if (settinglayout.getVisibility() == View.VISIBLE) {
                    settinglayout.setVisibility(View.GONE);
                } else
                    settinglayout.setVisibility(View.VISIBLE);


                break;


            case R.id.touchmode:

                // Flips the persisted touch-mode flag. apply() writes it asynchronously, while the
                // in-memory value updates at once, so setImageTouchMode already sees the new
                // value.
                if (prefs.getBoolean("touchmode", false)) {
                    prefs.edit().putBoolean("touchmode", false).apply();
                } else {
                    prefs.edit().putBoolean("touchmode", true).apply();
                }

                setImageTouchMode();

                break;

        }


    }

    /**
     * The touch-mode icon mirrors the "touchmode" preference, which defaults to false.
     */
    void setImageTouchMode() {

        if (prefs.getBoolean("touchmode",false)) {
            touchmode.setImageResource(R.mipmap.touch1);
        } else {
            touchmode.setImageResource(R.mipmap.touch);
        }
    }

    public void setShouldFit(final boolean shouldFit) {

        mCameraView.setFitFullView(shouldFit);
    }

    /**
     * The flash icon is refreshed after the switch, because the back camera shows flashMode and
     * the front camera shows frontflash.
     */
    private void switchCamera() {
        mCameraView.switchCamera();
        manageFlashButton();
    }

    /**
     * Slides out the currently open panel and slides in the requested one. Any other view only
     * updates visibleView, without animating.
     */
    private void showView(View view) {
        if (view == contFilter) {

            if (visibleView != null) {
                animUtils.slideOutDownAnimation(visibleView, null);
            }

            animUtils.slideInUpAnimation(contFilter, null);
        } else if (view == contFrames) {

            if (visibleView != null) {
                animUtils.slideOutDownAnimation(visibleView, null);
            }

            animUtils.slideInUpAnimation(contFrames, null);
        }

        visibleView = view;
    }

    /**
     * The button stays visible for both cameras. Only the source of its icon changes: flashMode
     * for the back camera, frontflash for the front camera.
     */
    private void manageFlashButton() {
        if (mCameraView.isCameraBackForward()) {
            ivFlash.setVisibility(View.VISIBLE);

            switch (flashMode) {
                case FLASH_MODE_AUTO:
                    ivFlash.setImageResource(R.mipmap.camera_flash_auto);
                    break;
                case FLASH_MODE_ON:
                    ivFlash.setImageResource(R.mipmap.camera_flash_on);
                    break;

                case FLASH_MODE_OFF:
                    ivFlash.setImageResource(R.mipmap.camera_flash_off);
                    break;

                case FLASH_MODE_RED_EYE:
                    ivFlash.setImageResource(R.mipmap.camera_flash_red_eye);
                    break;

                case FLASH_MODE_TORCH:
                    ivFlash.setImageResource(R.mipmap.camera_flash_torch);
                    break;

            }

        } else {
            ivFlash.setVisibility(View.VISIBLE);

            if (frontflash)
                ivFlash.setImageResource(R.mipmap.camera_flash_on);
            else
                ivFlash.setImageResource(R.mipmap.camera_flash_off);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the slider's space in the layout when an effect has an
     * empty config.
     */
    private void manageSeekBar() {
        if (selectedEffect.getConfig().equals(""))
            sbValue.setVisibility(View.INVISIBLE);
        else
            sbValue.setVisibility(View.VISIBLE);
    }

    /**
     * Each tap applies the mode at flashIndex and then advances the index, wrapping 5 back to 0,
     * so taps walk flashModes in declared order. When the camera rejects a mode, the method calls
     * itself to try the next one, until each mode has been tried once (tries counts the rejected
     * ones), and the icon only changes for a mode that was accepted.
     */
    private void setFlash(int tries) {
        if (mCameraView.isCameraBackForward()) {
            flashMode = flashModes[flashIndex];
            boolean isSet = mCameraView.setFlashLightMode(flashMode);
            flashIndex++;
            flashIndex %= flashModes.length;

            // unsupported mode: move on to the next one
            if (!isSet) {
                // Example: starting at flashIndex 1 with ON and TORCH rejected, the calls try ON,
                // TORCH and then OFF. OFF is accepted, so flashIndex ends at 4 and the next tap
                // starts at RED_EYE.
                if (tries + 1 < flashModes.length)
                    setFlash(tries + 1);
            } else {
                switch (flashMode) {
                    case FLASH_MODE_AUTO:
                        ivFlash.setImageResource(R.mipmap.camera_flash_auto);
                        break;
                    case FLASH_MODE_ON:
                        ivFlash.setImageResource(R.mipmap.camera_flash_on);
                        break;

                    case FLASH_MODE_OFF:
                        ivFlash.setImageResource(R.mipmap.camera_flash_off);
                        break;

                    case FLASH_MODE_RED_EYE:
                        ivFlash.setImageResource(R.mipmap.camera_flash_red_eye);
                        break;

                    case FLASH_MODE_TORCH:
                        ivFlash.setImageResource(R.mipmap.camera_flash_torch);
                        break;

                }
            }

        } else {
            // On the front camera nothing is sent to the camera. The tap only flips frontflash,
            // which capture() reads later.
            if (frontflash) {
                frontflash = false;
                ivFlash.setImageResource(R.mipmap.camera_flash_off);
            } else {
                frontflash = true;
                ivFlash.setImageResource(R.mipmap.camera_flash_on);
            }

        }
    }

    private void capture() {


        // The front camera has no hardware flash. When front flash is on, the window is forced to
        // full brightness (BRIGHTNESS_OVERRIDE_FULL) and the frontflash overlay is shown before the
        // picture is taken, so the screen lights the subject.
        if (!mCameraView.isCameraBackForward()) {
            if (frontflash) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
                layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
                getActivity().getWindow().setAttributes(layoutParams);
                frontflashlayout.setVisibility(View.VISIBLE);
            }
        }
        // Pulses the capture button as visual feedback before the picture is taken.
        animUtils.pulseAnimation(ivCapture, null);

        // Passes the picture callback, the shutter-sound callback, and the current effect config
        // and intensity, so the saved picture uses the same filter as the preview.
        mCameraView.takePicture(new CameraGLSurfaceView.TakePictureCallback() {
                                    @Override
                                    public void takePictureOK(final Bitmap bmp) {
                                        // Only a non-null bitmap is merged and saved. The timer
                                        // continuation and the frame-guide refresh below still run
                                        // when the bitmap is null.
                                        if (bmp != null) {

                                            // This undoes the front flash once a picture arrives.
                                            // BRIGHTNESS_OVERRIDE_NONE hands control back to the
                                            // user's brightness setting.
                                            if (!mCameraView.isCameraBackForward()) {
                                                if (frontflash) {
                                                    frontflashlayout.setVisibility(View.GONE);
                                                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                                    WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
                                                    layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                                                    getActivity().getWindow().setAttributes(layoutParams);


                                                }
                                            }

                                            // The preview bitmap flies off the screen as capture
                                            // feedback. The animation recycles it when it ends.
                                            showPictureTakenAnimation(bmp);

                                            progressBar.setVisibility(View.VISIBLE);

                                            String imagePath;

                                            // The destination path comes from ImageUtility's
                                            // output file for the ".Temp" and ".jpg" arguments.
                                            String folderPath = imageUtility.getOutputMediaFile(null,".Temp",".jpg").getPath();

                                            // merge the camera picture with the gradient overlay
                                            Bitmap camBitmap = bmp;

                                            // Renders the gradient layout at its on-screen size.
                                            // This bitmap sets the height of the final image.
                                            Bitmap photo = ImageUtility.getInstance().loadBitmapFromView(gradientlayout);

                                            // The camera picture is scaled to the overlay's height
                                            // while keeping its own aspect ratio, and half the
                                            // extra width is passed to mergeBitmap. For example,
                                            // camera 3000x4000 (ratio 0.75) and overlay 1080x1920
                                            // give width 1440 and differenceWidth 180. ratio2 is
                                            // only logged.
                                            float ratio1 = (float) camBitmap.getWidth() / camBitmap.getHeight();
                                            float ratio2 = (float) photo.getWidth() / photo.getHeight();

                                            int width = (int) (photo.getHeight() * ratio1);
                                            int differenceWidth = width - photo.getWidth();
                                            differenceWidth /= 2;

                                            Log.d("ratio1", ratio1 + "");
                                            Log.d("ratio2", ratio2 + "");

                                            camBitmap = Bitmap.createScaledBitmap(camBitmap, width, photo.getHeight(), true);

                                            Bitmap finalphoto = ImageUtility.getInstance().mergeBitmap(camBitmap, photo,differenceWidth);


                                            imagePath = ImageUtility.getInstance().saveBitmapToPath(finalphoto, folderPath);

                                            // The intermediate bitmaps are recycled once the file
                                            // is written, to free their pixel memory.
                                            if (camBitmap != null && !camBitmap.isRecycled())
                                                camBitmap.recycle();

                                            if (photo != null && !photo.isRecycled())
                                                photo.recycle();

                                            if (finalphoto != null && !finalphoto.isRecycled())
                                                finalphoto.recycle();


                                            imagesList.add(imagePath);

                                            // The collage is complete once the number of saved
                                            // paths equals the layout's framesCount.
                                            if (imagesList.size() == selectedLayoutDef.framesCount) {
                                                progressBar.setVisibility(View.GONE);

                                                // In result mode only the first path is returned,
                                                // under the "path" extra, and the host activity
                                                // finishes. Otherwise the whole list and the layout
                                                // id go to MainActivity, which must then be the
                                                // host.
                                                if(provideResult){
                                                    Intent intent = new Intent();
                                                    intent.putExtra("path",imagesList.get(0));
                                                    getActivity().setResult(Activity.RESULT_OK,intent);
                                                    getActivity().finish();
                                                }else {
                                                    ((MainActivity) getActivity()).goToMainFrag(imagesList, selectedLayoutDef.layoutID);
                                                }
                                            }
                                        }

                                        // For layouts with a layoutID above 2 and a timer set, the
                                        // next countdown is restarted here, so capture → countdown
                                        // → capture repeats until every frame is filled. The timer
                                        // bar is reset to 0 of timeInterval.
                                        if (timeInterval != 0 && selectedLayoutDef != null && selectedLayoutDef.layoutID > 2) {

                                            progressBarForTimer.setMax(timeInterval);
                                            progressBarForTimer.setProgress(0);

                                            if (imagesList.size() < selectedLayoutDef.framesCount) {
                                                progressBarForTimer.setVisibility(View.VISIBLE);
                                                countDownTimer.start();
                                            }
                                        }
                                        // Advances the frame outline and number image to the next
                                        // empty frame.
                                        setCollagePreImage();
                                    }
                                }
                , shutterCallback
                , selectedEffect.getConfig()
                , selectedEffect.value
                , true
        );

    }

    /**
     * Carries a bitmap to the UI thread so the capture animation can run there.
     */
    private class ShowPictureTakenRunnable implements Runnable {
        Bitmap bitmap;

        @Override
        public void run() {
            showPictureTakenAnimation(bitmap);
        }
    }

    /**
     * Takes a shot from the camera view and plays the capture animation on the UI thread through
     * the shared runnable.
     */
    private void shoot() {
        mCameraView.takeShot(new CameraGLSurfaceView.TakePictureCallback() {
            @Override
            public void takePictureOK(final Bitmap bmp) {

                if (bmp != null) {

                    if (showPictureTakenRunnable == null)
                        showPictureTakenRunnable = new ShowPictureTakenRunnable();

                    showPictureTakenRunnable.bitmap = bmp;

                    getActivity().runOnUiThread(showPictureTakenRunnable);

                }
            }
        });
    }

    /**
     * The image is cleared from the view before the bitmap is recycled, so the view never draws a
     * recycled bitmap.
     */
    private void showPictureTakenAnimation(final Bitmap bmp) {
        ivClickAnimation.setImageBitmap(bmp);
        animUtils.rotateOutUpLeftAnimation(ivClickAnimation, new ICallBack() {
            @Override
            public void onComplete(Object object) {
                ivClickAnimation.setImageBitmap(null);

                if (bmp != null && !bmp.isRecycled())
                    bmp.recycle();
            }
        });
    }

    /**
     * Plays the system key-click sound at the shutter moment through AudioManager.
     */
    private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            AudioManager mgr = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            mgr.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    };

    /**
     * Maps slider progress to an intensity between 0 and 1, for example progress 45 gives 0.45.
     * The camera view is told only when the value actually changes, which skips the redundant call
     * when value is already set.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar == sbValue) {
                float value = seekBar.getProgress() / 100f;

                if (selectedEffect.value != value) {
                    selectedEffect.value = value;
                    mCameraView.setFilterIntensity(selectedEffect.value);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Closes the open bottom panel if there is one. Otherwise the fragment back stack is popped,
     * leaving this screen.
     */
    public void onBackPressed() {
        if (visibleView == contFilter) {
            animUtils.slideOutDownAnimation(contFilter, null);
            visibleView = null;
        } else if (visibleView == contFrames) {
            animUtils.slideOutDownAnimation(contFrames, null);
            visibleView = null;
        } else
            getFragmentManager().popBackStack();

    }

    /**
     * Saved picture paths for the current collage, in frame order. The list is cleared when the
     * view is recreated and when another layout is picked.
     */
    private ArrayList<String> imagesList;


    private boolean isValid = true;


    /**
     * Redraws the gradient icons and background from the three flags on resume. The flags are
     * checked in the order circle, linear, none, and the checked one stays as it is.
     */
    private void setValue() {
        if (circlecheck) {

            gradientcheck = false;
            nonecheck = false;

            circular.setImageResource(R.mipmap.circle1);
            linear.setImageResource(R.mipmap.gredientbox);
            noneicon.setImageResource(R.mipmap.gredientnone);

            gradientlayout.setBackgroundResource(R.drawable.radial);
        } else if (gradientcheck) {

            circlecheck = false;
            nonecheck = false;

            circular.setImageResource(R.mipmap.circle);
            linear.setImageResource(R.mipmap.gredientbox1);
            noneicon.setImageResource(R.mipmap.gredientnone);


            gradientlayout.setBackgroundResource(R.drawable.liner);
        } else if (nonecheck) {

            circlecheck = false;
            gradientcheck = false;


            circular.setImageResource(R.mipmap.circle);
            linear.setImageResource(R.mipmap.gredientbox);
            noneicon.setImageResource(R.mipmap.gredientnone1);

            gradientlayout.setBackgroundResource(R.drawable.liner1);
        }
    }

}
