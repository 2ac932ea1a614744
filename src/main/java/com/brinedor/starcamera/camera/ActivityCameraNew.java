/*
 * Runs a camera screen: a tap or volume key takes a photo, at once or after a countdown, and a
 * long press on the shutter records video, while swipes and a list pick a filter whose strength a
 * slider sets. A captured photo is rotated, mirrored for the front camera, scaled, cropped to the
 * preview ratio and saved as origin.jpg on a pool thread, then opened in HKProEditAdjustActivity
 * with the filter and a sensor-derived orientation code. Recording ticks every 100 ms and stops
 * after about 60 s; a(boolean) then plays or deletes the file using recordTooShort, captureMode
 * and resumed. A delayed microphone probe sets recordAllowed.
 */
package com.brinedor.starcamera.camera;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.beautyui.RoundProgressBar;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityMediaPlayerTest;
import com.brinedor.fotoproedit.activity.HKProEditAdjustActivity;
import com.brinedor.starcamera.application.InstaCameraApplication;
import com.brinedor.starcamera.camera.adapter.FilterAdapter;
import com.brinedor.starcamera.commonview.CircleProgressBar;
import com.brinedor.starcamera.commonview.EnumState;
import com.brinedor.starcamera.commonview.FilterListView;
import com.brinedor.starcamera.commonview.SAutoBgFrameLayout;
import com.brinedor.starcamera.main.photoselector.SinglePhotoSelectorActivity;
import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.export.CameraCaptureActivity;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

import unnamed.AudioErrorHelper;
import unnamed.FeatureGate;
import unnamed.FileStorageHelper;
import unnamed.RecordDirProvider;
import unnamed.ImageSaver;
import unnamed.BitmapDecoder;
import unnamed.DensityUtils;
import unnamed.PermissionChecker;
import unnamed.ErrorDialogHelper;
import unnamed.RotationCalculator;
import unnamed.FirstRunFlags;
import unnamed.FilterFactory;
import unnamed.CacheDirs;
import unnamed.CountdownTimer;
import unnamed.ImageSizeProvider;
import unnamed.Analytics;
import unnamed.DebugLogger;
import unnamed.PrefsHelper;
import unnamed.ToastHelper;
import unnamed.FilterItem;
import unnamed.CameraOrientationHelper;
import unnamed.CameraCallbacks;

/**
 * The one-letter overrides below are the callbacks this activity receives: a(byte[]) gets the
 * bytes it decodes as the captured photo, a(boolean) runs when video encoding finishes, c()
 * handles a failed recording, a(String, Exception) shows an error, and f() and j() refresh the
 * flash icon and the surface container size.
 */
