/*
 * Runs the camera screen: it sizes the preview and bottom bar once the preview size is known,
 * takes photos with an optional countdown, records video from a long press on the shutter, and
 * applies filter strength and texture blending to the live preview. A photo arrives in a(byte[]),
 * where it is decoded, rotated, mirrored for the front camera, scaled and, for 1:1, cropped square
 * on executor, then saved and handed to the editor activity with the current filter settings. A
 * finished recording arrives in a(boolean) and either opens the player or is deleted and
 * rescanned. Recording progress comes from a Timer that posts to RecordTimerHandler every 100 ms
 * and ends the clip after about 60 s. The filter and effect panels share the animating flag, and
 * sensor readings registered in onResume and dropped in onPause keep deviceOrientation current for
 * the editor.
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
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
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
import android.support.v7.widget.LinearLayoutCompat;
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.beautyui.RoundProgressBar;
import com.brinedor.beautyui.SlideSwitch;
import com.brinedor.beautyui.gpuimage.sample.activity.ActivityMediaPlayerTest;
import com.brinedor.fotoproedit.activity.HKProEditAdjustActivity;
import com.brinedor.fotoproedit.view.TextureItemView;
import com.brinedor.starcamera.application.InstaCameraApplication;
import com.brinedor.starcamera.camera.adapter.FilterAdapter;
import com.brinedor.starcamera.commonview.CircleProgressBar;
import com.brinedor.starcamera.commonview.DateWaterMarkView;
import com.brinedor.starcamera.commonview.EnumState;
import com.brinedor.starcamera.commonview.FilterListView;
import com.brinedor.starcamera.commonview.SAutoBgFrameLayout;
import com.brinedor.starcamera.main.photoselector.SinglePhotoSelectorActivity;
import com.kujieffect.hujieffect.vhs.editor.camcorder.R;
import com.taltevel.VirgoX;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import unnamed.FilterItemInfo;
import unnamed.FilterRepository;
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
 * 相机主页面
 */
