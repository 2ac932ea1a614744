/*
 * Hosts a GL camera preview with live filters and records video from it. On creation the fragment
 * binds its views, wires listeners, configures the preview ratio and starts an asynchronous
 * microphone probe whose result gates recording. A record tap passes through startRecording into
 * startEncoding, which builds a CameraCallbacks session and a VideoEncoder; the encoder listener
 * then binds the encoder to the GL renderer on the render thread. Stopping goes through
 * stopRecording and stopEncoding, and onRecordStopped later resets the timer and either keeps the
 * file or deletes it. A Timer thread and RecordHandler carry timer ticks and the probe result back
 * to the main thread.
 */
package com.brinedor.beautyui.secnewui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.beautyui.secnewui.filter.CameraFilterItem;
import com.brinedor.beautyui.secnewui.filter.SelfieFilterContainer;
import com.brinedor.starcamera.application.InstaCameraApplication;
import com.brinedor.starcamera.commonview.SAutoBgFrameLayout;
import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView.EnumCameraCaptureState;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;
import jp.co.cyberagent.android.gpuimage.render.export.BaseVideoRender;

import unnamed.AudioErrorHelper;
import unnamed.CacheDirs;
import unnamed.CameraCallbacks;
import unnamed.CameraConfig;
import unnamed.DensityUtils;
import unnamed.EncoderMonitor;
import unnamed.FilterManager;
import unnamed.MediaEncoder;
import unnamed.PermissionChecker;
import unnamed.PrefsHelper;
import unnamed.RecordDirProvider;
import unnamed.RecordUiCallback;
import unnamed.VideoEncoder;

/**
 * Besides the UI, it receives encoder errors as an EncoderMonitor.Listener; an EncoderMonitor
 * built in startEncoding is given this fragment.
 */
public class SelfieVideoFragment extends Fragment implements EncoderMonitor.Listener {

    /**
     * Set only when the host activity implements RecordUiCallback; every use below checks it for
     * null first.
     */
    private RecordUiCallback uiCallback = null;

    private CameraConfig cameraConfig;

    /**
     * Index into the camera's flash mode list, advanced by the flash button and reapplied on
     * resume.
     */
    private int flashIndex = 0;
    /**
     * Incremented on the Timer thread by RecordTimerTask and read on the main thread by
     * RecordHandler; reset to 0 by resetTimer.
     */
    private int recordSeconds = 0;
    private int screenWidth;
    private int screenHeight;
    /**
     * Size of the preview container, written by layoutViews once the preview size is known.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Cleared in onPause so that onRecordStopped discards a clip stopped because the fragment left
     * the foreground.
     */
    boolean isResumed = true;

    /**
     * System.nanoTime value at record start; stopRecording subtracts it to detect clips under half
     * a second.
     */
    private long recordStartNanos = 0;

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("", Locale.US);

    /**
     * Microphone sources probed in this order by checkAudioAvailable; the first one that
     * initializes is used for the test read.
     */
    private static final int[] AUDIO_SOURCES = new int[] {
            MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.DEFAULT, MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION, MediaRecorder.AudioSource.VOICE_RECOGNITION
    };

    private FrameLayout filterToolContainer;
    private VideoTopContainer topContainer;

    private LinearLayout videoLayout;
    private BeautyCameraGLSurfaceView cameraView;

    private FrameLayout previewContainer;
    private ImageView focusImage;
    private View switchCamView;

    private SelfieFilterContainer filterContainer;

    private ImageButton recordButton;
    private ImageButton scaleButton;

    private TextView timeText;

    private SAutoBgFrameLayout filterBarButton;

    private Activity hostActivity;

    /**
     * Name of the selected filter; layoutViews reloads it from preferences and the filter listener
     * updates and saves it.
     */
    private String currentFilterName = "";

    /**
     * Stays false until the delayed microphone probe reports success, so startRecording refuses to
     * record before then.
     */
    private boolean audioAvailable;

    /**
     * Set by stopRecording for a clip under 500 ms; onRecordStopped then deletes the file instead
     * of reporting it as saved.
     */
    private boolean recordTooShort = false;

    /**
     * Non-null only while an encoding session is active; startEncoding refuses to start while it
     * is set and stopEncoding clears it.
     */
    private CameraCallbacks cameraCallbacks = null;

    private String currentVideoPath;
    /**
     * Cleared when encoding starts and set again only by onRecordStopped or a failed start, so a
     * second session cannot begin before the first has fully stopped.
     */
    protected boolean readyToRecord = true;
    /**
     * When set, the next onRecordStopped only clears this flag and skips the timer reset and file
     * handling.
     */
    protected boolean ignoreNextStop = false;
    private CameraCallbacks.RecordControllerImpl recordControllerImpl;

    /**
     * True while a show or hide slide runs; flings do not switch filters meanwhile.
     */
    private boolean filterPanelAnimating = false;
    /**
     * Starts true to match the filter bar button being selected in bindViews.
     */
    private boolean filterPanelOpen = true;


    /**
     * 构造视频录制fragment
     * @param cameraConfig 相机参数设置
     */
    public static SelfieVideoFragment newInstance(CameraConfig cameraConfig,
                                                  CameraCallbacks.RecordControllerImpl recordControllerImpl) {
        // The config and record controller are stored straight on the instance, and the default
        // filter name comes from the origin string resource.
        SelfieVideoFragment videoFragment = new SelfieVideoFragment();
        videoFragment.cameraConfig = cameraConfig;
        videoFragment.recordControllerImpl = recordControllerImpl;

        videoFragment.currentFilterName = InstaCameraApplication.appContext.getResources().getString(R.string.origin);
        return videoFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Succeeds only when the host activity implements RecordUiCallback; otherwise the
            // exception is caught and uiCallback stays null.
            uiCallback = (RecordUiCallback) activity;
        } catch (ClassCastException cce) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View root = inflater.inflate(R.layout.fragment_selfie_video, container, false);
        // A clickable root consumes touches so they do not reach views beneath the fragment.
        root.setClickable(true);