public class ActivityCameraNew extends CameraCaptureActivity
        implements CameraGLSurfaceView.b, CameraGLSurfaceView.c, CameraCallbacks.RecordListener {
    /**
     * Shared formatter for video file names; Locale.US keeps the digits and the yyyyMMdd-HHmmss
     * layout the same whatever the device locale, giving names like Palette-yyyyMMdd-HHmmss.mp4
     * through createVideoFileName.
     */
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat(
            "yyyyMMdd-HHmmss", Locale.US);
    static public String captureStateKey = "capture_state";
    /**
     * Request code for SinglePhotoSelectorActivity; onActivityResult only handles results that
     * carry this code together with RESULT_OK.
     */
    public final int pickPhotoRequest = 1243;
    private String logTag = "ActivityCameraNew";
    private ImageView switchCameraButton, flashButton, timerButton;
    private FrameLayout previewContainer;
    private FrameLayout bottomPanel;
    private CircleProgressBar countdownProgress;
    private TextView countdownText, filterNameText;
    private ImageView focusRing;
    private Button exitButton;
    private View recordTipView;
    private ImageView recordIndicator;
    private View topPanel, bottomMaskView;
    private FrameLayout processingOverlay;
    private ImageView captureFlashView;
    private FrameLayout filterPanel, filterListContainer;
    private FilterListView filterListView;
    private ImageView aspectRatioButton;
    private SAutoBgFrameLayout bottomCenterLayout, bottomLeftLayout, bottomRightLayout;
    private SeekBar filterSeekBar;
    private TextView seekBarValueText;
    private RoundProgressBar roundRecordProgress;
    private FrameLayout tipsPanel;
    private Sensor accelerometer, magnetometer, gyroscope;
    private SensorManager sensorManager;
    SensorEventListener sensorListener, extraSensorListener;
    /**
     * Rotation and inclination matrices that SensorManager.getRotationMatrix overwrites on each
     * usable reading.
     */
    float[] rotationMatrix = new float[9];
    float[] inclinationMatrix = new float[9];
    float[] magnetValues = new float[3];
    /**
     * Null until the first accelerometer reading, and the orientation computation waits for it.
     */
    float[] accelValues;
    /**
     * Filled by SensorManager.getOrientation as azimuth, pitch and roll in radians; only pitch
     * (index 1) and roll (index 2) are used.
     */
    float[] orientationAngles = new float[3];
    /**
     * Aliases of the EXIF orientation codes; computeOrientation returns only these four values,
     * and the chosen one travels to the editor as the "ori" extra.
     */
    final static int orientationRotate90 = ExifInterface.ORIENTATION_ROTATE_90;
    final static int orientationRotate180 = ExifInterface.ORIENTATION_ROTATE_180;
    final static int orientationNormal = ExifInterface.ORIENTATION_NORMAL;
    final static int orientationRotate270 = ExifInterface.ORIENTATION_ROTATE_270;
    /**
     * Starts at orientationRotate90, so computeOrientation treats the device as landscape until
     * the first sensor reading. It is both input and output of computeOrientation: the previous
     * value decides whether the landscape band of ±30° roll applies.
     */
    int deviceOrientation = orientationRotate90;
    /**
     * Position in u.getFlashLightList(); flashClickListener advances it modulo the list size and
     * updateFlashIcon applies the mode found at that position.
     */
    private int flashIndex = 0;
    private int flashCycleCount = 0;
    private float averagePitch = 0.0f;
    private float averageRoll = 0.0f;
    /**
     * Number of samples smoothAngle averages. The two history arrays below are sized from it at
     * construction, so changing it later does not resize them; at 1 each reading is only rounded
     * to whole degrees.
     */
    int historySize = 1;
    private float[] pitchHistory = new float[historySize];
    private float[] rollHistory = new float[historySize];
    /**
     * TIME_NONE means photos are taken at once; toggleTimerMode switches between it and TIME_3
     * only.
     */
    private EnumState.TimeState timerState = EnumState.TimeState.TIME_NONE;
    private GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE beautyFilterType = null;
    /**
     * Filter strength in 0..1; the seek bar shows it as 0..100, so the initial 0.7 appears as 70.
     */
    private float filterLevel = 0.7f;
    private Uri outputUri;
    /**
     * Cleared in onPause and set in onResume; a(boolean) deletes a video whose encoding finishes
     * while this is false instead of opening the player.
     */
    boolean resumed = true;
    /**
     * Created with the activity, so its messages are handled on the main thread; each
     * CountdownTimer is handed this handler, and a(byte[]) sends it message 2.
     */
    private CountdownHandler captureHandler = new CountdownHandler();
    /**
     * Set to 1 after a long press starts recording and back to 0 by taps, volume keys and
     * openVideoPlayer; a(boolean) keeps a finished video only when it is not 0.
     */
    public int captureMode = 0; // capture single photo
    private boolean hasOutputUri = false;
    private int screenWidth;
    private int screenHeight;
    /**
     * Filter id passed to FilterFactory.createFilter and to the editor; 10000 is also the fallback
     * when the intent carries no "SelectedInfoId".
     */
    private int selectedFilterId = 10000;
    /**
     * Path of the current video, set by startVideoRecording and reused by a(boolean) and c() to
     * delete or rescan the file.
     */
    private String videoPath;
    /**
     * Set false while recording so horizontal flings do not change the filter in the middle of a
     * video.
     */
    private boolean swipeEnabled = true;
    private String filterName = "OR";
    private GestureDetector gestureDetector;
    private Timer recordTimer;
    private ProgressTimerTask progressTask;
    private RecordProgressHandler progressHandler;
    /**
     * Blocks a new toggleFilterPanel call while a slide runs; only the closing slide keeps it set
     * until its animation ends.
     */
    private boolean filterAnimating = false;
    /**
     * While true, the countdown fade animators write alpha and may hide the progress ring;
     * resetCountdownView(true) clears it so running fades stop touching those views.
     */
    private boolean tipAnimating = false;
    private String unusedLabel = "";
    /**
     * Result of the microphone probe; it starts true, so a recording started before the probe
     * reports is not blocked by it.
     */
    private boolean recordAllowed = true;

    /**
     * Tried in this order by checkMicrophone; the first source whose AudioRecord reaches
     * STATE_INITIALIZED is the one probed.
     */
    private static final int[] audioSources = new int[]{
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION
    };
    /**
     * Created with the activity, so the probe result posted from the probe thread is handled on
     * the main thread.
     */
    private AudioCheckHandler audioCheckHandler = new AudioCheckHandler();

    private boolean clickLocked = false;
    /**
     * A long press on the shutter either stops a running recording or, from the photo or prepare
     * state, starts one once camera, audio and storage permissions are held; without them it
     * requests them. Returning true consumes the press, so the click listener does not also take a
     * photo.
     */
    private View.OnLongClickListener recordLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (tipsPanel != null) {
                tipsPanel.setVisibility(View.GONE);
            }
            if (u.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {
                stopVideoRecording();
                return true;
            }
            if (u.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD
                    || u.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO) {
                String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (PermissionChecker.hasPermissions(ActivityCameraNew.this, permissions)) {
                    startVideoRecording();
                    Analytics.logClick("ActivityCamera_Video_Record_Clicked");
                    if (filterPanel.getVisibility() == View.VISIBLE) {
                        toggleFilterPanel(false);
                    }
                    // Marks the session as video, so a(boolean) later opens the player for the
                    // finished clip instead of deleting it.
                    captureMode = 1;
                } else {
                    requestCameraPermissions();
                }
            }
            return true;
        }
    };

    /**
     * Dispatches taps by view id for the shutter, filter, picker, exit, aspect and timer controls;
     * every tap that reaches it also hides the first-run tips panel.
     */
    private View.OnClickListener bottomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!clickLocked) {
                switch (v.getId()) {
                    case R.id.picker:
                        Intent photopickerIntent = new Intent(ActivityCameraNew.this, SinglePhotoSelectorActivity.class);
                        startActivityForResult(photopickerIntent, pickPhotoRequest);
                        break;
                    case R.id.filter:
                        toggleFilterPanel(filterPanel.getVisibility() != View.VISIBLE);
                        break;
                    case R.id.camera_take:
                        // A short tap while recording stops the video instead of taking a photo.
                        if (u.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {
                            stopVideoRecording();
                            break;
                        }
                        // captureMode 0 makes a(boolean) discard any video whose encoding finishes
                        // afterwards.
                        captureMode = 0;
                        onCaptureClick();
                        Analytics.logClick("ActivityCamera_BtnShotClicked");
                        break;

                    case R.id.camera_exit:
                        finish();
                        break;
                    case R.id.aspect:
                        toggleAspectRatio();
                        break;
                    case R.id.timer:
                        toggleTimerMode();
                        break;
                    default:
                        break;
                }
                if (tipsPanel != null) {
                    tipsPanel.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Handles taps in the filter list. A tap on the already selected item only shows or hides the
     * strength slider, and index 0 never shows it. A tap on another item shows the slider if the
     * panel is open, then records the filter's name and id and applies it to u, re-sending the
     * current filterLevel before the new filter type.
     */
    private FilterListView.FilterItemClickListener filterItemListener = new FilterListView.FilterItemClickListener() {

        @Override
        public void onItemClicked(int index, FilterItem filterItem, boolean selfClicked) {
            Log.v("DEV", " ---- FilterList onItemClicked:" + index);
            if (selfClicked) {
                if (filterSeekBar.getVisibility() == View.VISIBLE) {
                    animateFilterSeekBar(false);
                } else if (index != 0) {
                    animateFilterSeekBar(true);
                }
            } else {
                if (filterPanel.getVisibility() == View.VISIBLE) {
                    if (filterSeekBar.getVisibility() != View.VISIBLE && index != 0) {
                        animateFilterSeekBar(true);
                    }
                }
                // A null item leaves the current filter, its name and its id unchanged.
                if (filterItem != null) {
                    filterName = filterItem.name;
                    applyFilterChange(true, filterName);
                    showFilterName(filterItem.name);
                    selectedFilterId = filterItem.id;
                    u.setFilterLevel(filterLevel);
                    u.setFilterType(FilterFactory.createFilter(selectedFilterId));
                }
            }
        }
    };

    /**
     * Maps slider progress to filterLevel, e.g. 35 becomes 0.35, and pushes it to u on every
     * change; the value label is visible only while the thumb is dragged and follows it through
     * updateFilterLevelLabel.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            filterLevel = progress * 1.0f / 100;
            u.setFilterLevel(filterLevel);
            Log.d("DEV", "onProgressChanged:" + progress);
            updateFilterLevelLabel(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seekBarValueText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekBarValueText.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Cycles through the supported flash modes: with three modes, index 2 advances to 3 % 3 = 0.
     * An empty list leaves both the index and the icon unchanged.
     */
    private View.OnClickListener flashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (u.getFlashLightList().size() != 0) {
                flashIndex++;
                flashIndex = flashIndex % u.getFlashLightList().size();
                updateFlashIcon(flashIndex);
            }
        }
    };
    /**
     * Display orientation is computed for the facing opposite to the one u reports now, then p()
     * runs, the taking-photo flag is cleared and the flash mode at flashIndex is applied again.
     */
    private View.OnClickListener cameraSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            u.setCamDisplayOrientation(CameraOrientationHelper.getDisplayOrientation(ActivityCameraNew.this, !u.isFrontFacing()));
            p();
            u.setIsTakingPhoto(false);
            updateFlashIcon(flashIndex);
        }
    };

    /**
     * Runs the photo decode, transform and save of a(byte[]) away from the calling thread.
     */
    ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Incremented for each delivered photo and reset to 0 once the editor starts.
     */
    private int capturedCount = 0;

    /**
     * Feeds only touches on the camera surface to gestureDetector and always returns true, so the
     * surface keeps receiving the whole gesture that taps and flings are detected from.
     */
    private View.OnTouchListener previewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.camera_surface) {
                gestureDetector.onTouchEvent(event);
            }
            return true;
        }
    };

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            hideFilterPanel();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings count only while swipes are enabled and both events exist. Example: from x
            // 400 to 200 with 20 px vertical drift gives 200 - 20 = 180 > 50, and startX - endX =
            // 200 > 50, so the list moves with nextOneSelected(true). Returning false leaves the
            // fling unconsumed.
            if (swipeEnabled && e1 != null && e2 != null) {
                float startX = e1.getX();
                float endX = e2.getX();
                float startY = e1.getY();
                float endY = e2.getY();
                // horizontal swipes switch to the next or previous filter
                if (Math.abs(endX - startX) - Math.abs(endY - startY) > 50.0f && Math.abs(velocityX) > 0.0f) {
                    if (startX - endX > 50.0f) {
                        filterListView.nextOneSelected(true);
                        Log.v(logTag, "ScreenSliderRight");
                    } else if (endX - startX > 50.0f) {
                        filterListView.nextOneSelected(false);
                        Log.v(logTag, "ScreenSliderLeft");
                    }
                }
            }
            return false;
        }
    };

    /**
     * Countdown messages: 0 clears the runner, marks a restart as pending and hides the countdown
     * ring; 1 steps the ring by one and wraps it to 0 at its maximum; 2 clears the runner and the
     * pending flag; 3 starts a new countdown only when one is pending. Messages 0, 2, 3 and 4 show
     * the camera switch button, while 1 hides it.
     */
    public class CountdownHandler extends Handler {
        /**
         * Set by message 0 and cleared by message 2; message 3 starts a countdown only while it is
         * true.
         */
        public boolean startPending = false;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    countdownRunner = null;
                    startPending = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resetCountdownView(false);
                            switchCameraButton.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
                case 1:
                    int progress = countdownProgress.getProgress() + 1;
                    countdownProgress.setProgress(progress);
                    if (progress == countdownProgress.getMaxProgress()) {
                        countdownProgress.setProgress(0);
                    }
                    switchCameraButton.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    countdownRunner = null;
                    startPending = false;
                    switchCameraButton.setVisibility(View.VISIBLE);
                    break;
                // No break here: message 3 falls through to message 4, so the switch button is
                // shown whether or not a countdown restarts.
                case 3:
                    if (startPending) {
                        startCountdownTask();
                    }
                case 4:
                    switchCameraButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Null when no countdown exists; onCaptureClick then starts one, and messages 0 and 2 drop the
     * reference.
     */
    private CountdownTimer countdownRunner = null;

    /**
     * Receives ProgressTimerTask messages on the main thread, where views may be touched: 1
     * refreshes the ring, 2 stops the recording at the length limit.
     */
    public class RecordProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateRecordProgress();
                    break;
                case 2:
                    stopVideoRecording();
                    break;
            }
        }
    }

    /**
     * Receives the probe result as a Boolean in obj under what 3; any other message is ignored.
     */
    public class AudioCheckHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    recordAllowed = (Boolean) msg.obj;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera_new_main);
        if (getIntent() != null) {
            // An incoming "SelectedInfoId" chooses the starting filter id; without it the default
            // 10000 stays.
            selectedFilterId = getIntent().getIntExtra("SelectedInfoId", 10000);
        }
        w = new CameraCallbacks.RecordControllerImpl(this);
        BeautyCameraGLSurfaceView cameraView = (BeautyCameraGLSurfaceView) this.findViewById(R.id.camera_surface);
        cameraView.setCameraCaptureCallBack(this);
        cameraView.setCameraOperateCallBack(this);
        super.a(cameraView,
                this, true);
        // The shutter sound follows a feature flag that defaults to off.
        boolean soundon = FeatureGate.getBoolean(FeatureGate.KEY_SHUTTER_SOUND, this, false);
        u.setSoundOn(soundon);
        u.setVideoBgColor(1.0f, 1.0f, 1.0f);
        // Must run before this.a(...) below, which receives screenWidth and screenHeight; before
        // this call both are still 0.
        readScreenSize();
        this.a(screenWidth, screenHeight,
                CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO);
        // Requests a 1440 x 1080 preview, a 4:3 size, which logPreviewAspectOnce later compares
        // with the preview size actually obtained.
        u.setDesiredPreviewSize(1440, 1080);
        // A caller may pass MediaStore.EXTRA_OUTPUT; hasOutputUri records whether a non-null uri
        // arrived.
        if (getIntent().getExtras() != null) {
            this.outputUri = (Uri) getIntent().getExtras().getParcelable(
                    MediaStore.EXTRA_OUTPUT);
            hasOutputUri = outputUri != null;
        }

        switchCameraButton = (ImageView) this.findViewById(R.id.camera_flip);
        flashButton = (ImageView) this.findViewById(R.id.camera_flash);
        timerButton = (ImageView) this.findViewById(R.id.timer);
        previewContainer = (FrameLayout) this.findViewById(R.id.camera_mask);
        bottomPanel = (FrameLayout) this.findViewById(R.id.bottom_mask);
        countdownProgress = (CircleProgressBar) this.findViewById(R.id.count_down_progressbar);
        countdownText = (TextView) this.findViewById(R.id.pano_capture_indicator);
        filterNameText = (TextView) this.findViewById(R.id.filter_name_tip);
        focusRing = (ImageView) this.findViewById(R.id.pano_capture_button);
        exitButton = (Button) this.findViewById(R.id.camera_exit);
        processingOverlay = (FrameLayout) this.findViewById(R.id.processing_overlay);
        processingOverlay.setVisibility(View.INVISIBLE);
        captureFlashView = (ImageView) this.findViewById(R.id.capture_flash_image);
        recordTipView = this.findViewById(R.id.record_tip);
        recordTipView.setVisibility(View.INVISIBLE);
        recordIndicator = (ImageView) this.findViewById(R.id.record_indicator);
        recordIndicator.setVisibility(View.INVISIBLE);
        topPanel = this.findViewById(R.id.top_mask);
        bottomMaskView = this.findViewById(R.id.bottom_cover);
        filterPanel = (FrameLayout) this.findViewById(R.id.filter_panel);
        filterListView = (FilterListView) this.findViewById(R.id.filter_list);
        aspectRatioButton = (ImageView) this.findViewById(R.id.aspect);
        filterSeekBar = (SeekBar) this.findViewById(R.id.filter_seekbar);
        // Range 0..100 with the start at filterLevel * 100 = 70; the listener is attached after
        // setProgress, so this initial value does not push a level to u.
        filterSeekBar.setMax(100);
        filterSeekBar.setProgress((int) (100 * filterLevel));
        filterSeekBar.setOnSeekBarChangeListener(seekBarListener);
        seekBarValueText = (TextView) this.findViewById(R.id.seekbar_value);
        tipsPanel = (FrameLayout) this.findViewById(R.id.prompt);
        bottomCenterLayout = (SAutoBgFrameLayout) this.findViewById(R.id.camera_take);
        bottomLeftLayout = (SAutoBgFrameLayout) this.findViewById(R.id.filter);
        bottomRightLayout = (SAutoBgFrameLayout) this.findViewById(R.id.picker);
        filterListContainer = (FrameLayout) this.findViewById(R.id.bottom_panel);
        roundRecordProgress = (RoundProgressBar) this.findViewById(R.id.camera_take_progress);
        // The shutter takes both listeners: a long press records video and a tap takes a photo.
        bottomCenterLayout.setOnLongClickListener(recordLongClickListener);
        bottomCenterLayout.setOnClickListener(bottomClickListener);
        bottomLeftLayout.setOnClickListener(bottomClickListener);
        bottomRightLayout.setOnClickListener(bottomClickListener);
        exitButton.setOnClickListener(bottomClickListener);
        switchCameraButton.setOnClickListener(cameraSwitchListener);
        flashButton.setOnClickListener(flashClickListener);
        aspectRatioButton.setOnClickListener(bottomClickListener);
        timerButton.setOnClickListener(bottomClickListener);
        // Created here on the main thread so timer ticks from the Timer thread can update views
        // through it.
        progressHandler = new RecordProgressHandler();
        applyCameraDefaults();
        cameraView.setOnTouchListener(previewTouchListener);
        gestureDetector = new GestureDetector(this, gestureListener);
        // Layout that needs measured sizes is deferred: setupPreviewLayout waits for a global
        // layout pass, and fixBottomPanelLayout posts to the view's queue.
        this.setupPreviewLayout();
        focusRing.setVisibility(View.INVISIBLE);
        this.setupFilterList();
        showRecordTips();
        scheduleAudioCheck();
        fixBottomPanelLayout();
    }

    /**
     * Posted so it runs after the views are attached. The top mask collapses to 0 and the bottom
     * cover fills the space below a 4:3 preview at the top: on a 1080 x 1920 screen, 1920 - 1080 *
     * 4 / 3 = 480 px.
     */
    private void fixBottomPanelLayout() {
        topPanel.post(new Runnable() {
            @Override
            public void run() {
                LayoutParams lps = (LayoutParams) topPanel.getLayoutParams();
                lps.height = 0;
                topPanel.requestLayout();
                lps = (LayoutParams) bottomMaskView.getLayoutParams();
                lps.height = screenHeight - (int) (screenWidth * 4 / 3.0f);
                bottomMaskView.requestLayout();
                topPanel.setVisibility(View.VISIBLE);
                bottomMaskView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows the tips panel once: the first call finds the default true, writes false and shows the
     * panel; later calls hide it.
     */
    private void showRecordTips() {
        boolean show = PrefsHelper.getBoolean("ShowRecordTips", true);
        if (show) {
            PrefsHelper.putBoolean("ShowRecordTips", false);
            tipsPanel.setVisibility(View.VISIBLE);
        } else {
            tipsPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the filter list from FilterFactory, attaches the item listener and selects index 2 at
     * start.
     */
    private void setupFilterList() {
        ArrayList<FilterItem> filters = FilterFactory.getFilterItems();
        filterListView.setAdapter(new FilterAdapter(this, filters));
        filterListView.setCommonListener(filterItemListener);
        filterListView.setSelectedByIndex(2);

        Log.v("DEV", " ----- RandomSelected:");
    }

    /**
     * Starts with autofocus on, no filter type, no softening and the default level; nothing
     * happens when u is null.
     */
    private void applyCameraDefaults() {
        if (u != null) {
            u.setUseAutoFocus(true);
            u.setFilterLevel(filterLevel);
            u.setFilterType(null);
            u.setSoftenLevel(0.0f);
        }
    }

    private void hideFilterPanel() {
        if (filterPanel.getVisibility() == View.VISIBLE) {
            toggleFilterPanel(false);
        }
    }

    /**
     * Switches 1:1 to 4:3, and 4:3 or none to 1:1, updating preview ratio, video size and button
     * styles together. Any other ratio, such as fullscreen, is left unchanged.
     */
    private void toggleAspectRatio() {

        CameraGLSurfaceView.EnumPreviewRatio currentRatio = u.getPreviewRatio();
        if (currentRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
            aspectRatioButton.setImageResource(R.drawable.btn_aspect_one);
            u.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three);
            u.updateVideoSize(CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three);
            applyPreviewRatioStyle(true);
        } else if (currentRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three
                || currentRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_none/*
				 * change to
				 * 1:1
				 */) {
            aspectRatioButton.setImageResource(R.drawable.btn_aspect_four);
            u.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one);
            u.updateVideoSize(CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one);
            applyPreviewRatioStyle(false);
        }
    }

    private void readScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }


    /**
     * Styles the exit and switch buttons for the ratio, then refreshes the flash and timer icons,
     * whose drawables also depend on the current preview ratio.
     */
    private void applyPreviewRatioStyle(boolean fourToThree) {
        if (fourToThree) {
            exitButton.setBackgroundResource(R.drawable.camera_take_off);
            switchCameraButton.setImageResource(R.drawable.btn_flip_off);
        } else {
            exitButton.setBackgroundResource(R.drawable.camera_take_picture_selector);
            switchCameraButton.setImageResource(R.drawable.btn_flip_on);

        }
        updateFlashIcon(flashIndex);
        updateTimerIcon(timerState);

    }

    /**
     * Toggles between no timer and 3 s; TIME_1, TIME_2 and TIME_5 are never chosen here. The new
     * state reaches any existing countdown through refreshTimerState.
     */
    private void toggleTimerMode() {
        timerState = (timerState == EnumState.TimeState.TIME_NONE) ? EnumState.TimeState.TIME_3 : EnumState.TimeState.TIME_NONE;
        updateTimerIcon(timerState);
        refreshTimerState();
    }


    /**
     * Shows the view and plays the animation resource on it; with reserve false the view is hidden
     * again when the animation ends.
     */
    private void animateViewIn(final View view, int res, final boolean reserve) {
        view.setVisibility(View.VISIBLE);
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(InstaCameraApplication.appContext, res);
        myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!reserve)
                    view.setVisibility(View.INVISIBLE);
            }
        });
        view.startAnimation(myFadeInAnimation);
    }

    /**
     * Keeps the value label over the thumb: leftMargin = 40 dp + (bar width - 37 dp) * progress /
     * 100. At density 3 a 900 px bar at progress 50 gives 120 + (900 - 111) * 0.5 = 514 px after
     * truncation.
     */
    private void updateFilterLevelLabel(int progress) {
        seekBarValueText.setText(String.valueOf(progress));
        LayoutParams lps = (LayoutParams) seekBarValueText.getLayoutParams();
        lps.leftMargin = DensityUtils.dip2px(this, 40.0f) + (int) ((filterSeekBar.getWidth() - DensityUtils.dip2px(this, 37.0f)) * progress / 100.0f);
        seekBarValueText.requestLayout();
    }


    @Override
    public void f() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateFlashIcon(flashIndex);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        Log.i(logTag, "onPause complete");
        unregisterSensors();
        bottomCenterLayout.setBackgroundResource(R.drawable.btn_camera_take_selector);
        roundRecordProgress.setVisibility(View.INVISIBLE);
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    @Override
    public void onBackPressed() {
        if (filterPanel.getVisibility() == View.VISIBLE) {
            toggleFilterPanel(false);
            return;
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE: {
                if (u.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {
                    stopVideoRecording();
                    return true;
                }
                captureMode = 0;
                onCaptureClick();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        u.setCamDisplayOrientation(CameraOrientationHelper.getDisplayOrientation(ActivityCameraNew.this, u.isFrontFacing()));
        super.onResume();
        ActivityCameraNew.clearTempDirectory(this);
        registerSensors();
        recordTipView.setVisibility(View.INVISIBLE);
        D = false;
        resumed = true;
        if (PermissionChecker.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
            resumeCameraPreview();
        }
        ImageSaver.getInstance().reset();
        logPreviewAspectOnce();
    }

    /**
     * Logs the real preview aspect, height / width, next to the desired one, 1080 / 1440 = 0.75
     * for the default request, only while the flag reads true (its default), then sets it false.
     * Float division means a zero width gives Infinity or NaN rather than an exception.
     */
    private void logPreviewAspectOnce() {
        if (FirstRunFlags.getBoolean(FirstRunFlags.KEY_LOG_PREVIEW_RATIO, true)) {
            float realAspect = u.getPreviewHeight() * 1.0f / u.getPreviewWidth();
            float desiredAspect = u.getDesiredHeight() * 1.0f / u.getDesiredWidth();
            DebugLogger.logPreviewRatio(String.valueOf(realAspect), String.valueOf(desiredAspect));
            FirstRunFlags.setBoolean(FirstRunFlags.KEY_LOG_PREVIEW_RATIO, false);
        }
    }

    /**
     * With tipChanged true it cancels the ring's animation, clears tipAnimating so running fades
     * stop changing alpha, restores full alpha and shows the ring at 0 only when a timer is set.
     * With false the ring is simply hidden.
     */
    private void resetCountdownView(boolean tipChanged) {
        if (tipChanged) {
            countdownProgress.clearAnimation();
            tipAnimating = false;
            countdownProgress.setAlpha(1.0f);
            if (timerState != EnumState.TimeState.TIME_NONE) {
                countdownProgress.setVisibility(View.VISIBLE);
                countdownProgress.setProgress(0);
            } else {
                countdownProgress.setVisibility(View.GONE);
            }
        } else {
            countdownProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Shows and applies the flash mode at the given index, with icons chosen by mode and by
     * whether the preview is square. With no modes the button is made unclickable; an index past
     * the list end, or a mode string other than auto, off, on or torch, changes nothing.
     */
    private void updateFlashIcon(int flashIndex) {
        int icon = R.drawable.btn_flashon;
        int icon_four = R.drawable.btn_flash_off;
        ArrayList<String> flashLightList = u.getFlashLightList();
        boolean isFourThice = u.getPreviewRatio() != CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one;
        if (flashLightList.size() == 0) {
            flashButton.setClickable(false);
            flashButton.setImageResource(isFourThice ? R.drawable.btn_flash_off : R.drawable.btn_noflash_off);
        } else if (flashIndex < flashLightList.size()) {
            flashButton.setClickable(true);
            if (flashLightList.get(flashIndex).equals("auto")) {
                flashButton.setImageResource(isFourThice ? R.drawable.btn_auto : R.drawable.btn_auto_onecut);
                u.setCameraFlashlight("auto");
            }
            if (flashLightList.get(flashIndex).equals("off")) {
                flashButton.setImageResource(isFourThice ? icon_four : R.drawable.btn_noflash_off);
                u.setCameraFlashlight("off");
            }
            if (flashLightList.get(flashIndex).equals("on")) {
                flashButton.setImageResource(isFourThice ? R.drawable.btn_flash_on : R.drawable.btn_flashon);
                u.setCameraFlashlight("on");
            }
            if (flashLightList.get(flashIndex).equals("torch")) {
                flashButton.setImageResource(isFourThice ? R.drawable.btn_flash_on : icon);
                u.setCameraFlashlight("torch");
            }
        }
    }

    /**
     * Chooses the timer icon from the state and from whether the preview is square, since the two
     * layouts use different drawables.
     */
    private void updateTimerIcon(EnumState.TimeState ts) {
        boolean notSquare = u.getPreviewRatio() != CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one;
        if (ts == EnumState.TimeState.TIME_NONE) {
            timerButton.setImageResource(notSquare ? R.drawable.btn_auto_off : R.drawable.btn_timer_off);
        } else {
            timerButton.setImageResource(notSquare ? R.drawable.btn_auto_on : R.drawable.btn_timer_on);
        }
    }


    /**
     * Without a timer the photo is taken at once. With a timer, the first press starts a countdown,
     * a press while counting cancels it and a later press restarts it.
     */
    private void onCaptureClick() {
        Log.i(logTag, "onCaptureClick: ");
        // Resetting first restarts the countdown ring at 0 for each press, or hides it when no
        // timer is set.
        resetCountdownView(true);
        if (timerState == EnumState.TimeState.TIME_NONE) {
            takePhoto();
        } else {
            if (countdownRunner == null) {
                startCountdownTask();
            } else {
                if (countdownRunner.isCounting()) {
                    countdownRunner.cancelCountdown();
                } else {
                    countdownRunner.restartCountdown();
                }
            }
        }
    }

    /**
     * Shows the timer's digit and passes the state to a countdown that already exists, if any.
     */
    private void refreshTimerState() {
        updateTimerDisplay();
        if (countdownRunner != null) {
            countdownRunner.setTimeState(timerState);
        }
    }

    /**
     * Maps the state to the digit shown, e.g. TIME_3 to "3"; TIME_NONE leaves the text empty and
     * nothing is shown.
     */
    private void updateTimerDisplay() {
        String result = "";
        switch (timerState) {
            case TIME_NONE:
                result = "";
                break;
            case TIME_1:
                result = "1";
                break;
            case TIME_2:
                result = "2";
                break;
            case TIME_3:
                result = "3";
                break;
            case TIME_5:
                result = "5";
                break;
        }
        if (result != null && result.length() > 0) {
            showCountdownText(result);
        }
    }


    @Override
    public void i() {
    }

    /**
     * Ignores the press while u still reports a photo in progress. Otherwise it plays the focus
     * ring once, starts the blinking capture indicator and calls u.takePhoto(); a(byte[]) hides
     * the indicator again.
     */
    public void takePhoto() {
        if (!u.getIsTakingPhoto()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    animateViewIn(focusRing, R.anim.focus_circle, false);
                }
            });
            showCaptureIndicator();
            u.takePhoto();
        }
    }

    @Override
    public void a(final byte[] data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideCaptureIndicator();
                recordTipView.setVisibility(View.INVISIBLE);
            }
        });
        capturedCount++;
        captureHandler.sendEmptyMessage(2);
        processingOverlay.setVisibility(View.VISIBLE);
        u.stopPreview();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The size cap comes from ImageSizeProvider.getMaxSize with 1 as its argument and
                // bounds both the decode and the longest edge below.
                int max = 1;
                max = ImageSizeProvider.getMaxSize(max);
                Bitmap realImage = BitmapDecoder.decode(data, data, max, max);
                Log.v(logTag, "realImage:" + realImage.getWidth() + " ," + realImage.getHeight() + " maxSize:" + max);
                Matrix updateMatrix = new Matrix();
                // postScale after postRotate applies the front-camera flip to the already rotated
                // image, across its vertical axis.
                int orien = RotationCalculator.getRotation(u.isFrontFacing());
                updateMatrix.postRotate(orien);
                if (u.isFrontFacing()) {
                    updateMatrix.postScale(-1.0f, 1.0f);
                }

                realImage = Bitmap.createBitmap(realImage, 0, 0, realImage.getWidth(),
                        realImage.getHeight(), updateMatrix, true);

                // Scales so the longer edge fits max, keeping the aspect: 3000 x 4000 with max
                // 2000 has aspect 0.75, so height becomes 2000 and width 2000 * 0.75 = 1500.
                // Images already within max keep their size.
                int newWidth = realImage.getWidth();
                int newHeight = realImage.getHeight();
                if (Math.max(realImage.getWidth(), realImage.getHeight()) > max) {
                    float realAspect = realImage.getWidth() * 1.0f / realImage.getHeight();
                    if (realAspect > 1) {
                        newWidth = newWidth > max ? max : newWidth;
                        newHeight = (int) (newWidth / realAspect);
                    } else {
                        newHeight = newHeight > max ? max : newHeight;
                        newWidth = (int) (newHeight * realAspect);
                    }
                }
                // Odd sizes are trimmed by one pixel each, e.g. 1501 x 2001 becomes 1500 x 2000,
                // so both dimensions are even before scaling.
                if (newWidth % 2 != 0 || newHeight % 2 != 0) {
                    if (newWidth % 2 != 0)
                        newWidth = newWidth - 1;
                    if (newHeight % 2 != 0) {
                        newHeight = newHeight - 1;
                    }
                }
                realImage = Bitmap.createScaledBitmap(realImage, newWidth, newHeight, true);
                // Square mode keeps the centred square: 1500 x 2000 gives yStart (2000 - 1500) / 2
                // = 250 and a 1500 x 1500 crop.
                if (u.getPreviewRatio() == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
                    int xStart = 0, yStart = 0;
                    if (newWidth > newHeight) {
                        xStart = (newWidth - newHeight) / 2;
                        newWidth = newHeight;
                    } else {
                        yStart = (newHeight - newWidth) / 2;
                        newHeight = newWidth;
                    }
                    realImage = Bitmap.createBitmap(realImage, xStart, yStart, newWidth, newHeight);
                } else if (u.getPreviewRatio() == CameraGLSurfaceView.EnumPreviewRatio.Ratio_fullscreen) {
                    float screenRatio = screenWidth * 1.0f / screenHeight;
                    int xStart = 0, yStart = 0;
                    if (newWidth * 1.0f / newHeight >= screenRatio) {
                        xStart = (int) ((newWidth - (newHeight * screenRatio)) / 2.0f);
                        newWidth = (int) (newHeight * screenRatio);
                    } else {
                        yStart = 0;
                        newHeight = (int) (newWidth / screenRatio);
                    }
                    realImage = Bitmap.createBitmap(realImage, xStart, yStart, newWidth, newHeight);
                }
                // Saved to origin.jpg under FileStorageHelper's path; the editor is then opened on
                // the UI thread as a camera capture with no image uri.
                String filtered_path = FileStorageHelper.getPath(InstaCameraApplication.appContext, "origin.jpg");
                ImageSaver.getInstance().saveBitmap(realImage, filtered_path, false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logCameraEvent();
                        openPhotoEditor(false, null);
                    }
                });
            }
        });
    }

    private void logCameraEvent() {
        DebugLogger.logCapture("Camera");
    }

    /**
     * Deletes the entries directly inside camera_photo_temp under the cache dir; a non-empty
     * subdirectory stays, since File.delete does not remove one. Any exception is swallowed, so a
     * missing or unreadable directory is simply skipped.
     */
    private static void clearTempDirectory(Context context) {
        try {
            File file = new File(CacheDirs.getCacheDir() + "/camera_photo_temp");
            if (file.exists() && file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    new File(file, children[i]).delete();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on layout passes of bottomPanel until u reports a non-zero preview size, then sizes the
     * preview container, bottom bar, filter panel, slider, label and tips once and removes itself.
     */
    private void setupPreviewLayout() {
        bottomPanel.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        if (u.getPreviewHeight() == 0
                                || u.getPreviewWidth() == 0) {
                            return;
                        }
                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        int heightPixels = metrics.heightPixels;
                        int widthPixels = metrics.widthPixels;
                        // Minimum bar height: 130 dp scaled by widthPixels / 320 dp, with float
                        // division. At density 3 a 1080 px screen gives 1080 / 960 * 390 = 438 px
                        // after truncation.
                        int minTakingBarH = (int) ((float) widthPixels / DensityUtils
                                .dip2px(ActivityCameraNew.this, 320.0f)
                                * DensityUtils
                                .dip2px(ActivityCameraNew.this, 130.0f));
                        int takingBarH = minTakingBarH;
                        int previewHeight = heightPixels - minTakingBarH;
                        int previewTempWidth = 1;
                        int previewTempHeight = 1;

                        previewTempWidth = u.getPreviewWidth();
                        previewTempHeight = u.getPreviewHeight();
                        float screenR = (float) widthPixels / previewHeight;
                        float previewR = (float) previewTempHeight / previewTempWidth;
                        // Example 1080 x 1920 with a 1440 x 1080 preview: previewHeight 1482,
                        // screenR 1080 / 1482 ≈ 0.729 < previewR 0.75, so a full-width preview is
                        // 1080 * 1440 / 1080 = 1440 px tall and the bar becomes 1920 - 1440 = 480
                        // px. Otherwise the bar keeps its minimum.
                        if (screenR < previewR) {
                            int h = (int) ((widthPixels * (float) previewTempWidth) / previewTempHeight);
                            takingBarH = heightPixels - h;
                        } else {
                            int h = (int) (((float) previewHeight * previewTempHeight) / previewTempWidth);
                        }
                        Log.v(logTag, logTag + " takingBarH:" + takingBarH + " MIN takingBarH:" + minTakingBarH);
                        // camera_mask
                        android.widget.FrameLayout.LayoutParams lps = new android.widget.FrameLayout.LayoutParams(
                                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                                android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
                        lps.leftMargin = 0;
                        lps.height = heightPixels;
                        lps.width = widthPixels;
                        lps.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        // The preview container covers the whole screen; the bottom bar is laid
                        // over its lower part.
                        previewContainer.setLayoutParams(lps);
                        // s and t keep width and height; j() hands the same pair to u again later.
                        t = heightPixels;
                        s = widthPixels;
                        u.setSurfaceContainerSize(s, t);
                        Log.v("DEV----", "ScreenSize:" + s + " ," + t);
                        // bottom_mask
                        lps = new android.widget.FrameLayout.LayoutParams(
                                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                                android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
                        lps.leftMargin = 0;
                        lps.bottomMargin = 0;
                        lps.height = takingBarH;
                        lps.width = widthPixels;
                        lps.gravity = Gravity.BOTTOM;
                        bottomPanel.setLayoutParams(lps);

                        android.widget.FrameLayout.LayoutParams fLps = new android.widget.FrameLayout.LayoutParams(
                                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                                android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
                        fLps.bottomMargin = 0;
                        fLps.height = takingBarH;
                        fLps.width = widthPixels;
                        fLps.gravity = Gravity.BOTTOM;
                        filterListContainer.setLayoutParams(fLps);

                        fLps = (LayoutParams) filterPanel.getLayoutParams();
                        fLps.leftMargin = 0;
                        // The filter panel is shifted up by its own height; toggleFilterPanel
                        // slides it down by that height and back.
                        fLps.topMargin = -fLps.height;
                        fLps.width = widthPixels;
                        fLps.gravity = Gravity.TOP;
                        filterPanel.setLayoutParams(fLps);

                        fLps = (LayoutParams) filterSeekBar.getLayoutParams();
                        // The slider sits 10 dp and its value label 45 dp above the bottom bar, so
                        // both follow the bar height computed here.
                        fLps.bottomMargin = DensityUtils.dip2px(ActivityCameraNew.this, 10.0f) + takingBarH;
                        fLps.gravity = Gravity.BOTTOM;
                        filterSeekBar.setLayoutParams(fLps);

                        fLps = (LayoutParams) seekBarValueText.getLayoutParams();
                        fLps.bottomMargin = DensityUtils
                                .dip2px(ActivityCameraNew.this, 45.0f) + takingBarH;
                        fLps.gravity = Gravity.BOTTOM;
                        seekBarValueText.setLayoutParams(fLps);

                        fLps = (LayoutParams) tipsPanel.getLayoutParams();
                        // Puts the tips panel's bottom edge at the top of the shutter, centred in
                        // the bar, plus 10 px: a 480 px bar and 240 px shutter give 480 - 120 + 10
                        // = 370.
                        fLps.bottomMargin = takingBarH - (takingBarH - bottomCenterLayout.getHeight()) / 2 + 10;
                        fLps.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        tipsPanel.requestLayout();
                        // Button placement reads exitButton's measured width, which is only known
                        // once this layout pass has run.
                        layoutControlButtons(widthPixels);
                        v
                                .sendMessage(v.obtainMessage(2));
                        focusRing.bringToFront();
                        // Removing the listener makes the sizing run once; the method was renamed
                        // at API 16, so older releases use removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= 16) {
                            bottomPanel
                                    .getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(
                                            this);
                        } else {
                            bottomPanel
                                    .getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(
                                            this);
                        }
                    }
                });
    }

    /**
     * Places the aspect button one button-plus-gap in from the left edge and the flash button the
     * same distance in from the right, both vertically centred.
     */
    private void layoutControlButtons(int screenWidth) {
        int width = exitButton.getWidth();
        // Splits the width into five button slots and four equal gaps. A 1080 px screen with 120
        // px buttons gives 120 px gaps, so the aspect button sits 240 px from the left and the
        // flash button 240 px from the right. exitButton must already be measured, or its width
        // reads 0.
        int buttonSpace = (screenWidth - 5 * width) / 4;
        LayoutParams fLps;
        fLps = (LayoutParams) aspectRatioButton.getLayoutParams();
        fLps.leftMargin = width + buttonSpace;
        fLps.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        aspectRatioButton.requestLayout();
        fLps = (LayoutParams) flashButton.getLayoutParams();
        fLps.rightMargin = width + buttonSpace;
        fLps.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        flashButton.requestLayout();
    }

    /**
     * Current local time in the shared yyyyMMdd-HHmmss format.
     */
    private static final String currentTimestamp() {
        GregorianCalendar calendar = new GregorianCalendar();
        return timestampFormat.format(calendar.getTime());
    }

    /**
     * Prefixes the timestamp with Palette- and adds the .mp4 extension.
     */
    private static final String createVideoFileName() {
        return "Palette-" + currentTimestamp() + ".mp4";
    }

    /**
     * Fades the slider over 300 ms. It becomes visible before a fade-in and invisible only after a
     * fade-out ends; the listener added after start() still sees that end, which arrives on a
     * later frame.
     */
    private void animateFilterSeekBar(final boolean in) {

        if (in)
            filterSeekBar.setVisibility(View.VISIBLE);

        ObjectAnimator animator = ObjectAnimator.ofFloat(filterSeekBar, "alpha", in ? 0.0f : 1.0f, in ? 1.0f : 0.0f);
        animator.setDuration(300);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                if (!in)
                    filterSeekBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }
        });
    }

    /**
     * Slides the filter panel down (in) or back up (out) over 300 ms by the panel's height,
     * shrinking or growing the list container by the same amount and scaling the shutter and ring
     * between 1 and 0.8. Top and heights are captured at the start, so each frame offsets from
     * those values.
     */
    private void toggleFilterPanel(final boolean in) {
        if (filterAnimating)
            return;
        final int fpsTop = filterPanel.getTop();
        final int flTop = filterListContainer.getHeight();
        final int animatorHeight = filterPanel.getHeight();
        filterAnimating = true;
        ValueAnimator animator = ValueAnimator.ofInt(0,
                animatorHeight);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int margin = (Integer) animation.getAnimatedValue();
                if (in) {
                    LayoutParams flps = (LayoutParams) filterPanel.getLayoutParams();
                    flps.topMargin = (fpsTop + margin);
                    filterPanel.requestLayout();
                    flps = (LayoutParams) filterListContainer
                            .getLayoutParams();
                    flps.height = (flTop - margin);
                    flps.gravity = Gravity.BOTTOM;
                    filterListContainer.requestLayout();
                    // Example with a 300 px panel: halfway, margin 150 gives scale 1 - 150 * 0.2 /
                    // 300 = 0.9 and slider alpha 0.5.
                    float scale = 1 - margin * 0.2f / animatorHeight;
                    bottomCenterLayout.setScaleX(scale);
                    bottomCenterLayout.setScaleY(scale);
                    roundRecordProgress.setScaleX(scale);
                    roundRecordProgress.setScaleY(scale);
                    filterSeekBar.setAlpha(margin * 1.0f / animatorHeight);
                } else {
                    LayoutParams flps = (LayoutParams) filterPanel.getLayoutParams();
                    flps.topMargin = (fpsTop - margin);
                    filterPanel.requestLayout();
                    flps = (LayoutParams) filterListContainer
                            .getLayoutParams();
                    flps.height = (flTop + margin);
                    flps.gravity = Gravity.BOTTOM;
                    filterListContainer.requestLayout();
                    float scale = 0.8f + margin * 0.2f / animatorHeight;
                    bottomCenterLayout.setScaleX(scale);
                    bottomCenterLayout.setScaleY(scale);
                    roundRecordProgress.setScaleX(scale);
                    roundRecordProgress.setScaleY(scale);
                    filterSeekBar.setAlpha(1 - margin * 1.0f / animatorHeight);
                    Log.v("DEV", " ---- scale:" + scale);
                }
            }
        });

        // Hiding clears the guard and visibility only when the slide ends; showing makes the panel
        // visible at once and releases the guard immediately, so only a closing slide blocks
        // another toggle.
        if (!in) {
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    filterPanel.setVisibility(View.INVISIBLE);
                    filterSeekBar.setVisibility(View.INVISIBLE);
                    filterAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            filterAnimating = false;
            filterPanel.setVisibility(View.VISIBLE);
        }
        animator.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Scheduled every 100 ms; recordTicks counts those ticks. More than 600 ticks (about 60
     * s) stops the recording. This runs on the Timer thread, so UI work goes through
     * progressHandler.
     */
    class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            recordTicks++;
            progressHandler.sendEmptyMessage(1);
            if (recordTicks > 600)// restrict time for video recording
            {
                recordTicks = 0;
                progressHandler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void a(boolean hasError) {
        Log.v("DEV", "onEncodeFinished");
        x = true;
        dismissProgressDialog();
        if (u != null) {
            CameraGLSurfaceView.EnumCameraCaptureState state = u.getCaptureState();
            if (state == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD || state == CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD) {
                cancelRecordTimers();

                if (!hasError) {
                    if (recordTooShort || captureMode == 0 || !resumed) {
                        x = true;
                        deleteRecursive(new File(videoPath));
                        CacheDirs.scanFile(videoPath, this);
                        return;
                    }
                    openVideoPlayer(videoPath);
                }
            }
        }
    }

    /**
     * Deletes depth first: children go before their directory, since File.delete only removes an
     * empty one. A missing path does nothing.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isFile()) {
                fileOrDirectory.delete();
            } else if (fileOrDirectory.isDirectory()) {
                File[] files = fileOrDirectory.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursive(files[i]);
                }
            }
            fileOrDirectory.delete();
        }
    }

    @Override
    protected void c() {
        cancelRecordTimers();
        Toast.makeText(getApplicationContext(), "record failed.",
                Toast.LENGTH_SHORT).show();
        deleteRecursive(new File(videoPath));
        CacheDirs.scanFile(videoPath, this);
        x = true;
    }

    private void applyFilterChange(boolean filtered, String filterName) {
    }

    /**
     * Launches HKProEditAdjustActivity with the filter id, level and the orientation code as
     * "ori", plus the picked uri when one is given. After the launch it resets capturedCount and
     * hides the processing overlay; an exception is only printed.
     */
    private void openPhotoEditor(boolean fromPicker, Uri pickedUri) {
        try {
            // fromPicker true means the photo came from the picker via pickedUri rather than the
            // camera. EXTRA_FROM_CAMERA carries the opposite.
            if (!fromPicker) {
                applyFilterChange(false, filterName);
            }
            Intent intent = new Intent(this, HKProEditAdjustActivity.class);
            intent.putExtra(HKProEditAdjustActivity.EXTRA_FILTER_ID, selectedFilterId);
            intent.putExtra(HKProEditAdjustActivity.EXTRA_FILTER_LEVEL, filterLevel);
            intent.putExtra("ori", deviceOrientation);
            if (pickedUri != null) {
                intent.putExtra(HKProEditAdjustActivity.EXTRA_IMAGE_URI, pickedUri.toString());
            }
            intent.putExtra(HKProEditAdjustActivity.EXTRA_FROM_CAMERA, !fromPicker);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, 0);
            System.gc();
            capturedCount = 0;
            processingOverlay.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Opens ActivityMediaPlayerTest for the finished clip; the preview height goes in as
     * video_width and the width as video_height. captureMode returns to 0 afterwards.
     */
    public void openVideoPlayer(String path) {
        Intent intent = new Intent(this,
                ActivityMediaPlayerTest.class);
        Bundle budle = new Bundle();
        budle.putString(
                "movie_name",
                path);
        budle.putInt(
                "video_width",
                u.getPreviewHeight());
        budle.putInt(
                "video_height",
                u.getPreviewWidth());
        intent.putExtras(budle);
        startActivity(intent);
        captureMode = 0;
    }

    /**
     * Resumes u and the camera preview when a camera exists, and clears the taking-photo flag that
     * takePhoto checks, so a capture left pending before a pause does not block the next one.
     * Exceptions are ignored.
     */
    private void resumeCameraPreview() {
        try {
            if (u.getCamera() != null) {
                u.resumeAll();
                u.getCamera().startPreview();
                u.setIsTakingPhoto(false);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Pops the filter name: over 300 ms the update listener grows it to 1.2x while fading it in,
     * then it fades out over another 300 ms and is hidden.
     */
    private void showFilterName(String name) {

        filterNameText.clearAnimation();
        filterNameText.setText(name);
        ObjectAnimator animator = ObjectAnimator.ofFloat(filterNameText, "anim", 0f, 1f).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cur = (float) animation.getAnimatedValue();
                filterNameText.setScaleX(1 + cur * 0.2f);
                filterNameText.setScaleY(1 + cur * 0.2f);
                filterNameText.setAlpha(cur);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(filterNameText, "alpha", 1f, 0f).setDuration(300);
                fadeOut.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        filterNameText.setVisibility(View.INVISIBLE);
                    }
                });
                fadeOut.start();

            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                filterNameText.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    /**
     * Shows the digit with a 1 s fade-in followed by a 1 s fade-out of both the text and the ring.
     * Alpha changes apply only while tipAnimating is true, so resetCountdownView(true) freezes
     * them; at the end both alphas return to 1, the text hides, and the ring hides only if
     * tipAnimating is still set.
     */
    private void showCountdownText(String tipText) {
        countdownText.clearAnimation();
        countdownProgress.clearAnimation();
        countdownText.setText(tipText);
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.setDuration(1000);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (tipAnimating) {
                    float cur = (float) animation.getAnimatedValue();
                    countdownProgress.setAlpha(cur);
                    countdownText.setAlpha(cur);
                }
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                countdownText.setVisibility(View.VISIBLE);
                countdownProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ValueAnimator va2 = ValueAnimator.ofFloat(1, 0);
                va2.setDuration(1000);
                va2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (tipAnimating) {
                            float cur = (float) animation.getAnimatedValue();
                            countdownProgress.setAlpha(cur);
                            countdownText.setAlpha(cur);
                        }
                    }
                });
                va2.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (tipAnimating) {
                            countdownProgress.setVisibility(View.INVISIBLE);
                        }
                        countdownText.setVisibility(View.INVISIBLE);
                        countdownProgress.setAlpha(1);
                        countdownText.setAlpha(1);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (tipAnimating) {
                            countdownProgress.setVisibility(View.INVISIBLE);
                        }
                        countdownText.setVisibility(View.INVISIBLE);
                        countdownProgress.setAlpha(1);
                        countdownText.setAlpha(1);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                va2.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                countdownText.setVisibility(View.INVISIBLE);
                countdownProgress.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        va.start();
        tipAnimating = true;
    }

    /**
     * Creates a fresh CountdownTimer for the current timer state, handing it captureHandler, and
     * refreshes the digit whenever it reports a restart.
     */
    private void startCountdownTask() {
        countdownRunner = new CountdownTimer(this, timerState, captureHandler,
                new CountdownTimer.Callback() {
                    @Override
                    public void onCountdownRestart() {
                        refreshTimerState();
                    }
                });
        countdownRunner.start();

    }

    /**
     * Dialog id 1 is shown while a stopped video encodes and removed again in a(boolean).
     */
    private void showProgressDialog() {
        showDialog(1);
    }

    private void dismissProgressDialog() {
        removeDialog(1);
    }

    /**
     * Rounds the angle from radians to whole degrees, shifts it into the history and returns the
     * mean. With historySize 3 and history 10, 12, 14, a reading of 0.28 rad (16°) shifts to 12,
     * 14, 16 and returns 42 / 3 = 14. With historySize 1 the loop is skipped and the rounded value
     * is returned.
     */
    private float smoothAngle(float degree, float[] history) {
        float sum = 0.0f;
        float data = (float) Math.round(Math.toDegrees(degree));
        for (int i = 1; i < historySize; i++) {
            history[i - 1] = history[i];
            sum += history[i];
        }
        history[historySize - 1] = data;
        return (sum + data) / historySize;
    }

    /**
     * Maps smoothed pitch and roll, in degrees, to one of the four EXIF orientation codes. While
     * the current code is orientationRotate270 or orientationRotate90 and roll stays within ±30°,
     * only the sign of pitch decides, so small tilts do not flip the result to the other codes.
     * Otherwise a pitch of at least 30° either way still picks 270 or 90. Below that, positive roll
     * gives orientationRotate180 and negative roll gives orientationNormal. The result reaches the
     * editor as "ori".
     */
    private int computeOrientation() {
        int orientation = orientationRotate270;
        boolean landscape = (deviceOrientation == orientationRotate270
                || deviceOrientation == orientationRotate90);

        // Example: from a landscape code, roll 10° and pitch -5° give orientationRotate90; the
        // same angles from orientationNormal take the other branch, where pitch under 30° and roll
        // above 0 give orientationRotate180.
        if (landscape && averageRoll > -30 && averageRoll < 30) {
            if (averagePitch > 0) {
                orientation = orientationRotate270;
            } else {
                orientation = orientationRotate90;
            }
        } else {
            if (Math.abs(averagePitch) >= 30) {
                if (averagePitch > 0) {
                    orientation = orientationRotate270;
                } else {
                    orientation = orientationRotate90;
                }
            } else if (averageRoll > 0) {
                orientation = orientationRotate180;
            } else {
                orientation = orientationNormal;
            }
        }
        return orientation;
    }

    /**
     * Removes only listeners whose sensors exist, so a device lacking a sensor skips that call.
     */
    private void unregisterSensors() {
        if (extraSensorListener != null && gyroscope != null)
            sensorManager.unregisterListener(extraSensorListener, gyroscope);
        if (sensorListener != null && accelerometer != null)
            sensorManager.unregisterListener(sensorListener, accelerometer);
        if (sensorListener != null && magnetometer != null)
            sensorManager.unregisterListener(sensorListener, magnetometer);

    }

    private void registerSensors() {
        // Registers one listener at UI rate for the accelerometer and the magnetometer, each only
        // if present; onPause removes it. Each reading replaces the stored vector for its sensor,
        // and once the accelerometer has delivered, every successful getRotationMatrix yields
        // pitch and roll that are smoothed and turned into deviceOrientation.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (sensorManager != null) {
            sensorListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                        accelValues = event.values;
                    }
                    if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                        magnetValues = event.values;
                    }
                    if (accelValues != null && magnetValues != null) {
                        boolean success = SensorManager.getRotationMatrix(
                                rotationMatrix, inclinationMatrix, accelValues,
                                magnetValues);
                        if (success) {
                            SensorManager.getOrientation(rotationMatrix,
                                    orientationAngles);
                            averagePitch = smoothAngle(orientationAngles[1], pitchHistory);
                            averageRoll = smoothAngle(orientationAngles[2], rollHistory);
                            deviceOrientation = computeOrientation();
                            Log.e(logTag, "averagePitch=" + averagePitch
                                    + ", averageRoll" + averageRoll
                                    + ", orientation = " + deviceOrientation);
                        }
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    Log.e(logTag, "accuracy = " + accuracy);
                }
            };
            if (accelerometer != null)
                sensorManager.registerListener(sensorListener, accelerometer,
                        SensorManager.SENSOR_DELAY_UI);
            if (magnetometer != null)
                sensorManager.registerListener(sensorListener, magnetometer,
                        SensorManager.SENSOR_DELAY_UI);
        }

    }

    /**
     * Always resets the shutter to its photo look and hides the ring first. The prepare state
     * shows all side controls; recording shows the stop look and ring and hides them. Any other
     * state only gets the reset.
     */
    private void updateRecordUi(CameraGLSurfaceView.EnumCameraCaptureState state) {
        bottomCenterLayout.setBackgroundResource(R.drawable.btn_camera_take_selector);
        roundRecordProgress.setVisibility(View.INVISIBLE);
        switch (state) {
            case STATE_PREPARE_CONTINOUS_RECORD:
                bottomCenterLayout.setBackgroundResource(R.drawable.btn_camera_take_selector);
                roundRecordProgress.setVisibility(View.INVISIBLE);

                bottomLeftLayout.setVisibility(View.VISIBLE);
                bottomRightLayout.setVisibility(View.VISIBLE);
                aspectRatioButton.setVisibility(View.VISIBLE);
                timerButton.setVisibility(View.VISIBLE);
                flashButton.setVisibility(View.VISIBLE);
                exitButton.setVisibility(View.VISIBLE);

                break;
            case STATE_CONTINOUS_RECORD:
                roundRecordProgress.setVisibility(View.VISIBLE);
                bottomCenterLayout.setBackgroundResource(R.drawable.btn_camera_take_selector_stop);
                bottomLeftLayout.setVisibility(View.INVISIBLE);
                bottomRightLayout.setVisibility(View.INVISIBLE);
                aspectRatioButton.setVisibility(View.INVISIBLE);
                timerButton.setVisibility(View.INVISIBLE);
                flashButton.setVisibility(View.INVISIBLE);
                exitButton.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Request code for the camera, audio and storage permission request;
     * onRequestPermissionsResult matches it.
     */
    private static final int RC_RECORD_AUDIO = 245;

    public void requestCameraPermissions() {
        final String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionChecker.requestPermissions(this, RC_RECORD_AUDIO, permissions);
    }

    /**
     * Runs the microphone probe 1 s after onCreate through a Handler bound to the main thread.
     */
    private void scheduleAudioCheck() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkMicrophone(audioCheckHandler);
            }
        }, 1000L);
    }

    /**
     * Probes the microphone on a new thread and returns true at once, before any result. Each
     * source is tried at 44100 Hz mono 16-bit PCM with a 25600-byte buffer; if none initializes,
     * false is sent. Otherwise a 1024-byte read is attempted and a non-negative count means
     * success.
     */
    private boolean checkMicrophone(final AudioCheckHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AudioRecord audioRecord = null;
                boolean succeed = false;
                for (int id : audioSources) {
                    try {
                        audioRecord = new AudioRecord(id, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 25600);
                        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                            audioRecord.release();
                            audioRecord = null;
                        }
                    } catch (Exception e) {
                        audioRecord = null;
                    }
                    if (audioRecord != null)
                        break;
                }
                if (audioRecord == null) {
                    if (handler != null)
                        handler.sendMessage(handler.obtainMessage(3,
                                Boolean.valueOf(false)));
                    return;
                }
                try {
                    ByteBuffer buffer = ByteBuffer.allocateDirect(1024);
                    try {
                        audioRecord.startRecording();
                    } catch (Exception e) {
                        return;
                    }
                    try {
                        buffer.clear();
                        try {
                            succeed = audioRecord.read(buffer, 1024) >= 0;
                        } finally {
                            buffer.clear();
                            audioRecord.stop();
                        }
                    } catch (Exception e) {
                        succeed = false;
                    }
                } catch(Exception e) {
                    succeed = false;
                } finally {
                    audioRecord.release();
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(3, Boolean.valueOf(succeed)));
                    }
                }
            }
        }).start();
        return true;
    }

    /**
     * Code 246 calls startVideoRecording without reading grantResults; any other code is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The preview resumes only if the CAMERA entry was granted.
            case RC_RECORD_AUDIO:
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i]
                            .equalsIgnoreCase(Manifest.permission.CAMERA)) {
                        // grantResults[i] pairs with permissions[i]; an empty grantResults, which
                        // an interrupted request returns, is skipped.
                        if (grantResults.length > 0
                                && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            resumeCameraPreview();
                        }
                    }
                }
                break;
            case 246:
                startVideoRecording();
                break;

            default:
                break;
        }
    }

    /**
     * Set when recording starts; stopVideoRecording uses it for the 500 ms minimum and
     * updateRecordProgress for the ring.
     */
    private long recordStartMillis = 0;
    /**
     * Set when a recording is stopped within 500 ms; a(boolean) then deletes the clip instead of
     * playing it.
     */
    private boolean recordTooShort = false;

    /**
     * Ring progress is elapsed time as a percentage of 60 s: 15000 ms gives 25.
     */
    private void updateRecordProgress() {

        long recordtime = System.currentTimeMillis() - recordStartMillis;
        float progress = recordtime * 100.0f / 60000.0f;

        Log.v("devfilterlog", "progress:" + progress + " recordtime:" + recordtime);
        roundRecordProgress.setProgress(progress);
    }

    /**
     * Refuses through AudioErrorHelper when the probe found no usable microphone. Otherwise it
     * names a new .mp4 in the record dir, notes the start time and calls b(videoPath); on success
     * the flip button hides, swipes stop, the recording UI shows and the progress timer starts. A
     * not-prepared result puts u in the prepare state; a permission refusal shows a toast.
     */
    public void startVideoRecording() {
        if (!recordAllowed) {
            AudioErrorHelper.showAudioUnavailable(this, null);
            return;
        }

        bottomCenterLayout.setBackgroundResource(R.drawable.btn_camera_take_selector_stop);
        roundRecordProgress.setVisibility(View.VISIBLE);

        File outFile = new File(RecordDirProvider.getRecordDir(InstaCameraApplication.appContext).toString(), createVideoFileName());
        this.videoPath = outFile.toString();
        recordStartMillis = System.currentTimeMillis();
        recordTooShort = false;

        CameraCaptureActivity.EnumRecordResult result = b(this.videoPath);
        switch (result) {
            case RESULT_SUCCESS:
                if (switchCameraButton != null && switchCameraButton.getVisibility() == View.VISIBLE) {
                    switchCameraButton.setVisibility(View.GONE);
                }
                swipeEnabled = false;
                u.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD);
                updateRecordUi(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD);
                recordTimer = new Timer();
                progressTask = new ProgressTimerTask();
                // First tick at once, then every 100 ms; after 600 ticks message 2 stops the clip.
                recordTimer.schedule(progressTask, 0, 100);
                break;
            case RESULT_FAIL_NOT_PREPARE:
                u.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
                break;
            case RESULT_FAIL_PERMISSION_DENY:
                Toast.makeText(InstaCameraApplication.appContext, R.string.record_fail_toast, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Stopping within 500 ms of the start marks the clip too short and shows a toast, so
     * a(boolean) deletes it; a longer clip shows the progress dialog until a(boolean) and has its
     * path passed to CacheDirs.scanFile. Both paths call q(), return u to the prepare state and
     * restore swipes and the flip button.
     */
    private void stopVideoRecording() {
        swipeEnabled = true;
        if (switchCameraButton != null) {
            switchCameraButton.setVisibility(View.VISIBLE);
        }
        if (System.currentTimeMillis() - recordStartMillis < 500) {
            //discard
            recordTooShort = true;
            q();
            u.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
            updateRecordUi(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
            Toast.makeText(InstaCameraApplication.appContext, R.string.video_too_short, Toast.LENGTH_SHORT).show();
        } else {
            q();
            u.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
            updateRecordUi(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
            showProgressDialog();
            CacheDirs.scanFile(this.videoPath, InstaCameraApplication.appContext);
        }
    }

    /**
     * Stops the tick timer and its task, zeroes the tick count so the next recording gets the full
     * 600 ticks, and redraws the ring once from recordStartMillis.
     */
    private void cancelRecordTimers() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        recordTicks = 0;
        updateRecordProgress();
    }

    /**
     * Ticks of 100 ms since recording started; incremented by ProgressTimerTask on the Timer
     * thread and zeroed by cancelRecordTimers.
     */
    private int recordTicks = 0;


    /**
     * Blinks the capture overlay between full and 30% alpha every 100 ms, reversing without end
     * until hideCaptureIndicator clears the animation.
     */
    private void showCaptureIndicator() {
        captureFlashView.setVisibility(View.VISIBLE);
        Animation ra = new AlphaAnimation(1, 0.3f);
        ra.setDuration(100);
        ra.setInterpolator(new LinearInterpolator());
        ra.setRepeatCount(Animation.INFINITE);
        ra.setRepeatMode(Animation.REVERSE);
        captureFlashView.startAnimation(ra);
    }

    private void hideCaptureIndicator() {
        captureFlashView.setVisibility(View.INVISIBLE);
        captureFlashView.clearAnimation();
    }

    @Override
    public void a(String msg, Exception e) {
        DebugLogger.logError(msg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ErrorDialogHelper.showCameraError(ActivityCameraNew.this);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void g() {
        u.setIsSwitchCamera(false);
    }

    @Override
    public void a(int zoom) {
    }

    @Override
    public void j() {
        u.setSurfaceContainerSize(s, t);
        Log.v("DEV----", "surface containerSize:" + s + " , " + t);
    }

    @Override
    public void b(boolean torchON) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (resultCode == RESULT_OK && requestCode == pickPhotoRequest) {
            if (imageReturnedIntent == null) {
                ToastHelper
                        .show(this, getResources().getString(
                                R.string.photoPickerNotFoundText1));
            } else {
                Uri selectedImageUri = imageReturnedIntent.getData();
                if (selectedImageUri != null) {
                    Analytics.logEvent("PickPhoto");
                    openPhotoEditor(true, selectedImageUri);
                }

            }
        }
    }
}