public class HKActivityCameraNew extends CameraCaptureActivity implements SlideSwitch.SlideListener,
        TextureItemView.TextureSelectListener, CameraGLSurfaceView.b, CameraGLSurfaceView.c, CameraCallbacks.RecordListener {

    private String logTag = "ActivityCameraNew";
    public static String captureStateKey = "capture_state";


    /**
     * UI Callback
     */
    public class UiHandler extends Handler {

        /**
         * Set true by message 0 and false by message 2; message 3 restarts the countdown only
         * while this is true, so a restart request after a capture or a reset does nothing.
         */
        public boolean countdownActive = false;

        @Override
        public void handleMessage(Message msg) {
            // Messages 0 and 2 both drop countdownTask, so the next onCaptureClick builds a fresh
            // CountdownTimer; 0 also marks the countdown active and hides the countdown ring. This
            // is the handler given to CountdownTimer in startCountdown, and a(byte[]) sends
            // message 2 after each capture.
            switch (msg.what) {
                case 0:
                    countdownTask = null;
                    countdownActive = true;
                    // runOnUiThread runs the Runnable at once when already on the UI thread and
                    // posts it otherwise, so the view changes land on the UI thread either way.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showCountdown(false);
                            switchCameraButton.setVisibility(View.VISIBLE);
                        }
                    });
                    break;

                // 更新倒计时进度
                case 1:
                    // Advances the ring by one step and wraps it to 0 on reaching the maximum;
                    // with a maximum of 3, a progress of 2 becomes 3, matches the maximum and is
                    // set back to 0.
                    int progress = countdownProgress.getProgress();
                    countdownProgress.setProgress(++progress);
                    if (progress == countdownProgress.getMaxProgress()) {
                        countdownProgress.setProgress(0);
                    }
                    // The camera switch button stays hidden on every tick; messages 0, 2 and 4
                    // bring it back.
                    switchCameraButton.setVisibility(View.INVISIBLE);
                    break;

                case 2:
                    countdownTask = null;
                    countdownActive = false;
                    switchCameraButton.setVisibility(View.VISIBLE);
                    break;

                // No break: after a possible restart this falls through to case 4, which shows the
                // camera switch button.
                case 3:
                    if (countdownActive) {
                        startCountdown();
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
     * Runs on the Timer's own thread, so it only counts and posts messages; the progress ring and
     * the stop logic run in RecordTimerHandler on the thread that handler was built on.
     */
    class RecordTimerTask extends TimerTask {

        @Override
        public void run() {
            recordTicks++;
            recordTimerHandler.sendEmptyMessage(1);
            // startRecording schedules this task every 100 ms, so more than 600 ticks is just over
            // 60 s; message 2 then ends the clip through stopRecording, in line with the 60000 ms
            // full scale in updateRecordProgress.
            if (recordTicks > 600) {
                recordTicks = 0;
                recordTimerHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Created in onCreate, so it is bound to the UI thread's looper and may touch views: message 1
     * redraws the progress ring and message 2 stops the recording.
     */
    public class RecordTimerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateRecordProgress();
                    break;
                case 2:
                    stopRecording();
                    break;
                default:
                    break;
            }
        }
    }


    // === Finals ===

    // Request Code基准值
    public final int requestPickPhoto = 1243;

    // 设备方向
    private final int orientationRotate90 = ExifInterface.ORIENTATION_ROTATE_90;
    /**
     * ExifInterface orientation values; computeOrientation picks one of these four from pitch and
     * roll and stores it in deviceOrientation.
     */
    private final int orientationRotate180 = ExifInterface.ORIENTATION_ROTATE_180;
    private final int orientationNormal = ExifInterface.ORIENTATION_NORMAL;
    private final int orientationRotate270 = ExifInterface.ORIENTATION_ROTATE_270;

    /**
     * Holds ROTATE_90 until the first usable sensor reading; openEditor passes the current value
     * to the editor under the key "ori".
     */
    private int deviceOrientation = orientationRotate90;

    /**
     * 音频源列表
     */
    private static final int[] audioSources = {MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT, MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION, MediaRecorder.AudioSource.VOICE_RECOGNITION,
    };

    /**
     * 格式化器-yyyyMMdd-HHmmss
     */
    private static final SimpleDateFormat fileNameFormat = new SimpleDateFormat(
            "yyyyMMdd-HHmmss", Locale.US);

    // === field ===

    // 屏幕宽高
    private int screenWidth;
    /**
     * Filled in pixels by readScreenSize; layoutAdjustArea uses the width, and getPreviewAspect
     * uses both for the full-screen ratio.
     */
    private int screenHeight;

    // 切换摄像头按钮
    private ImageView switchCameraButton;
    /**
     * Clicks on this button show or hide touchOverlay, and positionTouchOverlay places the overlay
     * relative to this button's center on screen.
     */
    private ImageView filterRatioButton;

    // 闪光灯按钮
    private ImageView flashIcon;

    // 定时拍照按钮
    private ImageView timerButton;
    // 预览图层
    private FrameLayout previewLayout;

    /**
     * Bottom bar container; the first global layout with a known preview size runs the sizing in
     * setupLayoutListener, which gives it the bar height.
     */
    private FrameLayout previewContainer;

    /**
     * Sized to the bar height after layout; the panel toggles shrink it by the panel height as a
     * panel slides in and grow it back as the panel slides out.
     */
    private FrameLayout effectContainer;

    /**
     * Made visible in a(byte[]) while a shot is decoded and saved, and hidden again by openEditor.
     */
    private FrameLayout processingOverlay;
    // 计时器view
    private CircleProgressBar countdownProgress;
    // 计时器数字text
    private TextView countdownLabel;
    // 滤镜标题text
    private TextView titleLabel;
    /**
     * Hidden at start; takePicture plays the focus_circle animation on it for each shot and hides
     * it again when that animation ends.
     */
    private ImageView focusRing;

    /**
     * Clicks finish the activity; updateRatioIcons swaps its background with the preview ratio,
     * and it is hidden while recording.
     */
    private Button exitButton;
    /**
     * Blinks from startBlink until the picture data reaches a(byte[]), which stops it.
     */
    private ImageView blinkView;

    private View transitionView;

    /**
     * Kept above its slot by a negative topMargin equal to its height; toggleFilterPanel slides it
     * down to a margin of 0.
     */
    private FrameLayout filterPanel;

    private FilterListView filterListView;

    /**
     * Hidden by the same negative top margin as filterPanel and toggled by the bottom_far button
     * through toggleEffectPanel.
     */
    private FrameLayout effectPanel;

    /**
     * initTextureList replaces its content with one horizontal row of TextureItemView entries.
     */
    private HorizontalScrollView filterScrollView;

    // 画幅切换按钮
    private ImageView aspectRatioButton;

    /**
     * Center shutter: a tap takes a photo or stops a recording, a long press starts or stops one,
     * and the panel animations scale it between 1.0 and 0.8.
     */
    private SAutoBgFrameLayout bottomCenterLayout;
    private SAutoBgFrameLayout bottomLeftLayout;
    private SAutoBgFrameLayout bottomRightLayout;
    private SAutoBgFrameLayout bottomFarLayout;

    /**
     * While this is visible, a touch on the preview only hides it and does not reach the gesture
     * detector.
     */
    private FrameLayout touchOverlay;

    /**
     * Shows recording progress as a percentage of 60 s and is visible only while recording.
     */
    private RoundProgressBar recordProgressBar;
    // 录像提示
    private FrameLayout recordTipsLayout;
    // 定时器
    private Timer recordTimer;

    // 录像定时器
    private RecordTimerTask recordTimerTask;

    // 录像定时器handler
    private RecordTimerHandler recordTimerHandler;
    private Uri outputUri;
    /**
     * True when the launching intent carried a MediaStore.EXTRA_OUTPUT URI, which is kept in
     * outputUri.
     */
    private boolean hasOutputUri = false;

    /**
     * The currently-selected filter
     */
    private int selectedInfoId = 10000;

    /**
     * Name of the applied filter, replaced each time a filter item is applied; "OR" is the
     * starting value.
     */
    private String selectedFilterName = "OR";

    // 水印
    private DateWaterMarkView dateWaterMark;

    // 水印开关
    private ImageView watermarkToggleIcon;

    private ImageView watermarkToggleOffIcon;

    /**
     * Its onOpen and onClose callbacks show or hide the date watermark.
     */
    private SlideSwitch modeSwitch;

    /**
     * Holds the two seek bars; layoutAdjustArea sets its bottom margin from the preview ratio.
     */
    private FrameLayout bottomAdjustLayout;

    /**
     * Filter strength from 0 to 100, mapped onto filterLevel and faded in or out by
     * animateFilterLevelSeekBar.
     */
    private SeekBar filterLevelSeekBar;

    /**
     * Texture blend strength from 0 to 100, mapped onto screenBlendRatio and faded by
     * animateScreenBlendSeekBar.
     */
    private SeekBar screenBlendSeekBar;

    /**
     * Shows the current value above the thumb, and only while the bar is being dragged.
     */
    private TextView filterLevelLabel;

    private TextView screenBlendLabel;
    // 录像文件路径
    private String recordFilePath;
    /**
     * Range 0.0 to 1.0; the seek bar shows it times 100, so 0.7 starts the bar at 70.
     */
    private float filterLevel = 0.7f;
    /**
     * Same 0.0 to 1.0 scale as filterLevel; applied with each texture and passed to the editor.
     */
    private float screenBlendRatio = 0.7f;

    /**
     * toggleTimer only alternates between TIME_NONE and TIME_3; onCaptureClick shoots at once for
     * TIME_NONE and runs a countdown otherwise.
     */
    private EnumState.TimeState timerState = EnumState.TimeState.TIME_NONE;

    private GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE beautyFilterType = null;

    /**
     * Index into u.getFlashLightList(); each flash button click advances it modulo the list size.
     */
    private int flashIndex = 0;

    private int timerIndex = 0;

    private String pendingName = "";

    // 0: 拍照, 1: 录像
    public int captureMode = 0;

    /**
     * Cleared while recording so a fling cannot change the filter mid-clip; stopRecording sets it
     * again.
     */
    private boolean gestureEnabled = true;

    /**
     * Reset by showCountdown(true) and set right after showCountdownText starts its fade; the fade
     * listeners change alpha and hide the ring only while it is true.
     */
    private boolean countdownVisible = false;

    /**
     * Stays true until the background check from scheduleAudioCheck reports; startRecording
     * refuses to record while it is false.
     */
    private boolean audioAvailable = true;

    /**
     * Created along with the activity object, so it is bound to the looper of the thread that
     * builds the activity.
     */
    private UiHandler uiHandler = new UiHandler();

    /**
     * Receives message 3 with the Boolean result from the audio check thread.
     */
    private AudioCheckHandler audioCheckHandler = new AudioCheckHandler();

    /**
     * Every TextureItemView built by initTextureList, kept so onTextureSelected can clear the
     * other items' masks.
     */
    ArrayList<TextureItemView> textureViews = new ArrayList<>();

    /**
     * Runs the decode, transform and save work of a(byte[]) away from the UI thread.
     */
    ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Incremented for each picture received in a(byte[]) and reset to 0 in openEditor.
     */
    private int capturedCount = 0;

    /**
     * Null when no countdown exists; onCaptureClick creates one on the first timed shot, and
     * UiHandler messages 0 and 2 set it back to null.
     */
    private CountdownTimer countdownTask = null;

    /**
     * Number of 100 ms timer ticks since recording started; reset by cancelRecordTimer and on
     * passing the 600-tick limit.
     */
    private int recordTicks = 0;

    /**
     * Long press on the center button starts or stops video recording
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            // The one-time recording tip is dismissed by any long press.
            if (recordTipsLayout != null)
                recordTipsLayout.setVisibility(View.GONE);

            // The capture state picks the action: a running recording stops, while the prepare and
            // take-photo states both start one once the camera, microphone and storage permissions
            // are held.
            if (u.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {
                // 录像中 -> 停止录像
                stopRecording();
            } else if (u.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD) {
                // 待机中 -> 开始录像
                if (PermissionChecker.hasPermissions(HKActivityCameraNew.this, new String[]{
                        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE})) {

                    startRecording();
                    Analytics.logClick("ActivityCamera_Video_Record_Clicked");

                    if (filterPanel.getVisibility() == View.VISIBLE) {
                        toggleFilterPanel(false);
                    }
                    // captureMode 1 marks a video recording, and a(boolean) opens the player only
                    // when it is not 0; it is set after startRecording returns, whatever that
                    // call's result.
                    captureMode = 1;

                } else {
                    // Requests the three permissions with code 245; onRequestPermissionsResult
                    // then resumes the preview if the camera was granted, and the user has to
                    // long-press again to record.
                    requestRecordPermissions();
                }

            } else if (u.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO) {

                if (PermissionChecker.hasPermissions(HKActivityCameraNew.this, new String[]{
                        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE})) {

                    startRecording();
                    Analytics.logClick("ActivityCamera_Video_Record_Clicked");

                    if (filterPanel.getVisibility() == View.VISIBLE) {
                        toggleFilterPanel(false);
                    }
                    captureMode = 1;

                } else {
                    requestRecordPermissions();
                }

            }

            // Returning true consumes the long press, so the shutter's click listener does not
            // also fire for the same press.
            return true;
        }
    };

    /**
     * Click listener for the camera screen buttons
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The view id picks the action; after the switch, any click also hides the recording
            // tip.
            switch (v.getId()) {

                case R.id.bottom_right: {
                    Intent intent = new Intent(HKActivityCameraNew.this, SinglePhotoSelectorActivity.class);
                    // The chosen image comes back in onActivityResult under requestPickPhoto and
                    // opens the editor.
                    startActivityForResult(intent, requestPickPhoto);
                }
                break;

                case R.id.bottom_left:

                    // toggleFilterPanel ignores the request while another panel animation is still
                    // running.
                    if (filterPanel.getVisibility() == View.VISIBLE) {
                        toggleFilterPanel(false);
                    } else
                        toggleFilterPanel(true);

                    break;

                case R.id.bottom_center:

                    // During a recording a tap ends the clip instead of taking a photo.
                    if (u.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {
                        stopRecording();
                        break;
                    }

                    // captureMode 0 marks a photo; onCaptureClick applies the self-timer if one is
                    // set.
                    captureMode = 0;
                    onCaptureClick();
                    Analytics.logClick("ActivityCamera_BtnShotClicked");
                    break;

                case R.id.capture_button:

                    // R.id.capture_button is exitButton, so this click closes the camera screen.
                    finish();

                    break;

                case R.id.filter_toggle_icon:

                    // R.id.filter_toggle_icon is aspectRatioButton, which switches between the 1:1
                    // and 4:3 preview.
                    togglePreviewRatio();

                    break;

                case R.id.shutter_icon:

                    // R.id.shutter_icon is timerButton, which switches the timer between TIME_NONE
                    // and TIME_3.
                    toggleTimer();

                    break;

                case R.id.bottom_far:

                    if (effectPanel.getVisibility() == View.VISIBLE) {
                        toggleEffectPanel(false);
                    } else
                        toggleEffectPanel(true);

                    break;

                case R.id.filter_ratio_icon: {

                    // Flips touchOverlay between visible and gone.
                    touchOverlay.setVisibility(touchOverlay.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

                }
                break;
                default:
                    break;
            }

            if (recordTipsLayout != null)
                recordTipsLayout.setVisibility(View.GONE);

        }
    };

    /**
     * Listener for the filter view item click event
     */
    private FilterListView.FilterItemClickListener filterItemListener = new FilterListView.FilterItemClickListener() {


        @Override
        public void onItemClicked(int position, FilterItem item, boolean fromPanel) {

            Log.v("LYH", " ---- FilterList onItemClicked:" + position);

            // A fromPanel call only toggles the strength seek bar: a visible bar is hidden, and a
            // hidden one is shown unless the item is at position 0; the filter itself is applied
            // only in the other branch.
            if (fromPanel) {
                if (filterLevelSeekBar.getVisibility() == View.VISIBLE) {
                    animateFilterLevelSeekBar(false);
                } else if (position != 0)
                    animateFilterLevelSeekBar(true);
            } else {
                // With the filter panel open, picking an item other than the first also brings up
                // the strength seek bar.
                if (filterPanel.getVisibility() == View.VISIBLE) {
                    if (filterLevelSeekBar.getVisibility() != View.VISIBLE && position != 0)
                        animateFilterLevelSeekBar(true);
                }

                // A null item leaves the applied filter and its name unchanged.
                if (item != null) {
                    selectedFilterName = item.name;

                    onFilterNameChanged(true, selectedFilterName);

                    showFilterTitle(item.name);
                    selectedInfoId = item.id;

                    // The stored strength is pushed before the new filter type, so the level is
                    // set again with each new filter.
                    u.setFilterLevel(filterLevel);
                    u.setFilterType(FilterFactory.createFilter(selectedInfoId));
                }
            }
        }

    };

    /**
     * 滤镜强度改变监听器
     */
    private SeekBar.OnSeekBarChangeListener filterLevelListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Maps the 0 to 100 bar onto 0.0 to 1.0, so progress 70 gives 0.7; the value applies
            // to the live preview at once and is later passed to the editor.
            filterLevel = progress / 100.f;

            u.setFilterLevel(filterLevel);


            Log.d("LYH", "onProgressChanged:" + progress);

            // Moves the label to follow the thumb; updateFilterLevelLabel holds the margin math.
            updateFilterLevelLabel(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The label is visible only between touch start and touch stop.
            filterLevelLabel.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            filterLevelLabel.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * 纹理叠加强度改变监听器
     */
    private SeekBar.OnSeekBarChangeListener screenBlendListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Same 0 to 100 onto 0.0 to 1.0 mapping as the filter strength, applied to the live
            // blend and later passed to the editor.
            screenBlendRatio = progress / 100.f;

            u.setScreenBlendRatio(screenBlendRatio);

            Log.d("LYH", "onProgressChanged:" + progress);

            updateScreenBlendLabel(progress);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            screenBlendLabel.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            screenBlendLabel.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * 闪光灯监听器
     */
    private View.OnClickListener flashClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            // An empty mode list leaves the index unchanged.
            if (u.getFlashLightList().size() == 0)
                return;
            flashIndex++;
            // Cycles through the supported modes; with three modes, index 2 advances to 3 and
            // wraps to 0.
            flashIndex = flashIndex % u.getFlashLightList().size();
            updateFlashMode(flashIndex);
        }

    };

    /**
     * 切换摄像头监听器
     */
    private View.OnClickListener cameraSwitchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The display orientation is computed for the facing opposite to the current one,
            // before p() is called.
            u.setCamDisplayOrientation(CameraOrientationHelper.getDisplayOrientation(HKActivityCameraNew.this, !u.isFrontFacing()));

            p();
            // Clears the taking-photo flag so the guard in takePicture does not block the next
            // shot after the switch.
            u.setIsTakingPhoto(false);

            // Reapplies the stored flash index; updateFlashMode returns without changes if that
            // index lies past the new list.
            updateFlashMode(flashIndex);


        }
    };

    /**
     * Worked example with screenWidth 1080: previewH is 1440, and for 1:1 the bottom margin is
     * 1440 - (1440 - 1080) / 2 - 1080 = 180 px plus 20 dp; every other ratio uses 20 dp alone.
     */
    private void layoutAdjustArea() {

        // 1:1 画幅时把调节区域抬到预览区域底部
        int previewH = (int) (screenWidth * 4 / 3.0f);

        int bottom = u.getPreviewRatio() == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one
                ? (int) (previewH - (previewH - screenWidth) / 2.f - screenWidth) + DensityUtils.dip2px(this, 20.0f)
                : DensityUtils.dip2px(this, 20.0f);

        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) this.bottomAdjustLayout.getLayoutParams();
        flp.bottomMargin = bottom;
        // The left margin is a fixed -12 px for every ratio.
        flp.leftMargin = -12;
        this.bottomAdjustLayout.requestLayout();
    }

    LinearLayout textureContainer;
    ArrayList<FilterItemInfo> textureItems;

    /**
     * Builds the texture strip from FilterRepository's texture items: one TextureItemView per
     * item, in list order, with this activity as its listener.
     */
    private void initTextureList() {

        textureItems = FilterRepository.getInstance().getTextureItems();

        textureContainer = new LinearLayout(this);
        textureContainer.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
        textureContainer.setOrientation(LinearLayout.HORIZONTAL);

        FrameLayout.LayoutParams groupParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        groupParam.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;


        // The scroll view is emptied before the row is added, since a HorizontalScrollView holds
        // only one direct child.
        filterScrollView.removeAllViews();
        filterScrollView.addView(textureContainer, groupParam);

        for (FilterItemInfo item : textureItems) {
            TextureItemView textureItemView = new TextureItemView(this);
            textureItemView.setmInfo(item);
            textureItemView.setListener(this);

            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            itemParams.gravity = Gravity.LEFT | Gravity.BOTTOM;

            textureContainer.addView(textureItemView, itemParams);
            // Each view is also kept in textureViews so onTextureSelected can reach all of them.
            textureViews.add(textureItemView);
        }
    }

    /**
     * Shows the recording tip on the first run only: the stored flag defaults to true and is
     * written false the first time the tip appears.
     */
    private void showRecordTipsOnce() {

        if (PrefsHelper.getBoolean("ShowRecordTips", true)) {
            PrefsHelper.putBoolean("ShowRecordTips", false);
            recordTipsLayout.setVisibility(View.VISIBLE);
        } else {
            recordTipsLayout.setVisibility(View.GONE);
        }
    }

    private void initFilterList() {

        // Item clicks go to filterItemListener, and the item at index 2 is selected at start.
        filterListView.setAdapter(new FilterAdapter(this, FilterFactory.getFilterItems()));

        filterListView.setCommonListener(filterItemListener);
        filterListView.setSelectedByIndex(2);
        Log.v("LYH", " ----- RandomSelected:");
    }

    /**
     * Sets autofocus, the current strength, no filter and zero softening; does nothing when u is
     * null.
     */
    private void initCameraDefaults() {
        if (u != null) {
            u.setUseAutoFocus(true);
            u.setFilterLevel(filterLevel);
            u.setFilterType(null);
            u.setSoftenLevel(0f);
        }
    }

    /**
     * Windows主点击事件监听,防止穿透
     */
    private View.OnTouchListener previewTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only touches on the camera surface are handled; while the overlay is up, a touch
            // just closes it and the gesture detector does not see it.
            if (v.getId() == R.id.surface_container) {

                if (touchOverlay.getVisibility() == View.VISIBLE) {
                    touchOverlay.setVisibility(View.GONE);
                } else
                    gestureDetector.onTouchEvent(event);
            }

            // Returns true in every case, so the surface consumes each touch event.
            return true;

        }
    };

    /**
     * Gesture listener for the camera preview
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        // GestureDetector reports the later parts of a gesture, such as flings and confirmed taps,
        // only when onDown returns true.
        @Override
        public boolean onDown(MotionEvent e) {
            Log.i(logTag, "onDown: ");
            // 点击的时候,这里返回true
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        // GestureDetector reports this only once a double tap is ruled out; the tap closes the
        // filter panel.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            onPreviewTapped();

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Flings change the filter only while gestureEnabled is true; startRecording clears it
            // and stopRecording sets it again.
            if (gestureEnabled) {
                if (e1 == null || e2 == null) return false;

                // 横向滑动超过 50 像素时切换滤镜
                float x1 = e1.getX(), x2 = e2.getX(), y1 = e1.getY(), y2 = e2.getY();
                float devX = Math.abs(x2 - x1), devY = Math.abs(y2 - y1);

                // Horizontal travel must exceed vertical travel by more than 50 px, then the
                // direction picks the next filter: x1 = 500, x2 = 300 and a 40 px vertical move
                // give 200 - 40 = 160 > 50, and x1 - x2 = 200 > 50 calls nextOneSelected(true).
                if ((devX - devY) > 50) {
                    if (Math.abs(velocityX) > 0) {
                        if (x1 - x2 > 50) {
                            filterListView.nextOneSelected(true);
                            Log.v(logTag, "ScreenSliderRight");
                        } else if (x2 - x1 > 50) {
                            filterListView.nextOneSelected(false);
                            Log.v(logTag, "ScreenSliderLeft");

                        }
                    }
                }

            }

            // Returns false even when the fling changed the filter.
            return false;
        }
    };

    /**
     * Windows主gesture检测器
     */
    private GestureDetector gestureDetector;

    /**
     * A tap on the preview closes only the filter panel.
     */
    private void onPreviewTapped() {
        if (filterPanel.getVisibility() == View.VISIBLE) {
            toggleFilterPanel(false);
        }
    }

    /**
     * 1:1 switches to 4:3, while 4:3 or Ratio_none switches to 1:1; any other ratio changes
     * nothing here, but layoutAdjustArea still runs.
     */
    private void togglePreviewRatio() {
        CameraGLSurfaceView.EnumPreviewRatio ratio = u.getPreviewRatio();

        if (ratio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
            aspectRatioButton.setImageResource(R.drawable.btn_aspect_one);
            u.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three);
            u.updateVideoSize(CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three);
            // updateRatioIcons(true) chooses the icon set used with the 4:3 preview.
            updateRatioIcons(true);
        } else if (ratio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three || ratio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_none) {
            aspectRatioButton.setImageResource(R.drawable.btn_aspect_four);
            u.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one);
            u.updateVideoSize(CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one);
            updateRatioIcons(false);
        }

        layoutAdjustArea();
    }

    /**
     * Reads the default display's size in pixels into screenWidth and screenHeight.
     */
    private void readScreenSize() {

        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the camera view's callbacks are set and super.a is called before the
        // first call on u, the screen size is read before it is passed to a(...), and each seek
        // bar gets its start progress before its listener.
        super.onCreate(savedInstanceState);

        VirgoX.loadAndshow(this, "las_camera_activity");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 标题栏全屏
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_camera_new_main_hk);

        // The filter id may come from the launching intent, with 10000 when the extra is absent.
        if (getIntent() != null) {
            selectedInfoId = getIntent().getIntExtra("SelectedInfoId", 10000);
        }

        w = new CameraCallbacks.RecordControllerImpl(this);
        BeautyCameraGLSurfaceView cameraView = (BeautyCameraGLSurfaceView) findViewById(R.id.surface_container);

        cameraView.setCameraCaptureCallBack(this);
        cameraView.setCameraOperateCallBack(this);
        super.a(cameraView, this, true);


        // The shutter sound setting comes from FeatureGate and defaults to off.
        boolean soundOn = FeatureGate.getBoolean(FeatureGate.KEY_SHUTTER_SOUND, this, false);
        u.setSoundOn(soundOn);
        u.setVideoBgColor(1.0f, 1.0f, 1.0f);


        // Must run before the next call, which receives the screen size.
        readScreenSize();

        a(screenWidth, screenHeight, CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO);
        // Asks for a 1440 x 1080 preview; the preview size read later may differ, and
        // logPreviewRatioOnce records both.
        u.setDesiredPreviewSize(1440, 1080);

        if (getIntent().getExtras() != null) {
            outputUri = (Uri) getIntent().getExtras().getParcelable(MediaStore.EXTRA_OUTPUT);
            hasOutputUri = (outputUri != null);
        }

        switchCameraButton = (ImageView) findViewById(R.id.watermark_icon_left);
        flashIcon = (ImageView) findViewById(R.id.watermark_icon_right);
        timerButton = (ImageView) findViewById(R.id.shutter_icon);

        previewLayout = (FrameLayout) findViewById(R.id.surface_container_out);
        previewContainer = (FrameLayout) findViewById(R.id.preview_container);
        countdownProgress = (CircleProgressBar) findViewById(R.id.countdown);
        countdownLabel = (TextView) findViewById(R.id.countdown_text);
        titleLabel = (TextView) findViewById(R.id.title_text);

        focusRing = (ImageView) findViewById(R.id.focus_circle_image_view);

        exitButton = (Button) findViewById(R.id.capture_button);

        processingOverlay = (FrameLayout) findViewById(R.id.countdown_layer);
        // processingOverlay is shown only while a photo is processed, and transitionView is hidden
        // again on each resume and after each capture.
        processingOverlay.setVisibility(View.INVISIBLE);
        blinkView = (ImageView) findViewById(R.id.blinkview);

        transitionView = findViewById(R.id.transition_layer);
        transitionView.setVisibility(View.INVISIBLE);

        filterPanel = (FrameLayout) findViewById(R.id.filter_panel);

        filterListView = (FilterListView) findViewById(R.id.filter_list_view);

        aspectRatioButton = (ImageView) findViewById(R.id.filter_toggle_icon);

        filterRatioButton = (ImageView) findViewById(R.id.filter_ratio_icon);

        watermarkToggleIcon = (ImageView) findViewById(R.id.watermark_toggle_icon);
        dateWaterMark = (DateWaterMarkView) findViewById(R.id.main_watermark_time);
        watermarkToggleOffIcon = (ImageView) findViewById(R.id.watermark_toggle_icon_off);

        Typeface fontType = Typeface.createFromAsset(getAssets(), "fonts/UnidreamLED.ttf");
        dateWaterMark.setTypeface(fontType);

        modeSwitch = (SlideSwitch) findViewById(R.id.photovideoswitch);
        // Starts the photo/video switch in its on state; onOpen and onClose follow later changes.
        modeSwitch.setState(true, true);
        modeSwitch.setSlideListener(this);

        bottomAdjustLayout = (FrameLayout) findViewById(R.id.filter_adjustarea_layout);

        filterLevelSeekBar = (SeekBar) findViewById(R.id.filter_adjust_seekbar);
        filterLevelSeekBar.setMax(100);
        // The start progress is set before the listener is attached, so setting it does not call
        // the listener.
        filterLevelSeekBar.setProgress((int) (filterLevel * 100));
        filterLevelSeekBar.setOnSeekBarChangeListener(filterLevelListener);

        filterLevelLabel = (TextView) findViewById(R.id.filter_adjustlabel);

        screenBlendSeekBar = (SeekBar) findViewById(R.id.screenblend_adjust_seekbar);
        screenBlendSeekBar.setMax(100);
        screenBlendSeekBar.setProgress((int) (screenBlendRatio * 100));
        screenBlendSeekBar.setOnSeekBarChangeListener(screenBlendListener);

        screenBlendLabel = (TextView) findViewById(R.id.screenblend_adjustlabel);

        recordTipsLayout = (FrameLayout) findViewById(R.id.record_tips_layout);

        bottomCenterLayout = (SAutoBgFrameLayout) findViewById(R.id.bottom_center);
        bottomLeftLayout = (SAutoBgFrameLayout) findViewById(R.id.bottom_left);
        bottomRightLayout = (SAutoBgFrameLayout) findViewById(R.id.bottom_right);
        bottomFarLayout = (SAutoBgFrameLayout) findViewById(R.id.bottom_far);

        effectContainer = (FrameLayout) findViewById(R.id.effect_container);

        recordProgressBar = (RoundProgressBar) findViewById(R.id.record_progress_bar);

        effectPanel = (FrameLayout) findViewById(R.id.adjustpanel);

        filterScrollView = (HorizontalScrollView) findViewById(R.id.custom_filter_scrollview);


        touchOverlay = (FrameLayout) findViewById(R.id.touchoverlay_layout);
        // The shutter takes both long presses and clicks; the other bottom buttons and the exit,
        // aspect, timer and filter ratio buttons share clickListener.
        bottomCenterLayout.setOnLongClickListener(longClickListener);
        bottomCenterLayout.setOnClickListener(clickListener);
        bottomLeftLayout.setOnClickListener(clickListener);
        bottomRightLayout.setOnClickListener(clickListener);
        bottomFarLayout.setOnClickListener(clickListener);
        filterRatioButton.setOnClickListener(clickListener);
        exitButton.setOnClickListener(clickListener);

        switchCameraButton.setOnClickListener(cameraSwitchListener);
        flashIcon.setOnClickListener(flashClickListener);

        aspectRatioButton.setOnClickListener(clickListener);

        timerButton.setOnClickListener(clickListener);

        // Built here on the UI thread, so the recording timer's messages are handled there.
        recordTimerHandler = new RecordTimerHandler();

        initCameraDefaults();
        // Touches on the camera surface go through previewTouchListener to the gesture detector
        // created next.
        cameraView.setOnTouchListener(previewTouchListener);

        gestureDetector = new GestureDetector(this, gestureListener);

        // The real preview and bar sizes are set later by the global layout listener, once the
        // preview size is known.
        setupLayoutListener();

        focusRing.setVisibility(View.INVISIBLE);

        initFilterList();
        initTextureList();

        showRecordTipsOnce();


        // The microphone check starts one second later on a background thread and updates
        // audioAvailable.
        scheduleAudioCheck();

        layoutAdjustArea();


        // Watermark text: two-digit year, month and day, separated by three spaces, in the default
        // locale.
        SimpleDateFormat sf = new SimpleDateFormat("yy   MM   dd");
        String date = sf.format(new Date());
        dateWaterMark.setText(date);

    }

    /**
     * Makes the view visible, plays the animation resource, and unless stayVisiable is true hides
     * the view when the animation ends.
     */
    private void playAnimation(final View view, final int anim, final boolean stayVisiable) {

        view.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(
                InstaCameraApplication.appContext, anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!stayVisiable)
                    view.setVisibility(View.INVISIBLE);
            }
        });

        view.startAnimation(animation);
    }

    /**
     * true picks the icon set used with the 4:3 preview and false the one used with 1:1; the timer
     * icon is refreshed in both cases.
     */
    private void updateRatioIcons(boolean isFourThree) {

        if (isFourThree) {

            exitButton.setBackgroundResource(R.drawable.camera_take_off);
            switchCameraButton.setImageResource(R.drawable.btn_flip_off);
            filterRatioButton.setImageResource(R.drawable.btn_filter_ratio_4_3);

        } else {

            filterRatioButton.setImageResource(R.drawable.btn_filter_ratio);
            exitButton.setBackgroundResource(R.drawable.camera_take_picture_selector);
            switchCameraButton.setImageResource(R.drawable.btn_flip_on);

        }

        updateTimerIcon(timerState);

    }

    /**
     * Alternates between TIME_NONE and TIME_3, then refreshes the icon and passes the new state to
     * any existing countdown.
     */
    private void toggleTimer() {

        if (timerState == EnumState.TimeState.TIME_NONE)
            timerState = EnumState.TimeState.TIME_3;
        else
            timerState = EnumState.TimeState.TIME_NONE;

        updateTimerIcon(timerState);
        applyTimerState();
    }

    /**
     * Puts the label over the thumb at 40 dp plus (bar width - 37 dp) * i / 100; with a 900 px bar
     * at density 3 (111 px and 120 px) and i = 50 the margin is 120 + (int)(789 * 0.5) = 120 + 394
     * = 514 px.
     */
    private void updateFilterLevelLabel(int i) {

        filterLevelLabel.setText(String.valueOf(i));

        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) filterLevelLabel
                .getLayoutParams();

        flp.leftMargin = DensityUtils.dip2px(HKActivityCameraNew.this, 40.0f) + (int) ((filterLevelSeekBar.getWidth() - DensityUtils.dip2px(HKActivityCameraNew.this, 37.0f)) * i / 100f);
        filterLevelLabel.requestLayout();
    }

    /**
     * Same placement rule as updateFilterLevelLabel, measured on the blend seek bar.
     */
    private void updateScreenBlendLabel(int i) {

        screenBlendLabel.setText(String.valueOf(i));

        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) screenBlendLabel
                .getLayoutParams();

        flp.leftMargin = DensityUtils.dip2px(HKActivityCameraNew.this, 40.0f) + (int) ((screenBlendSeekBar.getWidth() - DensityUtils.dip2px(HKActivityCameraNew.this, 37.0f)) * i / 100f);
        screenBlendLabel.requestLayout();
    }

    /**
     * Posts updateFlashMode(flashIndex) through runOnUiThread, so the flash icon changes on the UI
     * thread whichever thread calls this.
     */
    @Override
    public void f() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateFlashMode(flashIndex);
            }
        });
    }


    /**
     * Marks the activity as not resumed, which a(boolean) checks before opening the player, stops
     * sensor updates and returns the shutter to its idle look.
     */
    @Override
    protected void onPause() {
        super.onPause();

        resumed = false;

        Log.i(logTag, "onPause complete");

        unregisterSensors();
        bottomCenterLayout.setBackgroundResource(R.drawable.btn_camera_take_selector);
        recordProgressBar.setVisibility(View.INVISIBLE);
    }

    private boolean resumed = true;

    /**
     * True between onResume and onPause, and also before the first pause.
     */
    public boolean isCameraActive() {
        return resumed;
    }

    /**
     * Closes the filter panel if it is showing; otherwise the activity finishes, whatever the
     * state of the effect panel.
     */
    @Override
    public void onBackPressed() {

        if (filterPanel.getVisibility() == View.VISIBLE) {
            toggleFilterPanel(false);
        } else
            finish();

    }

    /**
     * Volume up, down and mute act as the shutter, stopping a running recording or taking a photo;
     * returning true keeps the system from also changing the volume.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:

                if (u.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {
                    stopRecording();
                } else {
                    captureMode = 0;
                    onCaptureClick();
                }

                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * The display orientation for the current facing is set before super.onResume() runs.
     */
    @Override
    protected void onResume() {

        u.setCamDisplayOrientation(CameraOrientationHelper.getDisplayOrientation(HKActivityCameraNew.this, u.isFrontFacing()));

        super.onResume();

        // Leftover files in the temporary capture folder are removed on every resume.
        clearTempPhotos(this);

        // Sensors are registered on each resume and unregistered in onPause.
        registerSensors();

        transitionView.setVisibility(View.INVISIBLE);

        D = false;

        resumed = true;

        // The preview resumes here only when the camera permission is held; otherwise
        // onRequestPermissionsResult resumes it once the permission is granted.
        if (PermissionChecker.hasPermissions(this, new String[]{Manifest.permission.CAMERA}))
            resumePreview();

        ImageSaver.getInstance().reset();

        logPreviewRatioOnce();
    }

    /**
     * On the first run only, logs the actual preview ratio beside the requested one and then
     * clears the flag; a 1440 x 1080 preview gives 1080 / 1440 = 0.75 for both.
     */
    private void logPreviewRatioOnce() {

        // 首次运行时记录预览比例与期望比例
        if (FirstRunFlags.getBoolean(FirstRunFlags.KEY_LOG_PREVIEW_RATIO, true)) {

            float previewRatio = u.getPreviewHeight() / (float) u.getPreviewWidth();

            float desiredRatio = u.getDesiredHeight() / (float) u.getDesiredWidth();

            DebugLogger.logPreviewRatio(String.valueOf(previewRatio), String.valueOf(desiredRatio));

            FirstRunFlags.setBoolean(FirstRunFlags.KEY_LOG_PREVIEW_RATIO, false);
        }
    }


    /**
     * false just hides the ring; true clears its animation, alpha and countdownVisible and shows
     * it at progress 0 only when a timer is set.
     */
    private void showCountdown(boolean show) {

        if (!show) {
            countdownProgress.setVisibility(View.GONE);
            return;
        }

        countdownProgress.clearAnimation();
        countdownVisible = false;
        countdownProgress.setAlpha(1.0f);

        if (timerState != EnumState.TimeState.TIME_NONE) {
            countdownProgress.setVisibility(View.VISIBLE);
            countdownProgress.setProgress(0);
        } else {
            countdownProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the icon for the mode at index and sets that mode on u, with the second icon set for
     * the 1:1 preview. An empty list disables the button; an index past the end returns with
     * nothing changed; a mode other than auto, off, on or torch re-enables the button but leaves
     * the icon and the mode alone.
     */
    private void updateFlashMode(int index) {
        ArrayList<String> s = u.getFlashLightList();
        // 非 1:1 画幅时使用另一套闪光灯图标

        int is4_3 = u.getPreviewRatio() != CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one ? 1 : 0;

        if (s.size() == 0) {
            // 没有支持的闪光灯模式时，禁用按钮，显示off图标
            flashIcon.setClickable(false);
            flashIcon.setImageResource(is4_3 != 0 ? R.drawable.btn_flash_off : R.drawable.btn_noflash_off);
            return;
        }

        if (index >= s.size())
            return;

        flashIcon.setClickable(true);
        if (s.get(index).equals("auto")) {
            flashIcon.setImageResource(is4_3 != 0 ? R.drawable.btn_auto : R.drawable.btn_auto_onecut);
            u.setCameraFlashlight("auto");
        }
        if (s.get(index).equals("off")) {
            flashIcon.setImageResource(is4_3 != 0 ? R.drawable.btn_flash_off : R.drawable.btn_noflash_off);
            u.setCameraFlashlight("off");
        }
        if (s.get(index).equals("on")) {
            flashIcon.setImageResource(is4_3 != 0 ? R.drawable.btn_flash_on : com.kujieffect.hujieffect.vhs.editor.camcorder.R.drawable.btn_flashon);
            u.setCameraFlashlight("on");
        }
        if (s.get(index).equals("torch")) {
            flashIcon.setImageResource(is4_3 != 0 ? R.drawable.btn_flash_on : com.kujieffect.hujieffect.vhs.editor.camcorder.R.drawable.btn_flashon);
            u.setCameraFlashlight("torch");
        }
    }

    private void updateTimerIcon(EnumState.TimeState timerStatus) {
        if (timerStatus == EnumState.TimeState.TIME_NONE) {
            timerButton.setImageResource(R.drawable.btn_timer_off);
        } else
            timerButton.setImageResource(R.drawable.btn_timer_on);

    }

    /**
     * With no timer the photo is taken at once; with a timer, the first press creates and starts a
     * countdown, a press while counting cancels it, and a press on a stopped countdown restarts
     * it.
     */
    private void onCaptureClick() {
        Log.i(logTag, "onCaptureClick: ");
        showCountdown(true);

        if (timerState == EnumState.TimeState.TIME_NONE) {
            takePicture();
        } else {
            if (countdownTask == null) {
                startCountdown();
            } else if (countdownTask.isCounting()) {
                countdownTask.cancelCountdown();
            } else {
                countdownTask.restartCountdown();
            }
        }

    }

    /**
     * Shows the timer digit and, if a countdown exists, gives it the new state; the restart
     * callback set in startCountdown also calls this.
     */
    private void applyTimerState() {
        showTimerText();
        if (countdownTask != null) {
            countdownTask.setTimeState(timerState);
        }
    }

    /**
     * Maps the timer state to the digit shown in the countdown label; TIME_NONE maps to an empty
     * string, so nothing is shown.
     */
    private void showTimerText() {
        String text = "";
        switch (timerState) {
            case TIME_1:
                text = "1";
                break;
            case TIME_2:
                text = "2";
                break;
            case TIME_3:
                text = "3";
                break;
            case TIME_5:
                text = "5";
                break;
            case TIME_NONE:
                text = "";
                break;
            default:
                break;
        }
        if (text != null && text.length() > 0) {
            showCountdownText(text);
        }
    }

    /**
     * Returns at once while u reports a photo in progress, so repeated presses before the result
     * do not start a second capture; the focus ring animation goes through runOnUiThread, then the
     * blink starts and the photo is requested.
     */
    public void takePicture() {

        if (u.getIsTakingPhoto())
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playAnimation(focusRing, R.anim.focus_circle, false);
            }
        });

        startBlink();
        u.takePhoto();
    }

    @Override
    public void a(final byte[] data) {

        // Only stopping the blink and hiding the transition view are posted to the UI thread; the
        // rest runs on the calling thread, and the heavy work moves to executor.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopBlink();
                transitionView.setVisibility(View.INVISIBLE);
            }
        });

        capturedCount++;

        // Message 2 clears the countdown and brings back the camera switch button.
        uiHandler.sendEmptyMessage(2);
        processingOverlay.setVisibility(View.VISIBLE);
        // The preview stays stopped while the picture is processed; onResume restarts it when the
        // activity comes back.
        u.stopPreview();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // size bounds the longest side of the saved image and is used both for decoding
                // and for the scale limit below.
                int size = ImageSizeProvider.getMaxSize(1);
                Bitmap image = BitmapDecoder.decode(data, data, size, size);
                Matrix matrix = new Matrix();

                // Rotation comes first and the mirror second, so the front-camera flip runs along
                // the already rotated horizontal axis.
                matrix.postRotate(RotationCalculator.getRotation(u.isFrontFacing()));


                if (u.isFrontFacing()) {
                    matrix.postScale(-1, 1);
                }

                image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);


                int width = image.getWidth();
                int height = image.getHeight();

                //缩放到合适的尺寸
                if (image != null && Math.max(image.getWidth(), image.getHeight()) > size) {

                    // Scales the longer side down to size and keeps the aspect: a 3000 x 4000
                    // image with size 2048 has ratio 0.75, so height becomes 2048 and width
                    // (int)(2048 * 0.75) = 1536; images within size keep their dimensions.
                    float ratio = image.getWidth() / (float) image.getHeight();

                    if (ratio > 1) {

                        width = Math.min(width, size);

                        height = (int) (width / ratio);
                    } else {
                        height = Math.min(height, size);

                        width = (int) (height * ratio);
                    }
                }

                // 宽高取偶数
                if (width % 2 != 0 || height % 2 != 0) {

                    // Each odd side loses one pixel, so 1537 x 2048 becomes 1536 x 2048.
                    if (width % 2 != 0)
                        width--;
                    if (height % 2 != 0)
                        height--;
                }


                Bitmap realImage = Bitmap.createScaledBitmap(image, width, height, true);
                Log.i(logTag, "realImage.width:+" + realImage.getWidth() + " height:" + realImage.getHeight());

                // For the 1:1 preview the centered square is cut out: 1536 x 2048 gives len 1536
                // and startY (2048 - 1536) / 2 = 256.
                if (u.getPreviewRatio() == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
                    int startY = 0;
                    int startX = 0;

                    int len = 0;

                    if (width > height) {
                        len = height;
                        startX = (width - len) / 2;
                    } else {
                        len = width;
                        startY = (height - len) / 2;
                    }

                    realImage = Bitmap.createBitmap(realImage, startX, startY, len, len);
                }

                // The path is requested under the same name, origin.jpg, for every capture.
                final String path = FileStorageHelper.getPath(InstaCameraApplication.appContext, "origin.jpg");

                ImageSaver.getInstance().saveBitmap(realImage, path, false);

                // Back on the UI thread after saving, the capture is logged and the editor opens
                // without a picker URI.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPhotoSaved();
                        openEditor(false, null);
                    }
                });

            }
        });
    }

    private void onPhotoSaved() {
        DebugLogger.logCapture("Camera");
    }

    /**
     * Deletes each entry directly inside the temporary folder; any exception is swallowed so a
     * failed cleanup does not stop onResume.
     */
    private static void clearTempPhotos(Context ctx) {
        try {
            File folder = new File(CacheDirs.getCacheDir() + "/camera_photo_temp");
            if (folder.exists() && folder.isDirectory()) {

                String[] children = folder.list();

                for (int i = 0; i < children.length; i++) {
                    new File(folder, children[i]).delete();
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Each global layout is ignored until u reports a non-zero preview size; that first layout
     * sizes the preview, bar, panels, seek bars, labels and tip from it, and the listener then
     * removes itself.
     */
    private void setupLayoutListener() {

        previewContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressLint("NewApi")
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {

                        if (u.getPreviewHeight() != 0 && u.getPreviewWidth() != 0) {

                            // 界面布局完成后调用
                            int heightPixels = getResources().getDisplayMetrics().heightPixels;
                            int widthPixels = getResources().getDisplayMetrics().widthPixels;

                            // The bar keeps 130 dp per 320 dp of width: at 1080 x 1920 px and
                            // density 3, 1080 / 960 * 390 = 438.75, so minBarHeight is 438 and
                            // expendHeight starts at 1482.
                            int minBarHeight = (int) ((float) widthPixels
                                    / DensityUtils.dip2px(HKActivityCameraNew.this, 320.0f)
                                    * DensityUtils.dip2px(HKActivityCameraNew.this, 130.0f));

                            int expendHeight = heightPixels - minBarHeight;

                            int previewWidth = u.getPreviewWidth();
                            int previewHeight = u.getPreviewHeight();

                            int expendWidth;
                            int barHeight;

                            // Compares the screen's free shape with the preview's height over
                            // width: with a 1440 x 1080 preview, 1080 / 1482 = 0.73 is below 0.75,
                            // so the preview becomes 1080 x 1440 and the bar takes the remaining
                            // 480 px; otherwise the height is kept, the width is scaled and the
                            // bar stays at its minimum.
                            if ((float) widthPixels / expendHeight < (float) previewHeight / previewWidth) {

                                expendHeight = (int) ((float) widthPixels * previewWidth / previewHeight);
                                expendWidth = widthPixels;
                                barHeight = heightPixels - expendHeight;

                            } else {

                                expendWidth = (int) ((float) expendHeight * previewHeight / previewWidth);
                                barHeight = minBarHeight;
                            }

                            Log.v(logTag, logTag + " takingBarH:" + barHeight + " MIN takingBarH:" + minBarHeight);

                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);


                            params.leftMargin = 0;
                            params.height = expendHeight;
                            params.width = expendWidth;

                            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

                            previewLayout.setLayoutParams(params);

                            // The container size is kept in s and t so j() can apply the same
                            // values again.
                            t = expendHeight;
                            s = expendWidth;

                            u.setSurfaceContainerSize(s, t);

                            FrameLayout.LayoutParams filp = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);

                            filp.leftMargin = 0;
                            filp.bottomMargin = 0;

                            filp.height = barHeight;
                            filp.width = widthPixels;
                            filp.gravity = Gravity.BOTTOM;

                            previewContainer.setLayoutParams(filp);


                            FrameLayout.LayoutParams pmp = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);

                            pmp.bottomMargin = 0;
                            pmp.height = barHeight;
                            pmp.width = widthPixels;
                            pmp.gravity = Gravity.BOTTOM;

                            effectContainer.setLayoutParams(pmp);


                            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) filterPanel.getLayoutParams();
                            flp.leftMargin = 0;
                            // The filter panel starts fully above its slot, the same margin
                            // toggleFilterPanel animates from.
                            flp.topMargin = -flp.height;
                            flp.width = widthPixels;
                            flp.gravity = Gravity.TOP;
                            filterPanel.setLayoutParams(flp);

                            flp = (FrameLayout.LayoutParams) filterLevelSeekBar.getLayoutParams();
                            // Seek bars sit 10 dp above the bar, and their labels 45 dp above it.
                            flp.bottomMargin = DensityUtils.dip2px(HKActivityCameraNew.this, 10.0f) + barHeight;
                            flp.gravity = Gravity.BOTTOM;
                            filterLevelSeekBar.setLayoutParams(flp);

                            flp = (FrameLayout.LayoutParams) screenBlendSeekBar.getLayoutParams();
                            flp.bottomMargin = DensityUtils.dip2px(HKActivityCameraNew.this, 10.0f) + barHeight;
                            flp.gravity = Gravity.BOTTOM;
                            screenBlendSeekBar.setLayoutParams(flp);

                            flp = (FrameLayout.LayoutParams) filterLevelLabel.getLayoutParams();
                            flp.bottomMargin = DensityUtils.dip2px(HKActivityCameraNew.this, 45.0f) + barHeight;
                            flp.gravity = Gravity.BOTTOM;
                            filterLevelLabel.setLayoutParams(flp);

                            flp = (FrameLayout.LayoutParams) screenBlendLabel.getLayoutParams();
                            flp.bottomMargin = DensityUtils.dip2px(HKActivityCameraNew.this, 45.0f) + barHeight;
                            flp.gravity = Gravity.BOTTOM;
                            screenBlendLabel.setLayoutParams(flp);

                            flp = (FrameLayout.LayoutParams) recordTipsLayout.getLayoutParams();
                            // Centers the tip on the shutter and lifts it 10 px: with a 480 px bar
                            // and a 200 px shutter the margin is 480 - (480 - 200) / 2 + 10 = 350.
                            flp.bottomMargin = barHeight - (barHeight - bottomCenterLayout.getHeight()) / 2 + 10;
                            flp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                            recordTipsLayout.requestLayout();

                            positionTouchOverlay();


                            v.sendMessage(v.obtainMessage(2));

                            // Keeps the focus ring drawn above the views just resized.
                            focusRing.bringToFront();

                            // 布局完成后移除监听
                            if (Build.VERSION.SDK_INT >= 16) {
                                previewContainer.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            } else {
                                previewContainer.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            }
                        }
                    }
                });


    }

    private void positionTouchOverlay() {
        // getLocationOnScreen fills index 0 with x and index 1 with y; only x is used.
        int[] y = new int[2];
        filterRatioButton.getLocationOnScreen(y);

        int x = filterRatioButton.getWidth() / 2;

        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) touchOverlay.getLayoutParams();

        // Puts the overlay's left edge 93 dp to the left of the filter ratio button's horizontal
        // center on screen.
        flp.leftMargin = y[0] + x - DensityUtils.dip2px(HKActivityCameraNew.this, 93.0f);
        touchOverlay.requestLayout();
    }

    /**
     * Fades alpha over 300 ms; showing makes the bar visible first, and hiding sets INVISIBLE only
     * in the end callback. The listener is added after start(), and its end callback still runs
     * when the 300 ms are over.
     */
    private void animateFilterLevelSeekBar(final boolean show) {

        if (show) {
            filterLevelSeekBar.setVisibility(View.VISIBLE);
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(filterLevelSeekBar, "alpha", show ? 0.0f : 1.0f, show ? 1.0f : 0.f);
        animator.setDuration(300L);
        animator.start();

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show)
                    filterLevelSeekBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Same fade as animateFilterLevelSeekBar, applied to the blend seek bar.
     */
    private void animateScreenBlendSeekBar(final boolean show) {

        if (show) {
            screenBlendSeekBar.setVisibility(View.VISIBLE);
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(screenBlendSeekBar, "alpha", show ? 0.0f : 1.0f, show ? 1.0f : 0.f);
        animator.setDuration(300L);
        animator.start();

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show)
                    screenBlendSeekBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Shared by both panel toggles and crossFadePanels; while true, a new toggle request is
     * ignored.
     */
    private boolean animating = false;


    /**
     * With the filter panel showing, a show request cross-fades it into the effect panel;
     * otherwise the effect panel slides from -height to 0 while effectContainer and the shutter
     * shrink, or for a hide slides back up with the reverse changes.
     */
    private void toggleEffectPanel(final boolean show) {

        if (animating)
            return;

        animating = true;

        int visible = filterPanel.getVisibility();

        if (visible == View.VISIBLE) {
            if (show) {
                filterLevelSeekBar.setVisibility(View.INVISIBLE);
                crossFadePanels(filterPanel, effectPanel);
            }
        } else {

            final int containerHeight = effectContainer.getHeight();
            // Both heights are read once before animating, so every frame works from the starting
            // sizes.
            final int panelHeight = effectPanel.getHeight();

            ValueAnimator animator = ValueAnimator.ofInt(0, panelHeight);
            animator.setDuration(300L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    int value = (Integer) animation.getAnimatedValue();

                    if (show) {
                        filterLevelSeekBar.setVisibility(View.INVISIBLE);
                        effectPanel.setVisibility(View.VISIBLE);

                        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) effectPanel.getLayoutParams();
                        flp.topMargin = -panelHeight + value;
                        effectPanel.requestLayout();

                        flp = (FrameLayout.LayoutParams) effectContainer.getLayoutParams();
                        flp.height = containerHeight - value;
                        flp.gravity = Gravity.BOTTOM;
                        effectContainer.requestLayout();

                        // Scale falls from 1.0 to 0.8 over the slide; with panelHeight 300 and
                        // value 150 it is 1 - 150 * 0.2 / 300 = 0.9.
                        float scaleX = 1 - value * 0.2f / panelHeight;

                        bottomCenterLayout.setScaleX(scaleX);
                        bottomCenterLayout.setScaleY(scaleX);

                        recordProgressBar.setScaleX(scaleX);
                        recordProgressBar.setScaleY(scaleX);

                    } else {
                        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) effectPanel.getLayoutParams();
                        flp.topMargin = -value;
                        effectPanel.requestLayout();

                        flp = (FrameLayout.LayoutParams) effectContainer.getLayoutParams();
                        flp.height = containerHeight + value;
                        flp.gravity = Gravity.BOTTOM;
                        effectContainer.requestLayout();

                        // Scale rises from 0.8 back to 1.0; at value 150 of 300 it is 0.8 + 0.1 =
                        // 0.9.
                        float scaleX = 0.8f + value * 0.2f / panelHeight;

                        bottomCenterLayout.setScaleX(scaleX);
                        bottomCenterLayout.setScaleY(scaleX);

                        recordProgressBar.setScaleX(scaleX);
                        recordProgressBar.setScaleY(scaleX);

                        Log.v("LYH", " ---- scale:" + scaleX);
                    }
                }
            });

            // Only the hide path waits for the end to clear animating and restore the hidden
            // margins; the show path clears animating before the slide starts.
            if (!show) {
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        effectPanel.setVisibility(View.INVISIBLE);
                        filterLevelSeekBar.setVisibility(View.INVISIBLE);
                        animating = false;
                        // Puts both panels back at their hidden negative margins after the slide
                        // up.
                        resetPanelMargins();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            } else {
                effectPanel.setVisibility(View.VISIBLE);
                animating = false;
            }

            animator.start();
        }
    }

    /**
     * Runs only when from is visible or to is hidden: to moves to margin 0, from fades out over
     * 200 ms and is hidden, then to fades in over 200 ms, and animating is cleared about 400 ms
     * after the start.
     */
    private void crossFadePanels(final FrameLayout from, final FrameLayout to) {

        if (from.getVisibility() == View.VISIBLE || to.getVisibility() != View.VISIBLE) {

            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) to.getLayoutParams();
            flp.topMargin = 0;
            to.requestLayout();

            final ValueAnimator anim_hide = ValueAnimator.ofFloat(1.0f, 0.0f);
            anim_hide.setDuration(200);
            final ValueAnimator anim_show = ValueAnimator.ofFloat(0.0f, 1.0f);
            anim_show.setDuration(200);

            anim_show.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    to.setAlpha(value);
                }
            });

            anim_show.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    to.setVisibility(View.VISIBLE);
                    to.setAlpha(0.f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    to.setVisibility(View.VISIBLE);

                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            anim_hide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    float value = (Float) animation.getAnimatedValue();

                    from.setAlpha(value);
                }
            });
            anim_hide.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    from.setVisibility(View.INVISIBLE);
                    // Alpha is restored so the panel is opaque the next time it slides in.
                    from.setAlpha(1.0f);
                    anim_show.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            anim_hide.start();
        }
    }

    /**
     * Same structure as toggleEffectPanel with the two panels' roles swapped; the strength seek
     * bar also fades with the slide.
     */
    private void toggleFilterPanel(final boolean show) {

        if (animating)
            return;

        animating = true;

        int visible = effectPanel.getVisibility();

        if (visible == View.VISIBLE) {
            if (show) {
                screenBlendSeekBar.setVisibility(View.INVISIBLE);
                crossFadePanels(effectPanel, filterPanel);
            }

        } else {

            final int containerHeight = effectContainer.getHeight();
            final int panelHeight = filterPanel.getHeight();

            ValueAnimator animator = ValueAnimator.ofInt(0, panelHeight);
            animator.setDuration(300L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    int value = (Integer) animation.getAnimatedValue();

                    if (show) {
                        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) filterPanel.getLayoutParams();
                        flp.topMargin = -panelHeight + value;
                        filterPanel.requestLayout();

                        flp = (FrameLayout.LayoutParams) effectContainer.getLayoutParams();
                        flp.height = containerHeight - value;
                        flp.gravity = Gravity.BOTTOM;
                        effectContainer.requestLayout();

                        float scaleX = 1 - value * 0.2f / panelHeight;
                        bottomCenterLayout.setScaleX(scaleX);
                        bottomCenterLayout.setScaleY(scaleX);

                        recordProgressBar.setScaleX(scaleX);
                        recordProgressBar.setScaleY(scaleX);

                        // value / panelHeight runs from 0 to 1, so the seek bar is fully opaque
                        // once the panel is fully down.
                        filterLevelSeekBar.setAlpha((float) value / panelHeight);

                    } else {
                        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) filterPanel.getLayoutParams();
                        flp.topMargin = -value;
                        filterPanel.requestLayout();

                        flp = (FrameLayout.LayoutParams) effectContainer.getLayoutParams();
                        flp.height = containerHeight + value;
                        flp.gravity = Gravity.BOTTOM;
                        effectContainer.requestLayout();

                        float scaleX = 0.8f + value * 0.2f / panelHeight;
                        bottomCenterLayout.setScaleX(scaleX);
                        bottomCenterLayout.setScaleY(scaleX);

                        recordProgressBar.setScaleX(scaleX);
                        recordProgressBar.setScaleY(scaleX);

                        filterLevelSeekBar.setAlpha(1 - (float) value / panelHeight);

                        Log.v("LYH", " ---- scale:" + scaleX);
                    }
                }
            });

            if (!show) {
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        filterPanel.setVisibility(View.INVISIBLE);
                        filterLevelSeekBar.setVisibility(View.INVISIBLE);
                        animating = false;
                        resetPanelMargins();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            } else {
                animating = false;
                filterPanel.setVisibility(View.VISIBLE);

            }

            animator.start();
        }
    }

    /**
     * Sets each panel's top margin to minus its current height, so both sit just above their slots
     * again.
     */
    private void resetPanelMargins() {
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) filterPanel.getLayoutParams();
        flp.topMargin = -filterPanel.getHeight();
        filterPanel.requestLayout();

        flp = (FrameLayout.LayoutParams) effectPanel.getLayoutParams();
        flp.topMargin = -effectPanel.getHeight();
        effectPanel.requestLayout();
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
     * Runs when encoding ends, and acts only in a recording or prepare-recording state. After
     * stopping the timer, hasError true keeps the file and returns. Otherwise the clip opens in
     * the player only if it was long enough, taken in video mode and the activity is still
     * resumed. In every other case the file is deleted and its path rescanned so the media index
     * drops it.
     */
    @Override
    public void a(boolean hasError) {
        Log.v("LYH", "onEncodeFinished");

        x = true;
        dismissRecordDialog();
        if (u != null) {
            CameraGLSurfaceView.EnumCameraCaptureState captureState = u.getCaptureState();

            if (captureState == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD || captureState == CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD) {
                cancelRecordTimer();
                if (hasError) {
                    return;
                }
                // recordTooShort comes from stopRecording for clips under 500 ms, captureMode is 1
                // after a long-press start and is reset by openVideoPlayer, and resumed is false
                // after onPause.
                if (!recordTooShort && captureMode != 0 && resumed) {
                    openVideoPlayer(recordFilePath);
                } else {
                    x = true;
                    deleteRecursively(new File(recordFilePath));
                    CacheDirs.scanFile(recordFilePath, HKActivityCameraNew.this);
                }
            }
        }
    }

    @Override
    public void i() {

    }

    /**
     * Deletes a file, or a directory's contents depth first and then the directory itself; a path
     * that does not exist is left alone.
     */
    public void deleteRecursively(File path) {
        //如果path是文件夹，递归删除文件夹，然后删除文件夹本身
        if (path.exists()) {
            if (path.isFile()) {
                path.delete();
                return;
            } else if (path.isDirectory()) {
                File[] files = path.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            }
            path.delete();
        }
    }

    /**
     * Recording failure: stops the progress timer, shows a toast, and removes the partial file
     * from disk and from the media index.
     */
    @Override
    protected void c() {
        cancelRecordTimer();
        Toast.makeText(getApplicationContext(), "record failed.", Toast.LENGTH_SHORT).show();
        deleteRecursively(new File(recordFilePath));
        CacheDirs.scanFile(recordFilePath, this);
        x = true;
    }

    /**
     * fromPicker false means a capture from this screen. The editor receives the current filter,
     * level, blend ratio, texture, date-watermark visibility and sensor orientation. The capture
     * count is reset and the processing overlay shown by a(byte[]) is hidden. Any exception is
     * printed and the camera screen stays.
     */
    private void openEditor(boolean fromPicker, Uri uri) {
        try {
            if (!fromPicker) {
                onFilterNameChanged(false, selectedFilterName);
            }
            Intent intent = new Intent(this, HKProEditAdjustActivity.class);
            intent.putExtra(HKProEditAdjustActivity.EXTRA_FILTER_ID, selectedInfoId);
            intent.putExtra(HKProEditAdjustActivity.EXTRA_FILTER_LEVEL, filterLevel);
            intent.putExtra(HKProEditAdjustActivity.EXTRA_TEXTURE_LEVEL, screenBlendRatio);
            intent.putExtra(HKProEditAdjustActivity.EXTRA_BLEND_ID, selectedTextureId);
            intent.putExtra(HKProEditAdjustActivity.EXTRA_USE_DATE_WATERMARK, dateWaterMark.getVisibility() == View.VISIBLE);
            // deviceOrientation is the last value from computeOrientation, or ROTATE_90 if no
            // sensor reading has arrived.
            intent.putExtra("ori", deviceOrientation);
            if (uri != null) {
                intent.putExtra(HKProEditAdjustActivity.EXTRA_IMAGE_URI, uri.toString());
            }
            // The flag is the inverse of fromPicker, so picked images are marked as not from the
            // camera.
            intent.putExtra(HKProEditAdjustActivity.EXTRA_FROM_CAMERA, !fromPicker);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, 0);
            // System.gc() is only a request to the runtime to collect.
            System.gc();
            capturedCount = 0;
            processingOverlay.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The player gets the path and the preview size, and captureMode returns to photo mode
     * afterwards.
     */
    public void openVideoPlayer(String moviePath) {
        Intent intent = new Intent(this, ActivityMediaPlayerTest.class);
        Bundle bundle = new Bundle();
        bundle.putString("movie_name", moviePath);
        // 预览尺寸为横向，宽高对调
        bundle.putInt("video_width", u.getPreviewHeight());
        bundle.putInt("video_height", u.getPreviewWidth());
        intent.putExtras(bundle);
        startActivity(intent);
        captureMode = 0;
    }

    /**
     * Restarts the preview only when u has a camera, also clearing the taking-photo flag; any
     * exception is ignored.
     */
    private void resumePreview() {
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
     * The title scales from 1.0 to 1.2 while fading in over 300 ms, then fades out over another
     * 300 ms and becomes invisible; the values reach the view through the update listener.
     */
    private void showFilterTitle(String title) {
        titleLabel.clearAnimation();
        titleLabel.setText(title);
        ObjectAnimator animator = ObjectAnimator.ofFloat(titleLabel, "anim", 0.0f, 1.0f).setDuration(300L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                titleLabel.setScaleX(value * 0.2f + 1.0f);
                titleLabel.setScaleY(value * 0.2f + 1.0f);
                titleLabel.setAlpha(value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(titleLabel, "alpha", 1.0f, 0.0f).setDuration(300L);
                fadeOut.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        titleLabel.setVisibility(View.INVISIBLE);
                    }
                });
                fadeOut.start();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                titleLabel.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    /**
     * Fades the digit and ring in over 1 s and out over 1 s, then hides the label and restores
     * both alphas to 1; ring alpha and its final hiding change only while countdownVisible is
     * true, which is set just after the start and cleared by showCountdown(true).
     */
    private void showCountdownText(String text) {
        countdownLabel.clearAnimation();
        countdownProgress.clearAnimation();
        countdownLabel.setText(text);
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(1000L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (countdownVisible) {
                    float value = (Float) animation.getAnimatedValue();
                    countdownProgress.setAlpha(value);
                    countdownLabel.setAlpha(value);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                countdownLabel.setVisibility(View.VISIBLE);
                countdownProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ValueAnimator fadeOut = ValueAnimator.ofFloat(1.0f, 0.0f);
                fadeOut.setDuration(1000L);
                fadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (countdownVisible) {
                            float value = (Float) animation.getAnimatedValue();
                            countdownProgress.setAlpha(value);
                            countdownLabel.setAlpha(value);
                        }
                    }
                });
                fadeOut.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (countdownVisible) {
                            countdownProgress.setVisibility(View.INVISIBLE);
                        }
                        countdownLabel.setVisibility(View.INVISIBLE);
                        countdownProgress.setAlpha(1.0f);
                        countdownLabel.setAlpha(1.0f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (countdownVisible) {
                            countdownProgress.setVisibility(View.INVISIBLE);
                        }
                        countdownLabel.setVisibility(View.INVISIBLE);
                        countdownProgress.setAlpha(1.0f);
                        countdownLabel.setAlpha(1.0f);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                fadeOut.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                countdownLabel.setVisibility(View.INVISIBLE);
                countdownProgress.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
        countdownVisible = true;
    }

    /**
     * Creates a new CountdownTimer with the current timer state and uiHandler and starts it; its
     * restart callback refreshes the digit through applyTimerState.
     */
    private void startCountdown() {
        countdownTask = new CountdownTimer(this, timerState, uiHandler, new CountdownTimer.Callback() {
            @Override
            public void onCountdownRestart() {
                applyTimerState();
            }
        });
        countdownTask.start();
    }

    /**
     * Id of the applied texture; it starts at 0, so a first selection with any other id loads its
     * bitmap.
     */
    private int selectedTextureId;
    /**
     * Bitmap given to u for screen blending; null for the "OR" item.
     */
    Bitmap screenBlendBitmap;

    @Override
    public void onTextureSelected(FilterItemInfo mInfo) {


        // The preview aspect picks which asset variant is loaded.
        float mixValue = getPreviewAspect();

        // A second tap on the applied texture only toggles the blend seek bar, and for "OR" the
        // bar is hidden.
        if (selectedTextureId == mInfo.getId()) {
            if (screenBlendSeekBar.getVisibility() != View.VISIBLE && !mInfo.getName().equalsIgnoreCase("OR")) {
                animateScreenBlendSeekBar(true);
            } else {
                animateScreenBlendSeekBar(false);
            }

        } else {

            // Clears the selection mask on every other item; the tapped item's own mask is left as
            // it is.
            for (TextureItemView itemView : textureViews) {
                if (itemView.getInfo() != mInfo) {
                    itemView.showMask(false);
                }
            }


            if (!mInfo.getName().equalsIgnoreCase("OR") && mInfo != null) {
                // try-with-resources closes the stream; on an IOException screenBlendBitmap keeps
                // its previous value and is passed on again.
                try (InputStream in = getResources().getAssets().open(mInfo.getAssetPath(mixValue))) {
                    screenBlendBitmap = BitmapFactory.decodeStream(in);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                screenBlendBitmap = null;
            }

            // The current blend ratio is pushed with each new bitmap, so the seek bar's value
            // carries over to the new texture.
            u.setScreenBlendBitmap(screenBlendBitmap);
            u.setScreenBlendRatio(screenBlendRatio);
            selectedTextureId = mInfo.getId();
        }

    }

    /**
     * The aspect passed to getAssetPath: 1 for 1:1, the screen's width over height for full screen,
     * and 0.75 for 4:3, Ratio_none and any ratio not listed.
     */
    private float getPreviewAspect() {

        CameraGLSurfaceView.EnumPreviewRatio ratio = u.getPreviewRatio();

        float mixValue;

        // do { } while (false) lets each check leave with break, so the first matching ratio wins.
        do {

            if (ratio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
                mixValue = 1.f;
                break;
            }

            if (ratio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three) {
                mixValue = 3.f / 4.f;
                break;
            }

            if (ratio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_fullscreen) {
                // For example 1080 / 1920 = 0.5625.
                mixValue = (float) screenWidth / screenHeight;
                break;
            }

            if (ratio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_none) {
                mixValue = 3.f / 4.f;
                break;
            }


            mixValue = 3.f / 4.f;
        } while (false);

        return mixValue;
    }

    /**
     * SlideSwitch callback: the open state shows the date watermark, whose visibility openEditor
     * passes to the editor; both toggle icons stay gone.
     */
    @Override
    public void onOpen() {

        dateWaterMark.setVisibility(View.VISIBLE);
        watermarkToggleOffIcon.setVisibility(View.GONE);
        watermarkToggleIcon.setVisibility(View.GONE);
    }

    /**
     * The closed state hides the watermark and both toggle icons.
     */
    @Override
    public void onClose() {
        dateWaterMark.setVisibility(View.GONE);
        watermarkToggleOffIcon.setVisibility(View.GONE);
        watermarkToggleIcon.setVisibility(View.GONE);
    }

    /**
     * Uses the activity's managed dialog id 1; stopRecording shows it and a(boolean) removes it
     * when encoding finishes.
     */
    private void showRecordDialog() {
        showDialog(1);
    }

    private void dismissRecordDialog() {
        removeDialog(1);
    }

    /**
     * Output buffers for SensorManager.getRotationMatrix and getOrientation, reused for every
     * event.
     */
    float[] rotationMatrix = new float[9];
    float[] inclinationMatrix = new float[9];
    /**
     * Null until the first accelerometer reading, which keeps the orientation from being computed
     * before then; magneticValues is not null from the start.
     */
    float[] accelerometerValues;
    float[] magneticValues = new float[3];
    float[] orientationAngles = new float[3];
    private float averagePitch = 0f;
    private float averageRoll = 0f;
    /**
     * Number of samples smoothAngle averages; the history arrays get this size when the activity
     * object is built.
     */
    int averageWindow = 1;
    private float[] pitchHistory = new float[averageWindow];
    private float[] rollHistory = new float[averageWindow];

    // 将弧度转为角度，并与历史值求平均
    private float smoothAngle(float orientationAngle, float[] orientationHistory) {
        // Converts radians to whole degrees, shifts the history one slot left, stores the new
        // value last and returns the mean; with averageWindow 1 the loop body does not run, so
        // 0.5236 rad returns 30.
        float angleDegrees = Math.round(Math.toDegrees(orientationAngle));
        float average = 0f;
        float totalAngleDegrees = 0f;
        for (int i = 1; i < averageWindow; i++) {
            orientationHistory[i - 1] = orientationHistory[i];
            totalAngleDegrees += orientationHistory[i];
        }
        orientationHistory[averageWindow - 1] = angleDegrees;
        average = (totalAngleDegrees + angleDegrees) / averageWindow;
        return average;
    }

    /**
     * Landscape is sticky: at 90 or 270 it stays landscape while roll is within ±30 degrees, with
     * the pitch sign choosing the side. Otherwise a pitch of at least 30 degrees picks landscape
     * and smaller pitches pick by roll, so pitch 10 and roll 40 from NORMAL give ROTATE_180.
     */
    private int computeOrientation() {
        if ((deviceOrientation == orientationRotate90 || deviceOrientation == orientationRotate270)
                && averageRoll > -30 && averageRoll < 30) {
            if (averagePitch > 0) {
                return orientationRotate270;
            } else {
                return orientationRotate90;
            }
        } else {
            if (Math.abs(averagePitch) >= 30) {
                if (averagePitch > 0) {
                    return orientationRotate270;
                } else {
                    return orientationRotate90;
                }
            } else {
                if (averageRoll > 0) {
                    return orientationRotate180;
                } else {
                    return orientationNormal;
                }
            }
        }
    }

    /**
     * Removes the listener from each sensor it was registered for; called from onPause.
     */
    private void unregisterSensors() {


        if (secondarySensorListener != null && secondarySensor != null) {
            sensorManager.unregisterListener(secondarySensorListener, secondarySensor);
        }

        if (sensorListener != null && accelerometer != null) {
            sensorManager.unregisterListener(sensorListener, accelerometer);
        }

        if (sensorListener != null && magnetometer != null) {
            sensorManager.unregisterListener(sensorListener, magnetometer);
        }

    }

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;

    private Sensor secondarySensor;

    SensorEventListener sensorListener;
    SensorEventListener secondarySensorListener;

    /**
     * Looks up the default accelerometer and magnetometer and registers one new listener for both
     * at UI rate; a missing sensor is skipped, and without an accelerometer the orientation keeps
     * its last value.
     */
    private void registerSensors() {


        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        if (sensorManager != null) {
            sensorListener = new SensorEventListener() {

                @Override
                public void onSensorChanged(SensorEvent event) {

                    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                        accelerometerValues = event.values;
                    }

                    if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                        magneticValues = event.values;
                    }

                    // Both readings are needed for the rotation matrix; when getRotationMatrix
                    // returns false the orientation stays unchanged.
                    if (accelerometerValues != null && magneticValues != null) {

                        // 由加速度和地磁场数据获得旋转矩阵
                        boolean rotationOK = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelerometerValues, magneticValues);

                        /*
                         * 获得方向数据，values[0]：azimuth A rotation around
                         * -z axis. values[1]：pitch A rotation around -x axis.
                         * values[2]：roll A rotation around y axis.
                         */

                        if (rotationOK) {
                            SensorManager.getOrientation(rotationMatrix, orientationAngles);
                            averagePitch = smoothAngle(orientationAngles[1], pitchHistory);
                            averageRoll = smoothAngle(orientationAngles[2], rollHistory);
                            // Pitch and roll are smoothed first because computeOrientation reads
                            // averagePitch and averageRoll.
                            deviceOrientation = computeOrientation();
                            Log.e(logTag, "averagePitch=" + averagePitch + ", averageRoll" + averageRoll + ", orientation = " + deviceOrientation);
                        }


                    }

                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    Log.e(logTag, "accuracy = " + accuracy);


                }

            };


            if (accelerometer != null) {
                sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
            }

            if (magnetometer != null) {
                sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_UI);
            }

        }
    }

    /**
     * Resets the shutter to its idle look first, then shows the full control set for the prepare
     * state or hides everything but the shutter and progress ring while recording; other states
     * keep only the reset.
     */
    private void updateCaptureUi(CameraGLSurfaceView.EnumCameraCaptureState state) {

        bottomCenterLayout.setBackgroundResource(R.drawable.btn_camera_take_selector);
        recordProgressBar.setVisibility(View.INVISIBLE);

        switch (state) {
            case STATE_PREPARE_CONTINOUS_RECORD:
                bottomCenterLayout.setBackgroundResource(R.drawable.btn_camera_take_selector);
                recordProgressBar.setVisibility(View.INVISIBLE);

                bottomLeftLayout.setVisibility(View.VISIBLE);
                bottomRightLayout.setVisibility(View.VISIBLE);

                aspectRatioButton.setVisibility(View.VISIBLE);
                timerButton.setVisibility(View.VISIBLE);
                flashIcon.setVisibility(View.VISIBLE);
                exitButton.setVisibility(View.VISIBLE);
                break;
            case STATE_CONTINOUS_RECORD:
                recordProgressBar.setVisibility(View.VISIBLE);
                bottomCenterLayout.setBackgroundResource(R.drawable.btn_camera_take_selector_stop);


                bottomLeftLayout.setVisibility(View.INVISIBLE);
                bottomRightLayout.setVisibility(View.INVISIBLE);

                aspectRatioButton.setVisibility(View.INVISIBLE);
                timerButton.setVisibility(View.INVISIBLE);
                flashIcon.setVisibility(View.INVISIBLE);

                exitButton.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 请求CAMERA和录音权限
     */
    public void requestRecordPermissions() {
        // Request code 245 is handled in onRequestPermissionsResult.
        PermissionChecker.requestPermissions(
                HKActivityCameraNew.this,
                245,
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    // 检测AudioRecord可用性
    public class AudioCheckHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // Runs on the thread this handler was built on and carries the Boolean result
                    // from the checkAudio worker thread.
                    HKActivityCameraNew.this.audioAvailable = (Boolean) msg.obj;
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Waits one second on the current thread's looper, then starts checkAudio with
     * audioCheckHandler.
     */
    private void scheduleAudioCheck() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAudio(audioCheckHandler);
            }
        }, 1000);
    }

    /**
     * Opens the first source in audioSources that initializes at 44100 Hz mono 16-bit with a
     * 25600-byte buffer, starts it and reads up to 1024 bytes; a read of 0 or more counts as
     * available. Every failure path reports false, and the method returns true at once while the
     * check runs on its own thread.
     */
    private boolean checkAudio(final AudioCheckHandler handler) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                AudioRecord audioRecord = null;

                for (int audioSource : audioSources) {
                    try {
                        audioRecord = new AudioRecord(audioSource, 44100,
                                AudioFormat.CHANNEL_IN_MONO,
                                AudioFormat.ENCODING_PCM_16BIT, 25600);
                        // A record that does not initialize is released, and the next source is
                        // tried.
                        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                            audioRecord.release();
                            audioRecord = null;
                        }
                    } catch (Exception e) {
                        audioRecord = null;
                    }
                    if (audioRecord != null) {
                        break;
                    }
                }

                // No source initialized, so the check reports false without recording.
                if (audioRecord == null) {
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(3, Boolean.valueOf(false)));
                    }
                    return;
                }

                boolean available = false;
                try {
                    final ByteBuffer mBuffer = ByteBuffer.allocateDirect(1024);
                    try {
                        audioRecord.startRecording();
                    } catch (Exception e) {
                        audioRecord.release();
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(3, Boolean.valueOf(false)));
                        }
                        return;
                    }
                    try {
                        mBuffer.clear();
                        available = audioRecord.read(mBuffer, 1024) >= 0;
                    } catch (Exception e) {
                        available = false;
                    } finally {
                        mBuffer.clear();
                        // stop() runs whether or not the read succeeded.
                        audioRecord.stop();
                    }
                } catch (Exception e) {
                    available = false;
                }
                // The record is released before the result is reported.
                audioRecord.release();

                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(3, Boolean.valueOf(available)));
                }
            }
        }).start();

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 245: {
                // Resumes the preview only if CAMERA is among the results and granted; other
                // entries are ignored.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                        if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                            resumePreview();
                    }
                }
                break;
            }

            // Code 246 starts a recording straight away; grantResults are not read in this branch.
            case 246: {
                startRecording();
                break;
            }

            default:
                break;
        }
    }

    // 录像定时器更新
    private void updateRecordProgress() {

        // Progress is elapsed time as a percentage of 60 s; 15 s gives 15000 * 100 / 60000 = 25.
        long elapsed = System.currentTimeMillis() - recordStartTime;

        float progress = elapsed * 100.0f / 60000.0f;

        Log.v("lyhfilterlog", "progress:" + progress + " recordtime:" + elapsed);

        recordProgressBar.setProgress(progress);
    }

    long recordStartTime = 0L;
    boolean recordTooShort = false;

    public void startRecording() {
        // While the microphone check reports failure, a dialog is shown instead of recording.
        if (!audioAvailable) {
            AudioErrorHelper.showAudioUnavailable(HKActivityCameraNew.this, null);
            return;
        }

        bottomCenterLayout.setBackgroundResource(R.drawable.btn_camera_take_selector_stop);
        recordProgressBar.setVisibility(View.VISIBLE);

        // 开始录像
        File recordFilePathFile = new File(RecordDirProvider.getRecordDir(InstaCameraApplication.appContext).toString(), videoFileName());
        // The file goes into the record directory, named Palette- plus the current time in
        // yyyyMMdd-HHmmss plus .mp4.
        recordFilePath = recordFilePathFile.toString();
        recordStartTime = System.currentTimeMillis();
        // The start time and the too-short flag are reset for every attempt, before the result of
        // b(recordFilePath) is known.
        recordTooShort = false;

        // The result picks the next state: success enters recording, hides the camera switch,
        // disables flings and starts the timer; not-prepared falls back to the prepare state; a
        // permission denial shows a toast.
        EnumRecordResult result = b(recordFilePath);
        switch (result) {
            case RESULT_SUCCESS:
                if (switchCameraButton != null && switchCameraButton.getVisibility() == View.VISIBLE)
                    switchCameraButton.setVisibility(View.GONE);
                gestureEnabled = false;
                u.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD);
                updateCaptureUi(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD);

                recordTimer = new Timer();
                recordTimerTask = new RecordTimerTask();
                // First tick right away, then one every 100 ms.
                recordTimer.schedule(recordTimerTask, 0, 100);
                break;
            case RESULT_FAIL_NOT_PREPARE:
                u.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
                break;
            case RESULT_FAIL_PERMISSION_DENY:
                Toast.makeText(InstaCameraApplication.appContext, com.kujieffect.hujieffect.vhs.editor.camcorder.R.string.record_fail_toast, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }


    }

    /**
     * Restores flings and the switch button and ends the clip through q() either way; a stop
     * within 500 ms of the start sets recordTooShort, which makes a(boolean) delete the file,
     * while a longer clip shows the dialog and rescans its path.
     */
    private void stopRecording() {
        gestureEnabled = true;
        if (switchCameraButton != null)
            switchCameraButton.setVisibility(View.VISIBLE);

        if (System.currentTimeMillis() - recordStartTime < 500L) {
            recordTooShort = true;
            q();
            u.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
            updateCaptureUi(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
            Toast.makeText(InstaCameraApplication.appContext, com.kujieffect.hujieffect.vhs.editor.camcorder.R.string.video_too_short,
                    Toast.LENGTH_SHORT).show();
        } else {
            q();
            u.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
            updateCaptureUi(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
            showRecordDialog();
            CacheDirs.scanFile(recordFilePath, InstaCameraApplication.appContext);
        }
    }

    /**
     * Stops the Timer and its task, resets the tick count and redraws the progress from the
     * elapsed time.
     */
    private void cancelRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (recordTimerTask != null) {
            recordTimerTask.cancel();
            recordTimerTask = null;
        }
        recordTicks = 0;
        updateRecordProgress();

    }

    // === Record ===
    private static final String timestamp() {
        // The shared formatter uses yyyyMMdd-HHmmss with Locale.US, so the name has ASCII digits
        // whatever the device locale.
        GregorianCalendar calendar = new GregorianCalendar();
        return fileNameFormat.format(calendar.getTime());
    }

    private static final String videoFileName() {
        return "Palette-" + timestamp() + ".mp4";
    }

    /**
     * Alpha swings between 1.0 and 0.3 every 100 ms, reversing each time, until stopBlink clears
     * it.
     */
    private void startBlink() {
        blinkView.setVisibility(View.VISIBLE);
        Animation anim = new AlphaAnimation(1.0f, 0.3f);
        anim.setDuration(100L);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        blinkView.startAnimation(anim);
    }

    private void stopBlink() {
        blinkView.setVisibility(View.INVISIBLE);
        blinkView.clearAnimation();
    }

    /**
     * Logs the message and shows the camera error dialog on the UI thread; a failure to show the
     * dialog is ignored.
     */
    @Override
    public void a(String msg, Exception e) {
        DebugLogger.logError(msg);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    ErrorDialogHelper.showCameraError(HKActivityCameraNew.this);
                } catch (Exception ex) {

                }
            }
        });
    }

    @Override
    public void g() {
        u.setIsSwitchCamera(false);
    }

    @Override
    public void b(boolean torchOn) {

    }

    @Override
    public void j() {
        // Reapplies the container size saved by the layout listener, with s as the width and t as
        // the height.
        u.setSurfaceContainerSize(s, t);
    }

    @Override
    public void a(int zoom) {
    }

    /**
     * Only a successful result for requestPickPhoto is handled: missing data shows a not-found
     * message, and data with a null URI does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == requestPickPhoto) {
            if (data == null) {
                ToastHelper.show(this,
                        getResources().getString(com.kujieffect.hujieffect.vhs.editor.camcorder.R.string.photoPickerNotFoundText1));
            } else {
                Uri uri = data.getData();
                if (uri != null) {
                    Analytics.logEvent("PickPhoto");
                    openEditor(true, uri);
                }
            }
        }
    }

    private void onFilterNameChanged(boolean selected, String filterName) {
    }
}