        // Order matters: setupCamera reads the views and the gesture listener bound here, and
        // bindViews already calls updateButtons and layoutViews on cameraView.
        bindViews(root);
        bindListeners();
        setupCamera();

        return root;
    }



    private void bindViews(View root) {
        cameraView = (BeautyCameraGLSurfaceView) root.findViewById(R.id.camera_surface_view);
        ((SelfActivityCameraNew) getActivity()).setCameraView(cameraView);
        filterBarButton = (SAutoBgFrameLayout) root.findViewById(R.id.btn_showfilterbar);

        videoLayout = (LinearLayout) root.findViewById(R.id.selfie_video_layout);

        topContainer = (VideoTopContainer) root.findViewById(R.id.selfie_top_container);
        recordButton = (ImageButton) root.findViewById(R.id.button_continous_record);

        scaleButton = (ImageButton) root.findViewById(R.id.button_change_scale);
        timeText = (TextView) root.findViewById(R.id.tv_movie_time);

        previewContainer = (FrameLayout) root.findViewById(R.id.camera_view_container);
        focusImage = (ImageView) root.findViewById(R.id.img_touch_focus);
        switchCamView = root.findViewById(R.id.view_switchcam_use);

        filterContainer = (SelfieFilterContainer) root.findViewById(R.id.video_filter_container);
        filterToolContainer = (FrameLayout) root.findViewById(R.id.filtertoolcontianer);

        // Buttons start in the ready-to-record state and the geometry is worked out after the
        // first layout pass.
        filterContainer.setFilterSeekbarIsFromCam(true,false);

        updateButtons(EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
        layoutViews();

        filterBarButton.setSelected(true);
        filterBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the selection first, then slides the panel to match the new state and
                // records it in filterPanelOpen.
                filterBarButton.setSelected(!filterBarButton.isSelected());
                if(filterBarButton.isSelected()){
                    showFilterPanel();
                    filterPanelOpen = true;
                }else {
                    hideFilterPanel();
                    filterPanelOpen = false;
                }
            }
        });
    }

    /**
     * Slides the filter panel 84 dp down over 300 ms; fill-after keeps it there until the end
     * listener moves it for real.
     */
    private void hideFilterPanel() {
        filterToolContainer.clearAnimation();
        int marginToBottom = DensityUtils.dip2px(InstaCameraApplication.appContext,84f);

        TranslateAnimation hideAnimation = new TranslateAnimation(0f, 0f,0f, marginToBottom);
        hideAnimation.setDuration(300);
        hideAnimation.setFillEnabled(true);
        hideAnimation.setFillAfter(true);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Clearing the animation before changing the margin stops the fill-after offset
                // from being added on top of the new position.
                filterToolContainer.clearAnimation();
                FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) filterToolContainer
                        .getLayoutParams();
                lp1.gravity = Gravity.BOTTOM;

                // Places the panel 84 dp lower than its open position, which sits on top of
                // videoLayout, then hides it. For example, with a 348 px bar and 3 px per dp the
                // margin becomes 348 - 252 = 96 px.
                lp1.bottomMargin = videoLayout.getHeight() - DensityUtils.dip2px(InstaCameraApplication.appContext,84f);
                filterToolContainer.setLayoutParams(lp1);

                filterPanelAnimating = false;
                filterToolContainer.setVisibility(View.INVISIBLE);

            }
        });
        filterToolContainer.startAnimation(hideAnimation);

        // Set after startAnimation and cleared in onAnimationEnd, blocking fling filter switches
        // while the panel moves.
        filterPanelAnimating = true;
    }

    /**
     * Makes the panel visible first, then slides it 84 dp up from its hidden position over 300 ms.
     */
    private void showFilterPanel() {
        filterToolContainer.setVisibility(View.VISIBLE);

        filterToolContainer.clearAnimation();
        int marginToBottom = DensityUtils.dip2px(InstaCameraApplication.appContext,84f);

        TranslateAnimation showAnimation = new TranslateAnimation(0f, 0f, 0f,-marginToBottom);
        showAnimation.setDuration(300);
        showAnimation.setFillEnabled(true);
        showAnimation.setFillAfter(true);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                filterToolContainer.clearAnimation();
                FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) filterToolContainer
                        .getLayoutParams();
                lp1.gravity = Gravity.BOTTOM;
                // The final margin puts the panel directly on top of videoLayout, the same spot
                // layoutViews gives it.
                lp1.bottomMargin = videoLayout.getHeight();
                filterToolContainer.setLayoutParams(lp1);
                filterPanelAnimating = false;

            }
        });
        filterToolContainer.startAnimation(showAnimation);

        filterPanelAnimating = true;

    }

    /**
     * Uses the older Display getWidth and getHeight calls; it leaves the sizes unchanged when the
     * fragment is detached.
     */
    private void updateScreenSize() {
        if (getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
    }

    /**
     * Created in setupCamera; the touch listener sends preview touches to it.
     */
    private GestureDetector gestureDetector;
    /**
     * Built on the main thread in setupCamera, so its messages run on the main thread.
     */
    private SelfieVideoFragment.RecordHandler recordHandler;

    private RecordTimerTask timerTask;
    private Timer recordTimer;

    private void setupCamera() {
        // The RecordHandler has to exist before postAudioCheck runs, because the probe thread
        // posts its result to it.
        gestureDetector = new GestureDetector(InstaCameraApplication.appContext, gestureListener);
        recordHandler = new SelfieVideoFragment.RecordHandler();

        cameraView.setUseAutoFocus(true);
        // AutoFocusMoveCallback needs API 16; when focus starts moving the indicator blinks at its
        // current position, and it is hidden when focus stops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            cameraView.setAutoFocusCallBack(new Camera.AutoFocusMoveCallback() {
                @Override
                public void onAutoFocusMoving(boolean start, Camera camera) {
                    if (start == true) {
                        showFocusAt(0, 0, true);
                    } else {
                        focusImage.setVisibility(View.INVISIBLE);
                        focusImage.clearAnimation();
                    }
                }
            });
        }

        updateScreenSize();

        // The screen size from updateScreenSize is passed as the window size when the preview is
        // first sized in record-ready state.
        this.configureCamera(screenWidth, screenHeight, EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
        postAudioCheck();
    }

    private void bindListeners() {
        topContainer.setListener(topListener);
        recordButton.setOnClickListener(recordClickListener);
        scaleButton.setOnClickListener(scaleClickListener);
        cameraView.setOnTouchListener(touchListener);
        filterContainer.setListener(filterListener);
    }


    /**
     * Applies a chosen filter and its stored level to the preview and saves the name; a fast level
     * change only updates the preview.
     */
    private SelfieFilterContainer.Listener filterListener = new SelfieFilterContainer.Listener() {
        @Override
        public void onFilterSelected(GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE filterType, String filterName) {
            // Looked up before the null check on cameraView; the item's level is read only when
            // the view exists.
            CameraFilterItem cameraFilterItem = FilterManager.getInstance().getFilterItem(filterName);

            currentFilterName = filterName;

            if (cameraView != null) {
                cameraView.setFilterType(filterType);
                cameraView.setFilterLevel(cameraFilterItem.filterLevel);
                PrefsHelper.putString(PrefsHelper.FILTER_NAME_KEY,
                        InstaCameraApplication.appContext, filterName);
            }
        }

        @Override
        public void onFilterLevelChanged(float newLevel) {
            if (cameraView != null)
                cameraView.setFilterLevel(newLevel);
        }

        @Override
        public void onFilterReset() {
        }
    };

    /**
     * Switches between four-to-three and one-to-one, resizes the video, and saves the choice; the
     * button icon shows the other ratio, the same way updateButtons sets it.
     */
    private View.OnClickListener scaleClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Log.e("SelfieVideoFragment", "changeSurfaceScaleListener");

            CameraGLSurfaceView.EnumPreviewRatio ratio;
            if (cameraView.getPreviewRatio() == CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three) {
                scaleButton.setBackgroundResource(R.drawable.btn_aspect_four);

                ratio = CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one;

                cameraView.updateVideoSize(CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one);

            } else {
                scaleButton.setBackgroundResource(R.drawable.btn_aspect_one);

                ratio = CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three;
                cameraView.updateVideoSize(CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three);

            }

            cameraView.setPreviewRatio(ratio);
            savePreviewRatio(ratio);
        }
    };

    /**
     * Uses the view's capture state as the record toggle. While recording it stops; when ready it
     * starts, but only if camera, microphone and storage permissions are all granted, and
     * otherwise asks the host activity for them.
     */
    private View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e("SelfieVideoFragment", "continousRecordListener");


            EnumCameraCaptureState captureState = cameraView.getCaptureState();

            if (captureState == EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {

                stopRecording();

            } else if (captureState == EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD) {

                if (PermissionChecker.hasPermissions(hostActivity, new String[]{"android.permission.CAMERA",
                        "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
                    startRecording();
                }else {
                    ( (SelfActivityCameraNew) hostActivity).requestRecordPermissions();
                }

            }
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int vid = v.getId();

            // Gestures are fed only from the preview surface; the listener returns true either
            // way, so every touch on it is consumed.
            if (vid == R.id.camera_surface_view) {
                gestureDetector.onTouchEvent(event);
            }
            return true;
        }
    };

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        // A confirmed single tap first closes an open filter panel. It then shows a tap-to-focus
        // marker, and notifies the callback, only for a rear camera whose getSupportAutoFocus is
        // false.
        public boolean onSingleTapConfirmed(MotionEvent e) {
            PointF screenPoint = new PointF(e.getX(), e.getY());
            if (filterPanelOpen) {
                filterBarButton.setSelected(!filterBarButton.isSelected());
                hideFilterPanel();
                filterPanelOpen = false;
            }

            if (cameraView != null && !cameraView.isFrontFacing() && !cameraView.getSupportAutoFocus()) {
                // Shifts the marker left by half its height so the touch point falls near its
                // middle.
                float x = e.getX() - focusImage.getHeight() / 2;
                float y = e.getY();
                showFocusAt(x, y, false);

                if (uiCallback != null) {
                    uiCallback.onTouchFocus();
                }
            }
            return true;
        }

        // A horizontal drag longer than 50 px switches filter: right to left passes true to
        // nextOneSelected and left to right passes false. For example, 400 to 300 is a 100 px
        // leftward drag. Returning false leaves the event unconsumed.
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1.getX() - e2.getX() > 50 && Math.abs(velocityX) > 0 && !filterPanelAnimating) {
                filterContainer.nextOneSelected(true);
            } else if (e2.getX() - e1.getX() > 50 && Math.abs(velocityX) > 0 && !filterPanelAnimating) {
                filterContainer.nextOneSelected(false);
            }

            return false;
        }
    };

    private VideoTopContainer.Listener topListener = new VideoTopContainer.Listener() {
        @Override
        public void onSwitchCameraClicked() {
            if(uiCallback != null){
                uiCallback.onSwitchCameraRequested();
            }
        }

        // With a rear camera that lists flash modes, flashIndex cycles through them by modulo;
        // with three modes, index 2 wraps to 0. The other branch cycles through three states only
        // for front-facing photo capture states.
        @Override
        public void onFlashClicked() {
            ArrayList<String> supportedFlashList = cameraView.getFlashLightList();

            if (supportedFlashList.size() != 0
                    && !cameraView.isFrontFacing()) {
                flashIndex++;
                flashIndex %= cameraView.getFlashLightList().size();
                applyFlash(flashIndex);

            } else if (
                    ( cameraView.getCaptureState() == EnumCameraCaptureState.STATE_CONTINUOUS_PHOTO
                    || cameraView.getCaptureState() == EnumCameraCaptureState.STATE_TAKE_PHOTO )
                    && cameraView.isFrontFacing()) {

                flashIndex++;
                flashIndex %= 3;
                applyFlash(flashIndex);
            }

        }

        // Keeps switchCamView visible while the panel is up, hides the focus marker, and, during
        // an active session, takes switchCamView's visibility from cameraCallbacks.
        @Override
        public void onPanelShown() {
            switchCamView.setVisibility(View.VISIBLE);

            hideFocusImage();
            if (uiCallback != null) {
                uiCallback.onPanelShown();
            }

            if (cameraCallbacks != null) {
                setSwitchCamVisibility(cameraCallbacks.getVisibility());
            }
        }
    };

    /**
     * Photo states drop the forced aspect ratio; every other state restores the saved ratio. Both
     * branches set the ratio before sizing the preview from the window size.
     */
    public void configureCamera(int windowSizeW, int windowSizeH,
                                EnumCameraCaptureState captureState) {
        if (cameraView != null) {

            cameraView.setCaptureState(captureState);

            if (captureState == EnumCameraCaptureState.STATE_TAKE_PHOTO || captureState == EnumCameraCaptureState.STATE_CONTINUOUS_PHOTO) {
                cameraView.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_none);
                cameraView.initCameraPreviewSize(windowSizeW, windowSizeH);
            } else {
                CameraGLSurfaceView.EnumPreviewRatio ratio = loadPreviewRatio();
                cameraView.setPreviewRatio(ratio);
                cameraView.initCameraPreviewSize(windowSizeW, windowSizeH);
            }
        }
    }

    /**
     * Blinks the focus marker by fading it between opaque and clear every 500 ms without end; it
     * is placed at (x, y) only when showScale is false.
     */
    private void showFocusAt(float x, float y, boolean showScale) {
        focusImage.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAni = new AlphaAnimation(1.0F, 0.0F);
        alphaAni.setDuration(500);
        alphaAni.setInterpolator(new LinearInterpolator());
        alphaAni.setRepeatCount(AlphaAnimation.INFINITE);
        alphaAni.setRepeatMode(AlphaAnimation.REVERSE);
        focusImage.startAnimation(alphaAni);

        if (!showScale) {
            focusImage.setX(x);
            focusImage.setY(y);
        }
    }

    public void hideFocusImage() {
        focusImage.setVisibility(View.INVISIBLE);
        focusImage.clearAnimation();
    }

    public void setSwitchCamVisibility(int visibility) {
        if (switchCamView != null) {
            switchCamView.setVisibility(visibility);
        }
    }

    /**
     * Pushes the current flashIndex to the camera and top bar again, for example after the camera
     * changes.
     */
    public void refreshFlash() {
        applyFlash(flashIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Pausing the GL view and then stopping any session means onRecordStopped sees isResumed false
     * and discards the unfinished clip.
     */
    @Override
    public void onPause() {
        super.onPause();

        isResumed = false;
        if(cameraView != null){
            cameraView.pauseAll();
        }

        stopEncoding();

    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // Flash is applied before the preview restarts; the camera is started only once camera
        // permission is granted.
        applyFlash(flashIndex);

        if (PermissionChecker.hasPermissions(hostActivity, new String[]{"android.permission.CAMERA"})) {
            startCamera();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            // hostActivity is used for permission checks and cast to SelfActivityCameraNew when
            // permissions are missing.
            this.hostActivity = (Activity)context;
        } else {
            hostActivity = getActivity();
        }
    }

    /**
     * Resumes the GL view, starts the preview, sets the rotation for the current facing, and lays
     * out again, since the preview size may have changed.
     */
    public void startCamera() {
        cameraView.resumeAll();
        cameraView.startPreview();
        cameraView.setRotation(cameraView.isFrontFacing(), false);

        cameraView.setIsTakingPhoto(false);
        layoutViews();
    }

    /**
     * While recording, volume keys are routed to the music stream.
     */
    public void handleVolumeKey(int keyCode) {
        EnumCameraCaptureState captureState = cameraView.getCaptureState();
        if (cameraView != null && cameraView.getCaptureState() == EnumCameraCaptureState.STATE_CONTINOUS_RECORD
                && getActivity() != null
                && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)) {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }


    /**
     * Needs a positive microphone probe; while audioAvailable is false it only shows the
     * audio-unavailable message. On success it names a new file in the record directory and starts
     * encoding.
     */
    public void startRecording() {

        Context appContext = InstaCameraApplication.appContext;

        if (audioAvailable) {
            File outputDir = RecordDirProvider.getRecordDir(appContext);
            String name = newFileName();
            File outFile = new File(outputDir.toString(), name);

            currentVideoPath = outFile.toString();

            // The start time and the too-short flag are reset before encoding so that
            // stopRecording measures this clip only.
            recordStartNanos = System.nanoTime();
            recordTooShort = false;
            EnumRecordResult result = startEncoding(currentVideoPath);
            switch (result) {
                case RESULT_SUCCESS:
                    cameraView.setCaptureState(EnumCameraCaptureState.STATE_CONTINOUS_RECORD);
                    updateButtons(EnumCameraCaptureState.STATE_CONTINOUS_RECORD);

                    recordTimer = new Timer();
                    timerTask = new RecordTimerTask();
                    // Zero delay with a one-second period makes the first tick run at once, so the
                    // counter reads 1 just after start and then rises every second.
                    recordTimer.schedule(timerTask, 0, 1000);

                    break;

                case RESULT_FAIL_PERMISSION_DENY:
                    Toast.makeText(appContext, R.string.record_fail_toast, Toast.LENGTH_SHORT)
                            .show();
                    break;

                // Not-prepared and unknown failures leave the state unchanged and show nothing.
                case RESULT_FAIL_UNKOWN:
                case RESULT_FAIL_NOT_PREPARE:
                default:
                    break;
            }

        } else {
            AudioErrorHelper.showAudioUnavailable(getActivity(), null);
        }
    }

    /**
     * Cancels both the Timer and its task, then resets the count and the displayed time;
     * onRecordStopped calls it when a session ends.
     */
    private void resetTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        recordSeconds = 0;
        timeText.setText("00:00");
    }


    private void stopRecording() {
        long recordDuration = System.nanoTime() - recordStartNanos;
        // 500000000 ns is half a second; a 300 ms clip gives 300000000 and takes this branch. The
        // state is left as recording here, and onRecordStopped later deletes the file and restores
        // the ready state.
        if (recordDuration < 500000000l) { // 500ms
            recordTooShort = true;
            // Too short, stop right away
            stopEncoding();
            Toast.makeText(InstaCameraApplication.appContext,
                    R.string.video_too_short, Toast.LENGTH_SHORT)
                    .show();

            return;
        }
        stopEncoding();

        cameraView.setCaptureState(EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
        updateButtons(EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
        // A normal stop returns the UI to ready and passes the finished path to
        // CacheDirs.scanFile.
        CacheDirs.scanFile(currentVideoPath, InstaCameraApplication.appContext);
    }

    /**
     * Waits one second on the main thread before starting the background microphone probe.
     */
    private void postAudioCheck() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAudioAvailable(recordHandler);
            }
        }, 1000);
    }

    /**
     * Probes the microphone on a new thread and always returns true at once; the real result
     * reaches audioAvailable later through the handler.
     */
    private boolean checkAudioAvailable(final SelfieVideoFragment.RecordHandler recordHandler) {
        new Thread(new Runnable() {
            @Override public void run() {
                AudioRecord audioRecord = null;
                for (int audioSource : AUDIO_SOURCES) {
                    try {
                        // 44.1 kHz mono 16-bit PCM with a 25600-byte buffer; a source that fails
                        // to initialize is released and the next one is tried.
                        audioRecord = new AudioRecord(
                                audioSource, 44100,
                                AudioFormat.CHANNEL_IN_MONO,
                                AudioFormat.ENCODING_PCM_16BIT, 25600);
                        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                            audioRecord.release();
                            audioRecord = null;
                        }
                    } catch (Exception e) {
                        audioRecord = null;
                    }

                    if(audioRecord != null) {
                        break;
                    }
                }
                // If no source initialized, false is posted and the thread ends with nothing left
                // to release.
                if (audioRecord == null) {
                    if(recordHandler != null) {
                        recordHandler.sendMessage(recordHandler.obtainMessage(RecordHandler.UPDATE_AUDIO_AVAILABLE, false));
                    }
                    return;
                }

                boolean audioAvailable = true;

                try {
                    // A single 1024-byte read checks that audio really flows; a negative result is
                    // an error code, so that counts as unavailable.
                    final ByteBuffer buf = ByteBuffer.allocateDirect(1024);
                    try {
                        audioRecord.startRecording();
                    } catch (Exception e) {
                        audioAvailable = false;
                        // Returning here still runs the outer finally, which releases the recorder
                        // and posts false.
                        return;
                    }
                    try {
                        buf.clear();
                        if (audioRecord.read(buf, 1024) < 0) {
                            audioAvailable = false;
                        }
                    } catch (Exception e) {
                        audioAvailable = false;
                    } finally {
                        buf.clear();
                        audioRecord.stop();
                    }
                } catch (Exception e) {
                    audioAvailable = false;
                } finally {
                    // Releasing and posting in this finally block means a result is sent on every
                    // path once a recorder exists.
                    audioRecord.release();

                    if(recordHandler != null) {
                        recordHandler.sendMessage(recordHandler.obtainMessage(RecordHandler.UPDATE_AUDIO_AVAILABLE, audioAvailable));
                    }
                }
            }
        }).start();
        return true;
    }

    @Override
    public void onEncoderError() {
    }

    /**
     * Ends a session. It re-enables starts, resets the timer, and for a clip that was not
     * cancelled either deletes it (too short, or stopped while paused) and restores the ready
     * state, or hands the path to uiCallback.onVideoSaved.
     */
    public void onRecordStopped(boolean recordCancelled) {
        this.readyToRecord = true;
        if (ignoreNextStop) {
            ignoreNextStop = false;
        } else {
            EnumCameraCaptureState captureState = cameraView.getCaptureState();
            // Cleanup runs only in the two record states, so a stop that arrives after a switch to
            // a photo state is ignored.
            if (captureState == EnumCameraCaptureState.STATE_CONTINOUS_RECORD || captureState == EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD) {

                resetTimer();
                if (!recordCancelled) {
                    if (recordTooShort || !isResumed) {
                        deleteRecursively(new File(currentVideoPath));
                        CacheDirs.scanFile(currentVideoPath, InstaCameraApplication.appContext);
                        cameraView.setCaptureState(EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
                        updateButtons(EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
                    } else {
                        if (uiCallback != null) {
                            uiCallback.onVideoSaved(currentVideoPath);
                        }
                    }
                }

            }
        }

    }

    /**
     * Returns RESULT_FAIL_NOT_PREPARE while a session exists or the last one has not reported
     * onRecordStopped. Every failure path puts cameraCallbacks and readyToRecord back to their
     * idle values so that a later try can start.
     */
    protected EnumRecordResult startEncoding(String outputPath) {
        if ((cameraCallbacks != null) || !readyToRecord)
            return EnumRecordResult.RESULT_FAIL_NOT_PREPARE;

        try {
            cameraCallbacks = new CameraCallbacks(outputPath, recordControllerImpl);

            // 这里标记readyToRecord为false，录音结束手动置为true
            readyToRecord = false;
            // The video size is passed as height followed by width from the camera view; the
            // encoder reports through encoderListener, which binds it to the renderer.
            VideoEncoder videoEncoder = new VideoEncoder(cameraCallbacks, encoderListener,
                    cameraView.mVideoHeight, cameraView.mVideoWidth, true, recordControllerImpl);

            EncoderMonitor errorCallback = new EncoderMonitor(cameraCallbacks, encoderListener, this);

            boolean hasPermission = cameraCallbacks.hasPermission();
            if (!hasPermission) {
                cameraCallbacks = null;
                readyToRecord = true;
                return EnumRecordResult.RESULT_FAIL_PERMISSION_DENY;
            }
            // Capture begins only after the permission check has passed.
            cameraCallbacks.startRecording();
            cameraCallbacks.beginCapture();

        } catch (IOException e) {
            cameraCallbacks = null;
            readyToRecord = true;
            return EnumRecordResult.RESULT_FAIL_UNKOWN;
        }

        return EnumRecordResult.RESULT_SUCCESS;
    }

    /**
     * Returns true only when an active session was stopped; clearing cameraCallbacks lets
     * startEncoding pass its first guard again, though readyToRecord stays false until
     * onRecordStopped.
     */
    protected boolean stopEncoding() {
        try {
            if (cameraCallbacks != null) {
                cameraCallbacks.stopRecording();
                cameraCallbacks = null;

                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Only VideoEncoder instances are bound to or unbound from the renderer; other encoder types
     * are just logged.
     */
    private final MediaEncoder.Listener encoderListener = new MediaEncoder.Listener() {
        @Override
        public void onPrepared(final MediaEncoder encoder) {
            Log.i("SelfieVideoFragment", "onPrepared:encoder=" + encoder);
            if (encoder instanceof VideoEncoder) {
                bindEncoder((VideoEncoder) encoder);
            }
        }

        @Override
        public void onStopped(final MediaEncoder encoder) {
            Log.i("SelfieVideoFragment", "onStopped:encoder=" + encoder);
            if (encoder instanceof VideoEncoder) {
                bindEncoder(null);
            }
        }
    };

    /**
     * Runs on the GL thread through queueEvent, so EGL14.eglGetCurrentContext returns the
     * renderer's context for the encoder to share. The render object is locked while the encoder,
     * or null when unbinding, is stored on it.
     */
    public void bindEncoder(final VideoEncoder encoder) {
        final BaseVideoRender render = (BaseVideoRender) cameraView.getRender();
        cameraView.queueEvent(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                synchronized (render) {
                    if (encoder != null) {
                        encoder.initEgl(
                                EGL14.eglGetCurrentContext(), render.k());
                    }
                    render.X = encoder;
                }
            }
        });
    }

    /**
     * Maps the stored strings "none", "11" and "43" to their ratios; any other stored value goes
     * to a language check and ends at one-to-one unless that check returns four-to-three.
     */
    public CameraGLSurfaceView.EnumPreviewRatio loadPreviewRatio() {
        SharedPreferences prefs = InstaCameraApplication.appContext.getSharedPreferences("PreviewRatio", Activity.MODE_PRIVATE);
        String retrievedRatio = prefs.getString("ratio","");
        String currentLanguage = Locale.getDefault().getLanguage();

        if ( retrievedRatio.compareTo( "none") == 0 )
        {
            return CameraGLSurfaceView.EnumPreviewRatio.Ratio_none;
        } else if ( retrievedRatio.compareTo("11") == 0 )
        {
            return CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one;
        } else if ( retrievedRatio.compareTo( "43") == 0 )
        {
            return CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three;
        } else
        {
            if ( currentLanguage.compareTo("") == 0 )
            {
                return CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three;
            }
        }

        return CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one;
    }

    /**
     * commit writes the preference synchronously on the calling thread before returning.
     */
    public void savePreviewRatio(CameraGLSurfaceView.EnumPreviewRatio ratio) {
        SharedPreferences prefs = InstaCameraApplication.appContext.getSharedPreferences("PreviewRatio", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();

        String ratioStr = "";
        switch ( ratio )
        {
            case Ratio_none:
                ratioStr = "";
                break;
            case Ratio_four2three:
                ratioStr = "";
                break;
            case Ratio_one2one:
                ratioStr = "";
                break;
        }

        editor.putString("ratio",ratioStr);
        editor.commit();
    }

    /**
     * A front camera hides the flash button. For a rear camera the index must be inside the
     * supported list, and the matching mode string picks both the icon and the camera setting; an
     * out-of-range index changes nothing.
     */
    public void applyFlash(int flashIndex) {
        ArrayList<String> supportedFlashList = cameraView.getFlashLightList();

        if(cameraView.isFrontFacing()){

            topContainer.setFlashState(View.GONE,R.drawable.btn_noflash_off);

        } else if (cameraView.isFrontFacing() == false && flashIndex < supportedFlashList.size()) {
            if (supportedFlashList.get(flashIndex).equals("auto")) {
                topContainer.setFlashState(View.VISIBLE,R.drawable.btn_auto_onecut);
                cameraView.setCameraFlashlight("auto");
            }

            if (supportedFlashList.get(flashIndex).equals("off")) {
                topContainer.setFlashState(View.VISIBLE,R.drawable.btn_noflash_off);
                cameraView.setCameraFlashlight("off");
            }

            if (supportedFlashList.get(flashIndex).equals("")) {
                topContainer.setFlashState(View.VISIBLE,R.drawable.btn_flashon);
                cameraView.setCameraFlashlight("");
            }

            if (supportedFlashList.get(flashIndex).equals("torch")) {
                topContainer.setFlashState(View.VISIBLE,R.drawable.btn_flashon);
                cameraView.setCameraFlashlight("torch");
            }
        }

    }

    /**
     * The scale icon always shows the ratio other than the current one; the scale button and timer
     * are shown only in the ready state and the recording state respectively, and other states
     * change only the icon.
     */
    private void updateButtons(EnumCameraCaptureState captureState) {
        if (cameraView.getPreviewRatio() == CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three) {
            scaleButton.setBackgroundResource(R.drawable.btn_aspect_one);
        } else {
            scaleButton.setBackgroundResource(R.drawable.btn_aspect_four);
        }
        switch (captureState) {
            case STATE_PREPARE_CONTINOUS_RECORD: {
                recordButton.setBackgroundResource(R.drawable.btn_camera_take_selector);
                scaleButton.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
            }
            break;
            case STATE_CONTINOUS_RECORD: {
                scaleButton.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
                recordButton.setBackgroundResource(R.drawable.btn_camera_take_selector_stop);
            }
            break;
        }

    }

    /**
     * Posted to videoLayout so it runs after a layout pass, when view sizes are known. It fits the
     * preview into the screen between a 45 dp top bar and a bottom bar, then restores the saved
     * filter.
     */
    private void layoutViews() {
        videoLayout.post(new Runnable() {
            @Override
            public void run() {

                int surfaceBottomMargin = DensityUtils.dip2px(InstaCameraApplication.appContext,44f);

                int mCameraPreviewWidth = cameraView.getPreviewWidth();
                int mCameraPreviewHeight = cameraView.getPreviewHeight();

                // A zero preview size means the camera has not reported one yet, so the geometry
                // is skipped and only the filter restore below runs.
                if (mCameraPreviewWidth != 0 && mCameraPreviewHeight != 0) {

                    int topBarHeight = DensityUtils.dip2px(InstaCameraApplication.appContext,45f);
                    int videoLayoutHeight = DensityUtils.dip2px(InstaCameraApplication.appContext,60f);

                    int windowWidth = getResources().getDisplayMetrics().widthPixels;
                    int windowHeight = getResources().getDisplayMetrics().heightPixels;
                    int surfaceContainerHeight = windowHeight - videoLayoutHeight - topBarHeight;

                    int mSurfaceContainerWidth = 0;
                    int mSurfaceContainerHeight = 0;

                    // Compares the screen's width-to-height ratio with the preview's
                    // height-to-width ratio. Assuming 3 px per dp, 1080x1920 gives a 1605 px area,
                    // and 1080/1605 = 0.673 < 960/1280 = 0.75, so the container is 1080x1440 and
                    // the bottom bar grows to 1920 - 1440 - 132 = 348 px.
                    if ((float)windowWidth / (float)surfaceContainerHeight < (float)mCameraPreviewHeight / (float)mCameraPreviewWidth) {
                        mSurfaceContainerWidth = windowWidth;
                        mSurfaceContainerHeight = (int)((float) windowWidth * (float) mCameraPreviewWidth / (float)mCameraPreviewHeight);

                        videoLayoutHeight = windowHeight - mSurfaceContainerHeight - surfaceBottomMargin;// 屏幕高度-surface高度 则余下下面的黑色区域
                    } else {
                        // The area is comparatively wider: full height and proportional width. A
                        // 1920x1080 preview in a 1605 px area gives 1605 * 1080 / 1920 = 902 px,
                        // centred by a left margin of 89.
                        mSurfaceContainerHeight = surfaceContainerHeight;

                        mSurfaceContainerWidth = (int) ((float) mSurfaceContainerHeight
                                * (float) mCameraPreviewHeight / (float)mCameraPreviewWidth);
                    }

                    FrameLayout.LayoutParams cameraContainerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    cameraContainerLayoutParams.leftMargin = (windowWidth - mSurfaceContainerWidth) / 2;
                    cameraContainerLayoutParams.topMargin = topBarHeight;
                    cameraContainerLayoutParams.height = mSurfaceContainerHeight;
                    cameraContainerLayoutParams.width = mSurfaceContainerWidth;
                    cameraContainerLayoutParams.gravity = Gravity.TOP;
                    previewContainer.setLayoutParams(cameraContainerLayoutParams);

                    surfaceWidth = mSurfaceContainerWidth;
                    surfaceHeight = mSurfaceContainerHeight;
                    // topbar
                    FrameLayout.LayoutParams layoutParams_home = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams_home.leftMargin = 0;
                    layoutParams_home.topMargin = 0;
                    layoutParams_home.gravity = Gravity.TOP;
                    layoutParams_home.width = windowWidth;
                    layoutParams_home.height = topBarHeight;

                    topContainer.setLayoutParams(layoutParams_home);

                    // videolayout
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.leftMargin = 0;
                    layoutParams.bottomMargin = 0;
                    layoutParams.height = videoLayoutHeight;
                    layoutParams.width = windowWidth;
                    layoutParams.gravity = Gravity.BOTTOM;

                    videoLayout.setLayoutParams(layoutParams);

                    //filterToolContainer
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    params.leftMargin = 0;
                    params.gravity = Gravity.BOTTOM;
                    params.width = windowWidth;
                    // The filter panel sits directly above the bottom bar, the same open position
                    // that showFilterPanel restores.
                    params.bottomMargin =  videoLayoutHeight;
                    filterToolContainer.setLayoutParams(params);

                    if (uiCallback != null) {
                        uiCallback.onSurfaceSizeChanged(mSurfaceContainerWidth,mSurfaceContainerHeight);
                    }

                    Log.e("SelfieVideoFragment", "srcH=" + windowHeight  + ", srcW="+ windowWidth);
                    Log.e("SelfieVideoFragment", "mCameraPreviewWidth=" + mCameraPreviewWidth  + ", mCameraPreviewHeight="+ mCameraPreviewHeight);
                    Log.e("SelfieVideoFragment", "mSurfaceContainerWidth=" + surfaceWidth  + ", mSurfaceContainerHeight="+ surfaceHeight);
                    Log.e("SelfieVideoFragment", "surfaceH=" + mSurfaceContainerHeight + ", takingBarH=" + videoLayoutHeight);
                }

                // The saved filter name falls back to the origin string when none is stored.
                currentFilterName = PrefsHelper.getString(PrefsHelper.FILTER_NAME_KEY,
                        InstaCameraApplication.appContext,
                        InstaCameraApplication.appContext.getResources().getString(R.string.origin));

                filterContainer.setFilterSelected(currentFilterName);

                if (cameraView != null) {

                    final String nameOfType = PrefsHelper.getString(
                            "filter_state_filterType",
                            InstaCameraApplication.appContext,
                            null);

                    if (nameOfType != null) {
                        // valueOf throws IllegalArgumentException if the stored name matches no
                        // filter type; when a type is stored, its saved level is applied,
                        // defaulting to 0.7.
                        GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE itype = GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE.valueOf(nameOfType);

                        cameraView.setFilterType(itype);

                        float filterLevel = PrefsHelper.getFloat(
                                "filter_state_filterLevel",
                                InstaCameraApplication.appContext,
                                0.7F);

                        cameraView.setFilterLevel(filterLevel);
                        PrefsHelper.putString(PrefsHelper.FILTER_NAME_KEY,
                                InstaCameraApplication.appContext, currentFilterName);
                    }
                }
            }
        });
    }

    private static final String currentTimestamp() {
        GregorianCalendar currentDate = new GregorianCalendar();
        String dateString = DATE_FORMAT.format(currentDate.getTime());
        return dateString;
    }

    private static final String newFileName() {
        String name = "FOTORUS" + "-"
                + currentTimestamp() + "";
        return name;
    }

    /**
     * Depth-first delete: a directory's children are removed before the directory itself, so the
     * last delete works on an empty directory.
     */
    public void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0, len = files.length; i < len; i++) {
                    deleteRecursively(files[i]);
                }
            }

            file.delete();
        }
    }

    /**
     * Runs on the Timer thread; it only bumps the counter and leaves the text update to the
     * main-thread handler.
     */
    class RecordTimerTask extends TimerTask {
        @Override
        public void run() {
            recordSeconds++;
            if (recordHandler != null) {
                recordHandler.sendEmptyMessage(RecordHandler.UPDATE_RECORD_TIME);
            }
        }
    }

    /**
     * Caps input at 3599 s, then splits it into minutes and seconds; 3599 gives 59 and 59, and 125
     * gives 2 and 5.
     */
    private String formatTime(int seconds) {

        if(seconds > 3599) {
            //最大显示单位为  结尾显示 59:59
            seconds = 3599;
        }

        int min = seconds / 60;
        int sec = seconds % 60;
        String secondsDisp;
        String minutesDisp;
        if (min < 10) {
            minutesDisp = String.format("", min);
        } else {
            minutesDisp = String.format("", min);
        }

        if (sec < 10) {
            secondsDisp = String.format("", sec);
        } else {
            secondsDisp = String.format("", sec);
        }

        return minutesDisp + ":" + secondsDisp;
    }

    public void releaseResources(){

    }

    /**
     * Main-thread sink for messages from worker threads: timer ticks refresh the time text, and
     * probe results, sent as boxed Booleans, set audioAvailable.
     */
    public class RecordHandler extends Handler {
        public static final int UPDATE_RECORD_TIME = 1;
        public static final int UPDATE_AUDIO_AVAILABLE = 3;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_RECORD_TIME:
                    String timeDisp = formatTime(recordSeconds);
                    timeText.setText(timeDisp);
                    timeText.invalidate();
                    break;

                case UPDATE_AUDIO_AVAILABLE:
                    audioAvailable = (Boolean) msg.obj;
                    break;
            }
        }
    }

    /**
     * Outcome of startEncoding; startRecording changes state on success and shows a message only
     * for a permission failure.
     */
    public enum EnumRecordResult {
        RESULT_SUCCESS,
        RESULT_FAIL_NOT_PREPARE,
        RESULT_FAIL_PERMISSION_DENY,
        RESULT_FAIL_UNKOWN
    }

}
