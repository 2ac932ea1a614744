/*
 * Runs a photo editor. The image either comes from the ImageSaver holder (camera path) or is
 * decoded from a URI by ImageProcessor. It is shown in an AdjustGLSurfaceView and takes tone
 * adjustments, lookup-table filters and blended textures before it is saved and shared.
 * originalBitmap holds the image as loaded, workBitmap is the base every filter or texture renders
 * from, and resultBitmap is what is on screen. glView.saveImage answers through onBitmapReady,
 * where pendingSave chooses between writing a shareable file and baking an adjustment into
 * workBitmap. Thumbnails render one per worker thread, and FilterHandler or TextureHandler places
 * each result and starts the next.
 */
package com.brinedor.fotoproedit.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.fotoproedit.activity.adjust.AdjustButtomItemView;
import com.brinedor.fotoproedit.activity.adjust.AdjustGLSurfaceView;
import com.brinedor.fotoproedit.view.TextureItemView;
import com.brinedor.starcamera.application.InstaCameraApplication;
import com.brinedor.starcamera.camera.model.FilterInfo;
import com.brinedor.starcamera.camera.model.FilterInfoManager;
import com.brinedor.starcamera.main.FullscreenActivity;
import com.kujieffect.hujieffect.vhs.editor.camcorder.BuildConfig;
import com.kujieffect.hujieffect.vhs.editor.camcorder.R;
import com.taltevel.VirgoX;
import com.calmedex.view.ShareScrollView;
import com.calmedex.view.TFilterListScrollView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.data.BlendFilterInfo;

import unnamed.Analytics;
import unnamed.BitmapDecoder;
import unnamed.CacheDirs;
import unnamed.DensityUtils;
import unnamed.EventLogger;
import unnamed.FilterEffect;
import unnamed.FilterItemInfo;
import unnamed.FilterProcessorFactory;
import unnamed.FilterRenderer;
import unnamed.FilterRepository;
import unnamed.FullScreenDialog;
import unnamed.ImageProcessor;
import unnamed.ImageSaver;
import unnamed.ImageSizeProvider;
import unnamed.OperateDelegate;
import unnamed.AppRater;
import unnamed.PrefsHelper;
import unnamed.ProgressDialogHelper;
import unnamed.ShareCallback;
import unnamed.ShareHelper;
import unnamed.ShareUtils;

/**
 * Texture taps arrive in onTextureSelected, filter-strip taps in onFilterSelected, and
 * share-channel picks from shareScrollView in onShare. Rendered images from glView, which gets
 * this activity as its OperateDelegate in showImage, arrive in onBitmapReady.
 */
public class HKProEditAdjustActivity extends FullscreenActivity implements TextureItemView.TextureSelectListener, TFilterListScrollView.FilterSelectCallback, OperateDelegate, ShareCallback {
    /**
     * Intent extra keys read in onCreate with their defaults; the orientation extra is read under
     * the literal "ori" instead of a constant here.
     */
    public static String EXTRA_IMAGE_URI = "SelectedImageUri";
    public static String EXTRA_FROM_CAMERA = "FromCamera";
    public static String EXTRA_FILTER_ID = "SelectedFilterId";
    public static String EXTRA_FILTER_LEVEL = "SelectedFilterLevel";
    public static String EXTRA_TEXTURE_LEVEL = "SelectedTextureLevel";
    public static String EXTRA_BLEND_ID = "SelectedBlendId";
    public static String EXTRA_USE_DATE_WATERMARK = "useDateWaterMark";
    private String logTag = "HKProEditAdjustActivity";
    /**
     * Orientation codes matched in applyOrientation, each selecting the rotation given to a
     * captured image before editing starts.
     */
    private final int EXIF_ORIENTATION_RIGHT = 6;
    private final int EXIF_ORIENTATION_UPSIDE_DOWN = 3;
    private final int EXIF_ORIENTATION_NORMAL = 1;
    private final int EXIF_ORIENTATION_LEFT = 8;
    /**
     * Overwritten from the "ori" extra in onCreate; the default RIGHT is the code applyOrientation
     * turns by 0 degrees.
     */
    private int orientation = EXIF_ORIENTATION_RIGHT;
    private AdjustButtomItemView brightnessItem;
    private AdjustButtomItemView balanceItem;
    private AdjustButtomItemView sharpnessItem;
    private AdjustButtomItemView contrastItem;
    private AdjustButtomItemView saturationItem;
    private AdjustButtomItemView shadowItem;
    private AdjustButtomItemView colorTempItem;
    private AdjustButtomItemView highlightItem;
    private AdjustButtomItemView rotateItem;
    private SeekBar adjustSeekBar;
    private SeekBar filterSeekBar;
    private SeekBar textureSeekBar;
    private FrameLayout adjustPanel;
    private FrameLayout filterSelectedMark;
    private FrameLayout textureSelectedMark;
    private LinearLayout rotateControls;
    private FrameLayout filterLayer;
    private FrameLayout textureLayer;
    private FrameLayout adjustLayer;

    private HorizontalScrollView filterScrollView;
    private ImageButton adjustTabButton;
    private ImageButton textureTabButton;

    private ImageButton filterTabButton;
    private FrameLayout backLayout;
    private FrameLayout saveLayout;
    FrameLayout bottomPanel;
    LinearLayout bottomToggleLayout;
    LinearLayout watermarkOffLayout;
    LinearLayout watermarkOnLayout;
    private FrameLayout rotateLeftLayout;
    private FrameLayout flipHorizontalLayout;
    private FrameLayout flipVerticalLayout;

    private FrameLayout confirmLayout;
    private FrameLayout cancelLayout;
    private FrameLayout compareLayout;
    private FrameLayout effectPanel;
    private FrameLayout effectTipLayer;
    private FrameLayout effectPanelBackground;
    private FrameLayout effectButtonLayer;

    private FrameLayout glContainer;
    private TextView adjustTitle;
    private ImageView compareImage;
    private TFilterListScrollView filterListView;
    private ShareScrollView shareScrollView;
    private ProgressDialogHelper progressDialog;
    /**
     * Image as loaded, after orientation correction on the camera path; glView starts from it, and
     * previewImage shows it while the image is touched, for comparison.
     */
    private Bitmap originalBitmap;
    /**
     * Base that filters and textures render from; every render works on a copy, so a new filter
     * replaces the old one rather than stacking. Save, resetFilter and an adjustment commit in
     * onBitmapReady each replace it with the shown image.
     */
    private Bitmap workBitmap;
    /**
     * Small copy of workBitmap that every filter and texture thumbnail is rendered from; it is
     * built with 50dp bounds in setupFilterList and 40dp bounds in resetFilterThumbs.
     */
    private Bitmap thumbBitmap;
    /**
     * Image currently shown in glView; rotate and flip transform it, worker threads in the filter
     * and texture paths assign it, and cancelling a rotation sets it back to workBitmap.
     */
    private Bitmap resultBitmap;
    /**
     * Slider level from 0 to 100 for each adjustment key, restored into the seek bar whenever an
     * item is reopened. KEY_ROTATE has no entry, and the click handler reads the map only for
     * other keys, since unboxing a missing entry would throw.
     */
    private HashMap<String, Integer> adjustLevels;
    /**
     * Key of the adjustment panel now open. It is compared with == against the KEY_ fields, which
     * matches because each item's tag is that same String object.
     */
    private String currentAdjustKey;
    private AdjustGLSurfaceView glView;
    private ImageView previewImage;
    /**
     * Level the open item had when its panel appeared; cancel and an adjustment commit both
     * re-apply this value.
     */
    private int currentAdjustValue;
    private TextView adjustBubble;
    private TextView filterBubble;
    private TextView textureBubble;
    ImageProcessor imageLoader;
    private ImageButton facebookShareButton;
    private ImageButton instagramShareButton;
    private ImageButton lineShareButton;
    private ImageButton twitterShareButton;
    private ImageButton messageShareButton;
    private ImageButton sinaShareButton;
    private Bitmap shareBitmap;
    private Uri shareUri;


    /**
     * These strings are both view tags and the names passed to Analytics. Because the handlers
     * compare them by reference, the tag set on each item must be the field itself and not an
     * equal string built elsewhere.
     */
    private String KEY_BRIGHTNESS = "adjust_brightness";
    private String KEY_BALANCE = "adjust_balance";
    private String KEY_CONTRAST = "adjust_constrait";
    private String KEY_SHARPNESS = "adjust_Sharpness";
    private String KEY_SATURATION = "adjust_saturation";
    private String KEY_HIGHLIGHT = "adjust_highlight";
    private String KEY_SHADOW = "adjust_sshadow";
    private String KEY_COLOR_TEMP = "adjust_colortemp";
    private String KEY_CORNER = "adjust_corner";
    private String KEY_EXPOSURE = "adjust_exposure";
    private String KEY_ROTATE = "adjust_rotate";
    /**
     * Set by the tab buttons: true on the Adjust tab and false on the Filter and Texture tabs.
     */
    private boolean isBaseMode = true;
    /**
     * Raised by the Save button just before glView.saveImage, so that the next onBitmapReady
     * writes a file instead of committing an adjustment; onBitmapReady lowers it again.
     */
    private boolean pendingSave = false;
    /**
     * False at start and after each adjustment commit in onBitmapReady; opening the Adjust tab
     * while it is false rebuilds the filter thumbnails. Opening the Filter or Texture tab sets it.
     */
    private boolean filterChanged = false;
    private ArrayList<FilterInfo> filterInfos = new ArrayList();
    private ArrayList<FilterItemInfo> textureInfos = new ArrayList();

    private boolean useDateWatermark;
    /**
     * Strengths run from 0.0 to 1.0, and the seek bars show them times 100, so 0.7 sits at 70;
     * onCreate may replace both from intent extras.
     */
    private float filterStrength = 0.7f;
    private float textureStrength = 0.7f;
    /**
     * Id of the active filter in FilterInfoManager; 10000 is both the onCreate default and the
     * value Save and resetFilter put back.
     */
    private int selectedFilterId;
    private int selectedTextureId;
    /**
     * Position of the intent's filter id in filterInfos, set in setupFilterList and read for the
     * initial highlight and the two logging helpers.
     */
    private int selectedFilterIndex = 0;
    private int lastFilterIndex = 0;
    /**
     * Decoded texture of the chosen texture item, null when none or "OR" is chosen; a non-null
     * value sends applyCurrentFilter down the blend path.
     */
    private Bitmap textureBitmap;
    /**
     * Lookup bitmap decoded for the last tapped filter, null for "OR"; applyTextureEffect uses it
     * when the effect brings no table of its own.
     */
    private Bitmap filterLutBitmap;
    private AlertDialog dialog;


    /**
     * Rotate and flip change only resultBitmap and the screen. workBitmap stays as it was until
     * the panel's confirm commits the result, so cancel can return to it.
     */
    private View.OnClickListener rotateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bitmap sourceBitmap = null;
            switch (view.getId()) {
                case R.id.flip_horizontal_layout:
                    sourceBitmap = flipBitmap(resultBitmap, 0);
                    break;
                case R.id.flip_vertical_layout:
                    sourceBitmap = flipBitmap(resultBitmap, 1);
                    break;
                case R.id.rotate_left_layout:
                    // Each tap turns the current image a further 90 degrees; createBitmap swaps
                    // width and height, so a 3000x4000 image becomes 4000x3000.
                    sourceBitmap = rotateBitmap(resultBitmap, 90.0f);
                    break;
            }

            // A null result from an unknown id, or one that is workBitmap itself, leaves the
            // screen unchanged; only a newly built bitmap replaces resultBitmap.
            if (sourceBitmap != null && sourceBitmap != workBitmap) {
                resultBitmap = sourceBitmap;
                glView.updateOriImage(resultBitmap);
            }
        }
    };
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Must be raised before saveImage so that the bitmap coming back through onBitmapReady
            // is written to a file rather than committed as an adjustment.
            pendingSave = true;
            // The date stamp goes onto the written file alone (onBitmapReady), never into the
            // base image.
            glView.saveImage();
            logSavedFilter();
            trackEvent("Saved_Photo");
            // The shown image, filter included, becomes the new base, so filters picked after
            // saving start from the saved result.
            if (resultBitmap != null) {
                workBitmap = resultBitmap;
            }
            // Filter state returns to its defaults: no mark, strength 70 (0.7), the default id, no
            // highlighted item, and thumbnails re-rendered from the new base.
            filterSelectedMark.setVisibility(View.INVISIBLE);
            textureSelectedMark.setVisibility(View.INVISIBLE);
            filterSeekBar.setProgress(70);
            filterStrength = 0.7F;
            selectedFilterId = 10000;
            filterListView.cancelSelected();
            resetFilterThumbs();
            // Counts saves in preferences; showFiveStarDialog reads the count and needs at least 3
            // before it prompts.
            int times = PrefsHelper.getInt("SavePhotoTimes", 0);
            times++;
            PrefsHelper.putInt("SavePhotoTimes", times);
            // The rating check is posted 1000 ms after the tap, on the handler of the thread
            // running this listener.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    showFiveStarDialog();
                }
            }, 1000);
        }
    };
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each button needs shareBitmap, which exists only once a save has reached
            // onBitmapReady; the message button needs shareUri of the written file instead.
            switch (view.getId()) {
                case R.id.twitter_share_button:
                    if (shareBitmap != null) {
                        shareByTwitter(shareBitmap);
                    }
                    break;
                case R.id.facebook_share_button:
                    if (shareBitmap != null) {
                        shareByFacebook(shareBitmap);
                    }
                    break;
                case R.id.instagram_share_button:
                    if (shareBitmap != null) {
                        shareByInstagram(shareBitmap);
                    }
                    break;
                case R.id.sina_share_button:
                    if (shareBitmap != null) {
                        shareBySina(shareBitmap);
                    }
                    break;
                case R.id.line_share_button:
                    if (shareBitmap != null) {
                        shareByLine(shareBitmap);
                    }
                    break;
                case R.id.message_share_button:
                    if (shareUri != null) {
                        handleShareUri(shareUri);
                    }
                    break;
            }
        }
    };
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.cancel_layout:
                    // Cancel on rotate discards every turn and flip made since the panel opened by
                    // going back to workBitmap. On a slider item, it re-applies the level saved
                    // when the panel opened, undoing slider moves on screen and in adjustLevels.
                    if (currentAdjustKey == KEY_ROTATE) {
                        resultBitmap = workBitmap;
                        glView.updateOriImage(workBitmap);
                    } else {
                        applyAdjustValue(currentAdjustValue);
                    }
                    break;
                case R.id.confirm_layout:
                    // Confirm reads the rendered image back from glView; with pendingSave false,
                    // onBitmapReady makes it the new workBitmap.
                    glView.saveImage();
                    break;
            }
            // Both buttons close the panel, whichever was pressed.
            setAdjustPanelVisible(false);
        }
    };
    private View.OnClickListener adjustItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the KEY_ field set in setupAdjustItems, and toString on a String returns
            // the same object, which the == tests here and in applyAdjustValue rely on.
            currentAdjustKey = view.getTag().toString();
            trackAdjust(currentAdjustKey);
            adjustTitle.setText(((AdjustButtomItemView) view).getText());
            // Rotate swaps the slider for the rotate and flip buttons and skips adjustLevels,
            // which has no rotate entry.
            if (currentAdjustKey == KEY_ROTATE) {
                rotateControls.setVisibility(View.VISIBLE);
                adjustSeekBar.setVisibility(View.INVISIBLE);
            } else {
                rotateControls.setVisibility(View.INVISIBLE);
                adjustSeekBar.setVisibility(View.VISIBLE);
                // setProgress calls adjustSeekListener only when the level differs from the bar's
                // current position, and that call re-applies the level to glView;
                // currentAdjustValue keeps the level for cancel.
                int value = adjustLevels.get(currentAdjustKey);
                currentAdjustValue = value;
                adjustSeekBar.setProgress(value);
            }
            setAdjustPanelVisible(true);
        }
    };
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.filter_tab_button:
                    // Leaving Adjust sets isBaseMode false, so slider events stop reaching glView.
                    // It also sets filterChanged, so returning to Adjust will not rebuild
                    // thumbnails.
                    filterChanged = true;
                    setAdjustLayerVisible(false);
                    setTextureLayerVisible(false);
                    setFilterLayerVisible(true);
                    filterSelectedMark.setVisibility(View.INVISIBLE);

                    isBaseMode = false;
                    adjustTabButton.setSelected(false);
                    textureTabButton.setSelected(false);
                    filterTabButton.setSelected(true);
                    break;
                case R.id.adjust_tab_button:
                    setAdjustLayerVisible(true);
                    setTextureLayerVisible(false);
                    setFilterLayerVisible(false);

                    isBaseMode = true;

                    adjustTabButton.setSelected(true);
                    textureSelectedMark.setVisibility(View.INVISIBLE);
                    textureTabButton.setSelected(false);
                    filterTabButton.setSelected(false);
                    // filterChanged is false both at start and after an adjustment commit; in
                    // either case the filter thumbnails are rebuilt from the current workBitmap.
                    if (!filterChanged) {
                        // Position 0 holds the unfiltered thumbnail, so rendering resumes at 1;
                        // a chain still running keeps its own position.
                        filterPosition = 1;
                        filterChanged = true;
                        resetFilterThumbs();
                    }
                    break;
                case R.id.texture_tab_button:
                    filterChanged = true;
                    setAdjustLayerVisible(false);
                    setFilterLayerVisible(false);
                    setTextureLayerVisible(true);
                    filterSelectedMark.setVisibility(View.INVISIBLE);
                    textureSelectedMark.setVisibility(View.INVISIBLE);

                    isBaseMode = false;
                    adjustTabButton.setSelected(false);
                    filterTabButton.setSelected(false);
                    textureTabButton.setSelected(true);
                    break;
                // The compare button slides the bottom panel in, and the bottom toggle slides it
                // out.
                case R.id.compare_button_layout:
                    showBottomPanel();
                    break;
                case R.id.bottom_toggle_layout:
                    hideBottomPanel();
                    break;
                // The off layout and the off button run identical steps; useDateWatermark later
                // decides in onBitmapReady whether the stamped copy is the one written.
                case R.id.watermark_off_layout:
                    watermarkOffIcon.setVisibility(View.VISIBLE);
                    watermarkOnIcon.setVisibility(View.GONE);
                    dateWatermarkView.setVisibility(View.GONE);
                    watermarkToggleOffIcon.setVisibility(View.VISIBLE);
                    watermarkToggleIcon.setVisibility(View.GONE);
                    useDateWatermark = false;
                    break;
                case R.id.watermark_off_button:
                    watermarkOffIcon.setVisibility(View.VISIBLE);
                    watermarkOnIcon.setVisibility(View.GONE);
                    dateWatermarkView.setVisibility(View.GONE);
                    watermarkToggleOffIcon.setVisibility(View.VISIBLE);
                    watermarkToggleIcon.setVisibility(View.GONE);
                    useDateWatermark = false;
                    break;
                // The on layout and the on button mirror the off pair, showing the date view and
                // setting useDateWatermark.
                case R.id.watermark_on_layout:
                    watermarkOffIcon.setVisibility(View.GONE);
                    watermarkOnIcon.setVisibility(View.VISIBLE);
                    dateWatermarkView.setVisibility(View.VISIBLE);
                    watermarkToggleOffIcon.setVisibility(View.GONE);
                    watermarkToggleIcon.setVisibility(View.VISIBLE);
                    useDateWatermark = true;
                    break;
                case R.id.watermark_on_button:
                    watermarkOffIcon.setVisibility(View.GONE);
                    watermarkOnIcon.setVisibility(View.VISIBLE);
                    dateWatermarkView.setVisibility(View.VISIBLE);
                    watermarkToggleOffIcon.setVisibility(View.GONE);
                    watermarkToggleIcon.setVisibility(View.VISIBLE);
                    useDateWatermark = true;
                    break;
            }
        }
    };

    ImageProcessor.ImageProcessCallback imageLoadCallback = new ImageProcessor.ImageProcessCallback() {
        @Override
        public void onProgress(int count) {

        }

        @Override
        public void onProcessed(ArrayList<Bitmap> images, int count) {
            // Only the first decoded image is used; a null one shows an error toast and closes the
            // screen.
            Bitmap bitmap = images.get(0);
            if (bitmap == null) {
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.error_crop_image, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                originalBitmap = bitmap;
                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                // A mutable ARGB_8888 copy becomes the base, leaving originalBitmap for glView's
                // start image and for the touch preview.
                workBitmap = bitmap.copy(config, true);
                if (originalBitmap != null) {
                    dismissProgressDialog();
                    showImage();
                }
            }
        }
    };
    /**
     * Views of the texture strip in textureInfos order; setTextureIcon fills them by textureIndex.
     */
    ArrayList<TextureItemView> textureItemViews = new ArrayList<>();
    LinearLayout textureListLayout;

    /**
     * Adds an empty row to filterScrollView and wires textureSeekBar. setupTextureList later
     * clears filterScrollView, so only the seek bar wiring outlasts it.
     */
    private void setupTextureSeekBar() {
        LinearLayout layout = new LinearLayout(this);
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        filterScrollView.addView(layout, params2);
        // Bar position is strength times 100, so 0.7 starts the bar at 70.
        textureSeekBar.setProgress((int) (textureStrength * 100));
        textureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                updateTextureLabel(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                textureBubble.setText(String.valueOf(seekBar.getProgress()));
                textureBubble.setVisibility(View.VISIBLE);
            }

            // The image is re-rendered only on release, while dragging just moves the bubble;
            // releasing at 45 sets textureStrength to 0.45.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                textureStrength = (float) progress / 100;
                applyCurrentFilter();
                textureBubble.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void setupClickListeners() {
        // Touching the image shows previewImage, the unedited originalBitmap, over glView. MOVE
        // keeps it shown, while UP, CANCEL and any other action hide it. Returning true keeps the
        // later events of the gesture coming to this listener.
        glContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (previewImage != null) {
                            previewImage.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        if (previewImage != null) {
                            previewImage.setVisibility(View.INVISIBLE);
                        }
                        break;
                }
                return true;
            }
        });
        cancelLayout.setOnClickListener(confirmClickListener);
        confirmLayout.setOnClickListener(confirmClickListener);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        saveLayout.setOnClickListener(saveClickListener);
        rotateLeftLayout.setOnClickListener(rotateClickListener);
        flipHorizontalLayout.setOnClickListener(rotateClickListener);
        flipVerticalLayout.setOnClickListener(rotateClickListener);
        // The compare layout runs resetFilter.
        compareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetFilter();
            }
        });
        effectButtonLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEffectPanelVisible(false);
            }
        });
        effectPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEffectPanelVisible(false);
            }
        });
        facebookShareButton.setOnClickListener(shareClickListener);
        instagramShareButton.setOnClickListener(shareClickListener);
        messageShareButton.setOnClickListener(shareClickListener);
        lineShareButton.setOnClickListener(shareClickListener);
        twitterShareButton.setOnClickListener(shareClickListener);
        sinaShareButton.setOnClickListener(shareClickListener);
    }

    /**
     * Makes the shown image the base and shows it, then clears the filter choice and strength
     * exactly as Save does and rebuilds the thumbnails from that base.
     */
    private void resetFilter() {
        logSelectedFilter();
        workBitmap = resultBitmap;
        glView.updateOriImage(workBitmap);
        filterSelectedMark.setVisibility(View.INVISIBLE);
        filterSeekBar.setProgress(70);
        filterStrength = 0.7F;
        selectedFilterId = 10000;
        filterListView.cancelSelected();
        resetFilterThumbs();
    }

    /**
     * Camera path. A worker thread takes the captured bitmap from ImageSaver, corrects its
     * orientation and makes the working copy. The editor is then built on the UI thread, and a
     * missing or recycled bitmap closes the screen.
     */
    private void loadCapturedImage() {
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                originalBitmap = ImageSaver.getInstance().getBitmap();

                if (originalBitmap != null && !originalBitmap.isRecycled()) {
                    // Orientation is fixed before copying, so workBitmap and originalBitmap have
                    // the same dimensions.
                    applyOrientation();
                    workBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showImage();
                            dismissProgressDialog();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Turns originalBitmap by the angle its orientation code selects: NORMAL 270, UPSIDE_DOWN 90,
     * RIGHT 0 and LEFT 180 degrees. Any other code leaves it unturned, and an exception from
     * createBitmap is logged with the bitmap kept. A 3000x4000 capture under NORMAL becomes
     * 4000x3000.
     */
    private void applyOrientation() {
        try {
            Matrix matrix = new Matrix();
            if (orientation == EXIF_ORIENTATION_NORMAL) {
                matrix.postRotate(270);
                originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(),
                        originalBitmap.getHeight(), matrix, true);
            } else if (orientation == EXIF_ORIENTATION_UPSIDE_DOWN) {
                matrix.postRotate(90);
                originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(),
                        originalBitmap.getHeight(), matrix, true);
            } else if (orientation == EXIF_ORIENTATION_RIGHT) {
                matrix.postRotate(0);
                originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(),
                        originalBitmap.getHeight(), matrix, true);
            } else if (orientation == EXIF_ORIENTATION_LEFT) {
                matrix.postRotate(180);
                originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(),
                        originalBitmap.getHeight(), matrix, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one item per filter, each showing the plain thumbnail, then starts the chain that
     * overwrites items from filterPosition onward with rendered previews; item 0 keeps the plain
     * thumbnail.
     */
    private void setupFilterList() {
        filterInfos = FilterInfoManager.getInstance().getFilterInfos();
        thumbBitmap = BitmapDecoder.scaleBitmap(workBitmap, DensityUtils.dip2px(this, 50), DensityUtils.dip2px(this, 50));

        selectedFilterIndex = 0;
        int index = 0;
        // Finds the strip position of the filter id passed in by the intent; if no filter matches,
        // position 0 is highlighted.
        for (FilterInfo filterInfo : filterInfos) {
            if (selectedFilterId == filterInfo.id) {
                selectedFilterIndex = index;
            }
            index++;
            filterListView.addFilterItem(thumbBitmap, filterInfo.name);
        }
        filterListView.setCallback(this);
        renderNextFilterThumb();
        filterListView.setItemSelected(selectedFilterIndex, true);
    }

    /**
     * Seeds adjustLevels, tags each item with its KEY_ string for the click handler, sets icons
     * and labels, and wires both seek bars. Levels run 0 to 100 with 50 as neutral, except shadow
     * and highlight, which start at 0.
     */
    private void setupAdjustItems() {
        adjustLevels = new HashMap<>();
        adjustLevels.put(KEY_BRIGHTNESS, 50);
        adjustLevels.put(KEY_BALANCE, 50);
        adjustLevels.put(KEY_CONTRAST, 50);
        adjustLevels.put(KEY_SHARPNESS, 50);
        adjustLevels.put(KEY_EXPOSURE, 50);
        adjustLevels.put(KEY_SATURATION, 50);
        adjustLevels.put(KEY_COLOR_TEMP, 50);
        adjustLevels.put(KEY_SHADOW, 0);
        adjustLevels.put(KEY_HIGHLIGHT, 0);
        adjustLevels.put(KEY_CORNER, 50);
        brightnessItem.setOnClickListener(adjustItemClickListener);
        sharpnessItem.setOnClickListener(adjustItemClickListener);
        balanceItem.setOnClickListener(adjustItemClickListener);
        highlightItem.setOnClickListener(adjustItemClickListener);
        colorTempItem.setOnClickListener(adjustItemClickListener);
        shadowItem.setOnClickListener(adjustItemClickListener);
        contrastItem.setOnClickListener(adjustItemClickListener);
        saturationItem.setOnClickListener(adjustItemClickListener);
        rotateItem.setOnClickListener(adjustItemClickListener);
        sharpnessItem.setTag(KEY_SHARPNESS);
        balanceItem.setTag(KEY_BALANCE);
        brightnessItem.setTag(KEY_BRIGHTNESS);
        contrastItem.setTag(KEY_CONTRAST);
        saturationItem.setTag(KEY_SATURATION);
        colorTempItem.setTag(KEY_COLOR_TEMP);
        shadowItem.setTag(KEY_SHADOW);
        highlightItem.setTag(KEY_HIGHLIGHT);
        rotateItem.setTag(KEY_ROTATE);

        brightnessItem.setSelected(false);
        saturationItem.setSelected(false);
        contrastItem.setSelected(false);
        sharpnessItem.setSelected(false);
        colorTempItem.setSelected(false);
        shadowItem.setSelected(false);
        highlightItem.setSelected(false);
        balanceItem.setSelected(false);
        rotateItem.setSelected(false);

        sharpnessItem.setData(R.drawable.ic_adjust_sharpness, R.string.adjust_sharpness);
        contrastItem.setData(R.drawable.ic_adjust_contrast, R.string.adjust_contrast);
        balanceItem.setData(R.drawable.ic_adjust_balance, R.string.adjust_balance);
        saturationItem.setData(R.drawable.ic_adjust_saturation, R.string.adjust_saturation);
        brightnessItem.setData(R.drawable.ic_adjust_brightness, R.string.adjust_gamma);
        colorTempItem.setData(R.drawable.ic_adjust_colortemp, R.string.adjust_colortemp);
        shadowItem.setData(R.drawable.ic_adjust_shadow, R.string.adjust_shadow);
        highlightItem.setData(R.drawable.ic_adjust_highlight, R.string.adjust_highlight);
        rotateItem.setData(R.drawable.ic_adjust_rotate, R.string.editor_rotate);

        // The progress is set before the listener is attached, so seeding 50 does not reach
        // applyAdjustValue.
        adjustSeekBar.setMax(100);
        adjustSeekBar.setProgress(50);
        updateAdjustLabel(50);
        adjustSeekBar.setOnSeekBarChangeListener(adjustSeekListener);

        filterSeekBar.setMax(100);
        // The filter bar starts at the intent's strength times 100.
        filterSeekBar.setProgress((int) (filterStrength * 100));
        filterSeekBar.setOnSeekBarChangeListener(filterSeekListener);
    }

    /**
     * Next filterInfos index to receive a rendered thumbnail. It advances in addFilterThumb when a
     * result is placed, not when a render starts, and index 0 is never rendered.
     */
    int filterPosition = 1;
    /**
     * Built during construction, on the thread that creates the activity, so handleMessage runs
     * there for each thumbnail a worker thread renders.
     */
    FilterHandler filterHandler = new FilterHandler(HKProEditAdjustActivity.this);
    private SeekBar.OnSeekBarChangeListener filterSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            updateFilterLabel(i);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            filterBubble.setVisibility(View.VISIBLE);
        }

        // Release sets filterStrength, for example 45 gives 0.45, and re-renders the full image
        // with the current filter, plus the texture if one is chosen.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            filterStrength = (float) progress / 100;
            applyCurrentFilter();
            filterBubble.setVisibility(View.INVISIBLE);
        }
    };


    /**
     * Snapshots the date watermark view as a bitmap; onBitmapReady passes it to
     * ImageSizeProvider.addWatermark when saving.
     */
    private Bitmap captureWatermark() {
        Bitmap result = ImageSizeProvider.viewToBitmap(dateWatermarkView);
        return result;
    }
    /**
     * Slides the panel up by animating its bottom margin from minus its height to 0 over 200 ms,
     * so a 300 px panel starts at -300. The panel turns visible as the animation starts, and a
     * panel already visible is left alone.
     */
    private void showBottomPanel() {
        if (bottomPanel.getVisibility() != View.VISIBLE) {
            final int height = bottomPanel.getHeight();
            ValueAnimator panelAnimator = ValueAnimator.ofInt(0, height);
            panelAnimator.setDuration(200);
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomPanel.getLayoutParams();
            panelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int value = (Integer) animator.getAnimatedValue();
                    params.bottomMargin = -height + value;
                    bottomPanel.requestLayout();
                }
            });
            panelAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    bottomPanel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    bottomPanel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            panelAnimator.start();
        }
    }

    /**
     * Reverse of showBottomPanel: the margin goes from 0 to minus the height, and the panel turns
     * INVISIBLE only once the animation ends.
     */
    private void hideBottomPanel() {
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            ValueAnimator panelAnimator = ValueAnimator.ofInt(0, bottomPanel.getHeight());
            panelAnimator.setDuration(200);
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomPanel.getLayoutParams();
            panelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int value = (Integer) animator.getAnimatedValue();
                    params.bottomMargin = 0 - value;
                    bottomPanel.requestLayout();
                }
            });
            panelAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    bottomPanel.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            panelAnimator.start();
        }
    }

    /**
     * Fades the layer in over 300 ms only when it is not already visible, so tapping the active
     * tab again does not flash it; hiding is immediate. The texture and filter layer methods below
     * follow the same rule.
     */
    private void setAdjustLayerVisible(boolean visible) {
        if (visible) {
            if (adjustLayer.getVisibility() != View.VISIBLE) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(adjustLayer, "alpha", 0.0F, 1.0F);
                animator.setDuration(300);
                animator.start();
                adjustLayer.setVisibility(View.VISIBLE);
            }
        } else {
            adjustLayer.setVisibility(View.INVISIBLE);
        }
    }

    private void setTextureLayerVisible(boolean visible) {
        if (visible) {
            if (textureLayer.getVisibility() != View.VISIBLE) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(textureLayer, "alpha", 0.0F, 1.0F);
                animator.setDuration(300);
                animator.start();
                textureLayer.setVisibility(View.VISIBLE);
            }
        } else {
            textureLayer.setVisibility(View.INVISIBLE);
        }
    }

    private void setFilterLayerVisible(boolean visible) {
        if (visible) {
            if (filterLayer.getVisibility() != View.VISIBLE) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(filterLayer, "alpha", 0.0F, 1.0F);
                animator.setDuration(300);
                animator.start();
                filterLayer.setVisibility(View.VISIBLE);
            }
        } else {
            filterLayer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * clearAnimation first drops any fill-after state left by the previous slide. Showing hides
     * Back and Save, so only the panel's cancel and confirm act. Hiding restores them at once and
     * sets the panel INVISIBLE only when the slide-out ends.
     */
    private void setAdjustPanelVisible(boolean visible) {
        adjustPanel.clearAnimation();
        if (visible) {
            Animation bottomIn = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
            bottomIn.setFillAfter(true);
            adjustPanel.startAnimation(bottomIn);
            adjustPanel.setVisibility(View.VISIBLE);
            backLayout.setVisibility(View.INVISIBLE);
            saveLayout.setVisibility(View.INVISIBLE);
        } else {
            backLayout.setVisibility(View.VISIBLE);
            saveLayout.setVisibility(View.VISIBLE);
            Animation outAnimation =
                    AnimationUtils.loadAnimation(this, R.anim.bottom_out);
            outAnimation.setFillAfter(true);
            outAnimation.setInterpolator(new LinearInterpolator());
            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    adjustPanel.clearAnimation();
                    adjustPanel.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            adjustPanel.startAnimation(outAnimation);
        }
    }

    /**
     * Showing fades the panel in and slides its background up; when that slide ends, the tip layer
     * fades in, stays 1500 ms, fades out and turns INVISIBLE. Hiding fades the panel out, slides
     * the background down and hides the tip layer at once.
     */
    private void setEffectPanelVisible(boolean visible) {
        if (visible) {
            effectPanel.clearAnimation();
            effectPanel.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(effectPanel, "alpha", 0.0F, 1.0F);
            animator.setDuration(300);
            animator.start();
            effectPanelBackground.setVisibility(View.VISIBLE);
            Animation bottomIn = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
            bottomIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    final ObjectAnimator animator = ObjectAnimator.ofFloat(effectTipLayer, "alpha", 0.0F, 1.0F);
                    animator.setDuration(300);
                    animator.start();
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            final ObjectAnimator animator = ObjectAnimator.ofFloat(effectTipLayer, "alpha", 1.0F, 0.0F);
                            animator.setDuration(300);
                            animator.setStartDelay(1500);
                            animator.start();
                            animator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    effectTipLayer.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    effectTipLayer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            effectPanelBackground.startAnimation(bottomIn);
        } else {
            effectPanel.clearAnimation();
            ObjectAnimator animator = ObjectAnimator.ofFloat(effectPanel, "alpha", 1.0F, 0.0F);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    effectPanel.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.setDuration(300);
            animator.start();
            effectPanelBackground.clearAnimation();
            Animation bottomOut = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
            bottomOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    effectPanelBackground.clearAnimation();
                    effectPanelBackground.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            effectPanelBackground.startAnimation(bottomOut);

            effectTipLayer.clearAnimation();
            effectTipLayer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Re-renders the full image for selectedFilterId, and an id that FilterInfoManager does not
     * know changes nothing. With a texture chosen it takes the blend path so the texture stays on;
     * otherwise it takes the plain filter path.
     */
    private void applyCurrentFilter() {
        FilterInfoManager manager = FilterInfoManager.getInstance();
        FilterInfo filterInfo = manager.getFilterInfoById(selectedFilterId);
        if (filterInfo != null) {
            FilterProcessorFactory factory = FilterProcessorFactory.getInstance(HKProEditAdjustActivity.this);
            FilterEffect filterEffect = factory.createFilterEffect(filterInfo);
            if (textureBitmap == null) {
                applyFilterEffect(filterEffect, filterInfo.name);
            } else {
                applyTextureEffect(filterEffect, filterInfo.name);
            }
        }
    }

    private void applyFilterEffect(final FilterEffect effect, String filterName) {
        if (effect != null) {
            try {
                Log.d("LYH", "start  do filter operation:" + filterName);
                // The "original" effect shows workBitmap directly, with no worker thread and no
                // dialog.
                if (effect.isOriginal) {
                    resultBitmap = workBitmap;
                    glView.updateOriImage(workBitmap);
                } else {
                    // Any other effect renders a mutable copy of workBitmap at filterStrength on a
                    // worker thread and hands resultBitmap to glView on the UI thread. The
                    // progress dialog closes in finally, even when rendering fails.
                    showProgressDialog();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                                // Copying keeps workBitmap unchanged as the base for the next
                                // filter choice.
                                Bitmap bitmap = workBitmap.copy(config, true);
                                resultBitmap = FilterRenderer.renderFilter(HKProEditAdjustActivity.this, bitmap, effect, filterStrength);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        glView.updateOriImage(resultBitmap);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                dismissProgressDialog();
                            }
                        }
                    }).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * URI path: the decoded image arrives in imageLoadCallback.
     */
    private void loadImages(ArrayList<Uri> uris) {
        // The decoded image is limited to ImageSizeProvider.getMaxSize(1), and exceptions during
        // setup are logged without telling the user.
        try {
            imageLoader = new ImageProcessor();
            imageLoader.setCallback(imageLoadCallback);
            imageLoader.setUris(uris);
            imageLoader.setTargetSize(ImageSizeProvider.getMaxSize(1));
            imageLoader.startProcess(new ArrayList[]{uris});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showImage() {
        // With a 1080x1920 px screen where 184dp is 552 px and 44dp is 132 px, a 1026x1368 fit
        // gives leftMargin 27 and topMargin (1920 - 552 - 1368) / 2 + 132 = 132.
        Point fitSize = computeFitSize();
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.width = fitSize.x;
        params.height = fitSize.y;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // The image is centred across the screen width, and vertically within the height left
        // after 184dp, then shifted down by 44dp.
        params.leftMargin = (screenWidth - fitSize.x) / 2;

        params.topMargin = (screenHeight - DensityUtils.dip2px(this, 184) - fitSize.y) / 2 + DensityUtils.dip2px(this, 44);
        glContainer.setLayoutParams(params);
        // glView is created here, not in onCreate, so onPause and onResume skip it until an image
        // has loaded; this activity becomes its OperateDelegate.
        glView = new AdjustGLSurfaceView(HKProEditAdjustActivity.this);
        glView.setBackgroundColor(0xffffff);
        glView.setOriImage(originalBitmap);
        glView.setOperateDelegate(this);
        glContainer.addView(glView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // previewImage is made once and reused; it shows originalBitmap and becomes visible only
        // while the image is touched.
        if (previewImage == null) {
            previewImage = new ImageView(HKProEditAdjustActivity.this);
            previewImage.setScaleType(ImageView.ScaleType.FIT_START);
            glContainer.addView(previewImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        previewImage.setImageBitmap(originalBitmap);
        previewImage.setVisibility(View.INVISIBLE);
        // The full-size compare icon is chosen when the fit reaches within 60dp of the screen
        // width and within 214dp of its height.
        if (fitSize.x >= screenWidth - DensityUtils.dip2px(this, 60) && fitSize.y >= screenHeight - DensityUtils.dip2px(this, 214)) {
            compareImage.setImageResource(R.drawable.ic_compare_full);
        } else {
            compareImage.setImageResource(R.drawable.ic_compare);
        }
        // These calls need workBitmap and originalBitmap set and glView created, which is why they
        // run last.
        setupFilterList();
        setupTextureList();
        positionCompareButton(fitSize);
        // Applies the intent's filter at the intent's strength; applyCurrentFilter changes nothing
        // when FilterInfoManager has no entry for the id.
        applyCurrentFilter();
    }

    /**
     * Builds one TextureItemView per texture in a new row. The item whose id matches the intent's
     * texture gets its mask, and its asset, picked by originalBitmap's width-to-height ratio, is
     * decoded into textureBitmap.
     */
    private void setupTextureList() {
        textureInfos = FilterRepository.getInstance().getTextureItems();
        textureListLayout = new LinearLayout(this);
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        textureListLayout.setLayoutParams(params);
        textureListLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        // A HorizontalScrollView takes only one direct child, so the row added by
        // setupTextureSeekBar is removed before textureListLayout is added.
        filterScrollView.removeAllViews();
        filterScrollView.addView(textureListLayout, params2);
        for (FilterItemInfo info : textureInfos) {
            TextureItemView itemView = new TextureItemView(this);
            if (info.getId() == selectedTextureId) {
                textureBitmap = ImageSizeProvider.loadAssetBitmap(info.getAssetPath(originalBitmap.getWidth() * 1.0F / originalBitmap.getHeight() * 1.0F));
                itemView.showMask(true);
            }
            itemView.setmInfo(info);
            itemView.setListener(this);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            itemParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
            textureListLayout.addView(itemView, itemParams);
            textureItemViews.add(itemView);
        }
        // Starts the texture thumbnail chain at texturePosition, which skips item 0.
        renderNextTexture();
    }

    TextureHandler textureHandler = new TextureHandler(HKProEditAdjustActivity.this);

    /**
     * Renders one texture thumbnail. A copy of thumbBitmap is screen-blended with the texture at
     * filterStrength on a worker thread and sent to textureHandler, whose callback places it and
     * calls this method again. texturePosition advances before the thread starts, and the chain
     * ends when it reaches textureInfos.size().
     */
    private void renderNextTexture() {
        if (texturePosition < textureInfos.size()) {
            Log.i(logTag, "texturePos: " + texturePosition);
            final FilterItemInfo info = textureInfos.get(texturePosition);
            texturePosition++;
            final FilterEffect effect = FilterProcessorFactory.getInstance(HKProEditAdjustActivity.this)
                    .createTextureEffect(info, glView.getWidth() * 1.0F / glView.getHeight() * 1.0F);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap.Config config = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = thumbBitmap.copy(config, true);
                    BlendFilterInfo filterInfo = new BlendFilterInfo();
                    filterInfo.e = filterStrength;
                    filterInfo.d = effect.lutBitmap;
                    filterInfo.a = BlendFilterInfo.EnumBlendType.BLEND_TYPE_SCREEN;
                    filterInfo.b = effect.blendBitmap;
                    bitmap = FilterRenderer.renderBlend(HKProEditAdjustActivity.this, bitmap, filterInfo, 0);
                    Message message = Message.obtain(textureHandler, 0, bitmap);
                    textureHandler.sendMessage(message);
                }
            });
            thread.start();
        }
    }

    /**
     * Static with a WeakReference, so queued messages do not keep a finished activity alive. A
     * message arriving after the activity is gone is dropped, and a null bitmap ends the chain,
     * since no further render is started.
     */
    static class TextureHandler extends Handler {
        private WeakReference<HKProEditAdjustActivity> activityRef;

        public TextureHandler(HKProEditAdjustActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final HKProEditAdjustActivity activity = activityRef.get();
            if (activity != null && msg != null) {
                final Bitmap bitmap = (Bitmap) msg.obj;
                if (bitmap != null) {
                    activity.glContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.setTextureIcon(bitmap);
                            activity.renderNextTexture();
                        }
                    });
                }
            }
        }
    }

    /**
     * Fits the image inside the area left after 16dp of width and 184dp of height, keeping its
     * aspect ratio; width decides unless the image is relatively taller than the area. With an
     * area of 1032x1368 and an image of 3000x4000, 0.75 < 0.754, so scale is 4000 / 1368 ≈ 2.924
     * and the fit is 1026x1368.
     */
    private Point computeFitSize() {
        float leftWidth = getResources().getDisplayMetrics().widthPixels - DensityUtils.dip2px(this, 16);
        float leftHeight = getResources().getDisplayMetrics().heightPixels - DensityUtils.dip2px(this, 184);
        float w = originalBitmap.getWidth();
        float h = originalBitmap.getHeight();
        float scale = w / leftWidth;
        if (w / h < leftWidth / leftHeight) {
            scale = h / leftHeight;
        }

        return new Point((int) (w / scale), (int) (h / scale));
    }

    private void applyAdjustValue(int progress) {
        // Nothing is stored or applied without a GL view, or while isBaseMode is false (the
        // Filter and Texture tabs).
        if (glView == null || !isBaseMode) {
            return;
        }
        // The level is stored before mapping, so reopening the item shows it.
        adjustLevels.put(currentAdjustKey, progress);
        // Fallback mapping centred on 50, so 70 gives 0.2; each branch below replaces it with its
        // own scale.
        float value = (progress - 50) / 100.0F;
        if (currentAdjustKey == KEY_EXPOSURE) {
            if (progress > 50) {
                int val = progress - 50;
                value = 1.0f + val / 50.0f * 0.5f;
            } else {
                value = 0.7f + progress / 50.0f * 0.3f;
            }
            Log.e(logTag, "exposure:" + value);
        }
        // Two linear halves that meet at 1.0: 75 gives 1.0 + 25/50 * 0.5 = 1.25, and 25 gives 0.7
        // + 0.5 * 0.3 = 0.85. A value of 50 takes the lower half and gives exactly 1.0, and the
        // whole range is 0.7 to 1.5.
        if (currentAdjustKey == KEY_BALANCE) {
            if (progress > 50) {
                int val = progress - 50;
                value = 1.0f + val / 50.0f * 0.5f;
            } else {
                value = 0.7f + progress / 50.0f * 0.3f;
            }
            Log.e(logTag, "balance:" + value);
            glView.setWhiteblance(value);
        }

        // Sent to setGamma and falling as the slider rises: 0 gives 3.0, 25 gives 2.0, 50 gives
        // 1.0 and 100 gives 0.3.
        if (currentAdjustKey == KEY_BRIGHTNESS) {
            if (progress < 50) {
                value = 3.0f - progress / 50.0f * 2.0f;
            } else {
                int val = progress - 50;
                value = 1.0f - val / 50.0f * 0.7f;
            }
            Log.e(logTag, "brightness:" + value);
            glView.setGamma(value);
        }
        // Linear from 0.0 at 0 to 2.0 at 100, with 50 at 1.0.
        if (currentAdjustKey == KEY_SATURATION) {
            float saturationValue = 0.0f + (progress / 100.0f) * 2.0f;
            Log.e(logTag, "saturation:" + saturationValue);
            glView.setSaturation(saturationValue);
        }
        // Linear from -1.0 at 0 to 1.0 at 100, with 50 at 0.0.
        if (currentAdjustKey == KEY_SHARPNESS) {
            value = -1.0f + ((float) progress / 100) * 2.0f;
            Log.e(logTag, "sharpeness:" + value);
            glView.setSharpness(value);
        }
        // Linear from 0.5 at 0 to 1.5 at 100, with 50 at 1.0.
        if (currentAdjustKey == KEY_CONTRAST) {
            value = ((float) progress / 100) * 1.0f + 0.5f;
            Log.e(logTag, "constait:" + value);
            glView.setContrast(value);
        }

        // Level divided by 100, so 30 gives 0.3; the seeded level is 0.
        if (currentAdjustKey == KEY_SHADOW) {
            value = (float) (progress) / 100;
            Log.e(logTag, "Shadow:" + value);
            glView.setShadow(value);
        }
        // Inverted, so 0 gives 1.0 and 30 gives 0.7.
        if (currentAdjustKey == KEY_HIGHLIGHT) {
            value = (float) (100 - progress) / 100;
            Log.e(logTag, "Highlight:" + value);
            glView.setHighlight(value);
        }

        // Two linear halves meeting at 6600: 0 gives 1000, 50 gives 6600, 75 gives 25/50 * 33400 +
        // 6600 = 23300, and 100 gives 40000.
        if (currentAdjustKey == KEY_COLOR_TEMP) {
            if (progress > 50) {
                value = (progress - 50) / 50.0f * 33400.0f + 6600.0f;
            } else {
                value = 1000.0f + progress / 50.0f * 5600.0f;
            }
            Log.e(logTag, "Colortemprature:" + value);
            glView.setColortemprature(value);
        }

        if (currentAdjustKey == KEY_CORNER) {
        }
    }

    /**
     * Returns a new bitmap turned by the given number of degrees; createBitmap sizes the output to
     * hold the turned image and filters it while drawing.
     */
    private Bitmap rotateBitmap(Bitmap source, float rotation) {
        Matrix matrix = new Matrix();
        int height = source.getHeight();
        int width = source.getWidth();

        matrix.postRotate(rotation);
        Bitmap result = Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
        return result;
    }

    /**
     * Type 0 negates x for a left-right mirror and type 1 negates y for a top-bottom mirror; any
     * other type returns null, which the rotate listener ignores. createBitmap moves the mirrored
     * content back into view, so the output keeps the source size.
     */
    private Bitmap flipBitmap(Bitmap source, int flipType) {
        Bitmap result = null;
        float[] values = null;
        switch (flipType) {
            case 0:
                values = new float[]{
                        -1, 0, 0, 0, 1, 0, 0, 0, 1
                };
                break;
            case 1:
                values = new float[]{
                        1, 0, 0, 0, -1, 0, 0, 0, 1
                };
                break;
        }

        if (values != null) {
            Matrix matrix = new Matrix();
            matrix.setValues(values);
            result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        return result;
    }


    /**
     * At most one dialog exists: while progressDialog is set, further calls do nothing. Cancelling
     * it runs dismissProgressDialog, so the field is cleared for the next show.
     */
    private void showProgressDialog() {
        Context context = InstaCameraApplication.appContext;
        String message = context.getResources().getString(R.string.processing_tip);
        if (progressDialog == null) {
            progressDialog = ProgressDialogHelper.show(this, message, true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissProgressDialog();
                }
            }, false);
        }
    }

    /**
     * Clearing the field lets the next showProgressDialog build a fresh dialog; with no dialog
     * showing, the call does nothing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the ImageSaver holder that loadCapturedImage read from.
        ImageSaver.getInstance().reset();
        dismissProgressDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // glView exists only after showImage, so lifecycle calls that come before the image loads
        // skip it.
        if (glView != null) {
            glView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (glView != null) {
            glView.onResume();
        }
    }

    @Override
    public void onBitmapReady(final Bitmap result) {
        // The work runs on the UI thread whatever thread glView reports from; a null or recycled
        // result, or originalBitmap itself, is ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == null || result.isRecycled() || result == originalBitmap) {
                    return;
                }
                // Save branch: shareBitmap keeps a copy for the share buttons, the stamped version
                // is built from it, and useDateWatermark chooses whether the stamped or the plain
                // result is written.
                if (pendingSave) {
                    pendingSave = false;
                    Bitmap watermark = captureWatermark();
                    shareBitmap = result.copy(Bitmap.Config.ARGB_8888, true);
                    Bitmap combined = ImageSizeProvider.addWatermark(HKProEditAdjustActivity.this, shareBitmap, watermark);
                    showProgressDialog();
                    final File file = CacheDirs.saveBitmap(useDateWatermark ? combined : result);
                    // A failed write closes the dialog, shows a toast and leaves shareUri unset.
                    if (file == null) {
                        dismissProgressDialog();
                        Toast.makeText(HKProEditAdjustActivity.this, R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
                    } else {
                        Log.i("share_bug", " BuildConfig.APPLICATION_ID.fileProvider " + BuildConfig.APPLICATION_ID + ".fileProvider");
                        // The authority must match a FileProvider declared in the app manifest, or
                        // getUriForFile throws IllegalArgumentException.
                        shareUri = FileProvider.getUriForFile(HKProEditAdjustActivity.this, BuildConfig.APPLICATION_ID + ".fileProvider", file);
                        // The media scan runs off the UI thread, and the share panel opens only
                        // after it finishes.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                CacheDirs.scanFile(file.getAbsolutePath(), HKProEditAdjustActivity.this);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        Log.v("LYH", " ----- save image succeed.");
                                        setEffectPanelVisible(true);
                                    }
                                });
                            }
                        }).start();
                    }
                } else {
                    // Commit branch: the returned image becomes both base and shown image, and
                    // clearing filterChanged makes the next Adjust tab visit rebuild the
                    // thumbnails.
                    filterChanged = false;
                    workBitmap = result;
                    resultBitmap = result;
                    glView.updateOriImage(resultBitmap);
                    // Re-sends currentAdjustValue, the level the item had when its panel opened,
                    // and stores it back in adjustLevels.
                    applyAdjustValue(currentAdjustValue);
                    trackAdjustUsed(currentAdjustKey);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        dismissProgressDialog();
        // Closes the innermost open layer first: the share panel, then the adjust panel, and only
        // then the screen.
        if (effectPanel.getVisibility() == View.VISIBLE) {
            setEffectPanelVisible(false);
        } else if (adjustPanel.getVisibility() == View.VISIBLE) {
            setAdjustPanelVisible(false);
        } else {
            finish();
        }
    }

    /**
     * The label is the offset from the neutral 50, so 70 shows "20", 30 shows "-20" and 50 shows
     * "0"; shadow and highlight show the raw level instead.
     */
    private void updateAdjustLabel(int value) {
        String label = "";
        if (value > 50) {
            label = String.valueOf(value - 50);
        } else if (value < 50) {
            label = "-" + String.valueOf(50 - value);
        } else if (value == 50) {
            label = "0";
        }
        String displayValue = currentAdjustKey == KEY_HIGHLIGHT || currentAdjustKey == KEY_SHADOW ? String.valueOf(value) : label;
        adjustBubble.setText(displayValue);
        // The bubble's left margin is 18dp plus value/100 of filterSeekBar's width less 3dp; at
        // 50, with a 900 px bar and 3dp as 9 px, that is 18dp + 445 px.
        int progressWidth = filterSeekBar.getWidth() - DensityUtils.dip2px(this, 3);
        int offset = DensityUtils.dip2px(this, 18) + (int) (progressWidth * value / 100.0F);
        ((FrameLayout.LayoutParams) adjustBubble.getLayoutParams()).leftMargin = offset;
        adjustBubble.requestLayout();

        Log.d("LYH", "adjust bar width:" + adjustSeekBar.getWidth());
    }

    private void updateFilterLabel(int value) {
        // 16dp plus value/100 of the bar width less 33dp, so the bubble tracks the thumb.
        int progressWidth = filterSeekBar.getWidth() - DensityUtils.dip2px(this, 33);
        int offset = DensityUtils.dip2px(this, 16) + (int) (progressWidth * value / 100.0F);
        ((FrameLayout.LayoutParams) filterBubble.getLayoutParams()).leftMargin = offset;
        filterBubble.setText(String.valueOf(value));
        filterBubble.requestLayout();
    }

    private void updateTextureLabel(int value) {
        // Same formula as the filter bubble, with a 51dp start.
        int progressWidth = textureSeekBar.getWidth() - DensityUtils.dip2px(this, 33);
        int offset = DensityUtils.dip2px(this, 51) + (int) (progressWidth * value / 100.0F);
        ((FrameLayout.LayoutParams) textureBubble.getLayoutParams()).leftMargin = offset;
        textureBubble.setText(String.valueOf(value));
        textureBubble.requestLayout();
    }

    /**
     * Unlike the filter and texture bars, every progress step reaches glView at once, including
     * steps made by setProgress, subject to the isBaseMode guard in applyAdjustValue.
     */
    private SeekBar.OnSeekBarChangeListener adjustSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            updateAdjustLabel(i);
            applyAdjustValue(i);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            adjustBubble.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            adjustBubble.setVisibility(View.INVISIBLE);
        }
    };


    /**
     * position is the tapped item's place in the strip, which is also its index in filterInfos.
     */
    @Override
    public void onFilterSelected(int position, String filterName) {
        Log.v("LYH", " ------ filterSelected:" + filterName);
        logFilterClick(filterName);
        try {
            FilterInfo filter = filterInfos.get(position);
            // An item named "OR" clears filterLutBitmap; any other filter decodes its table from
            // assets at lutPath.
            if (filterName.equalsIgnoreCase("OR")) {
                filterLutBitmap = null;
            } else {
                InputStream in = getResources().getAssets().open(filter.lutPath);
                filterLutBitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
            // Tapping the active filter again toggles its mark, which never appears for "OR". A
            // different filter becomes selectedFilterId and the full image is re-rendered.
            if (selectedFilterId == filter.id) {
                if (filterSelectedMark.getVisibility() != View.VISIBLE && !filterName.equalsIgnoreCase("OR")) {
                    filterSelectedMark.setVisibility(View.VISIBLE);
                } else {
                    filterSelectedMark.setVisibility(View.INVISIBLE);
                }
            } else {
                selectedFilterId = filter.id;
                applyCurrentFilter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the strip from workBitmap: item 0 gets the new plain 40dp thumbnail at once, and
     * the chain re-renders items from 1.
     */
    private void resetFilterThumbs() {
        filterPosition = 1;
        thumbBitmap = BitmapDecoder.scaleBitmap(workBitmap, DensityUtils.dip2px(this, 40), DensityUtils.dip2px(this, 40));
        filterListView.placeFilterItem(thumbBitmap, 0);
        renderNextFilterThumb();
    }

    /**
     * Ends the chain once every filter position is done, closing any progress dialog. Otherwise it
     * renders filterInfos[filterPosition] onto a copy of thumbBitmap at filterStrength on a worker
     * thread and posts the result to filterHandler. A null thumbBitmap renders nothing and so
     * stops the chain.
     */
    private void renderNextFilterThumb() {
        if (filterPosition >= filterInfos.size()) {
            dismissProgressDialog();
            return;
        }
        final FilterInfo info = filterInfos.get(filterPosition);
        if (thumbBitmap != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap.Config config = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = thumbBitmap.copy(config, true);
                    FilterProcessorFactory factory = FilterProcessorFactory.getInstance(HKProEditAdjustActivity.this);
                    FilterEffect effect = factory.createFilterEffect(info);
                    bitmap = FilterRenderer.renderFilter(HKProEditAdjustActivity.this, bitmap, effect, filterStrength);
                    Message message = Message.obtain(filterHandler, 0, bitmap);
                    filterHandler.sendMessage(message);
                }
            }).start();
        }
    }

    @Override
    public void onShare(String channel, Object data) {
        // Routes a channel string from shareScrollView to its share routine, matching
        // case-insensitively; a null or unknown channel does nothing. The message channel waits
        // for shareUri, and the others wait for shareBitmap.
        if (channel != null) {
            if (channel.equalsIgnoreCase("SHARE_FB")) {
                if (shareBitmap != null) {
                    shareByFacebook(shareBitmap);
                }
            } else if (channel.equalsIgnoreCase("SHARE_FB_MESSAGE")) {
                if (shareUri != null) {
                    handleShareUri(shareUri);
                }
            } else if (channel.equalsIgnoreCase("SHARE_QQ")) {
                if (shareBitmap != null) {
                    shareByQq(shareBitmap);
                }
            } else if (channel.equalsIgnoreCase("SHARE_WECHAT")) {
                if (shareBitmap != null) {
                    shareByWechat(shareBitmap);
                }
            } else if (channel.equalsIgnoreCase("SHARE_TIMELINE")) {
                if (shareBitmap != null) {
                    shareByMoment(shareBitmap);
                }
            } else if (channel.equalsIgnoreCase("SHARE_SINA")) {
                if (shareBitmap != null) {
                    shareBySina(shareBitmap);
                }
            } else if (channel.equalsIgnoreCase("SHARE_TWITTER")) {
                if (shareBitmap != null) {
                    shareByTwitter(shareBitmap);
                }
            } else if (channel.equalsIgnoreCase("SHARE_TUMBLR")) {
                if (shareBitmap != null) {
                    shareByTumblr(shareBitmap);
                }
            } else if (channel.equalsIgnoreCase("SHARE_TALK")) {
                if (shareBitmap != null) {
                    shareByKakaoTalk(shareBitmap);
                }
            } else if (channel.equalsIgnoreCase("SHARE_LINE")) {
                if (shareBitmap != null) {
                    shareByLine(shareBitmap);
                }
            } else if (channel.equalsIgnoreCase("SHARE_INSTAGRAM") && shareBitmap != null) {
                shareByInstagram(shareBitmap);
            }
        }
    }

    /**
     * Same weak-reference pattern as TextureHandler. Posting to glContainer runs the placement and
     * the next render on the UI thread after the current message is handled.
     */
    static class FilterHandler extends Handler {
        private WeakReference<HKProEditAdjustActivity> activityRef;

        public FilterHandler(HKProEditAdjustActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final HKProEditAdjustActivity activity = activityRef.get();
            if (activity != null && msg != null) {
                final Bitmap bitmap = (Bitmap) msg.obj;
                if (bitmap != null) {
                    activity.glContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.addFilterThumb(bitmap);
                            activity.renderNextFilterThumb();
                        }
                    });
                }
            }
        }
    }

    /**
     * textureIndex starts at 1, in step with texturePosition, so item 0 keeps its own icon;
     * results past the end of the list are dropped.
     */
    private void setTextureIcon(Bitmap bitmap) {
        if (textureIndex < textureItemViews.size()) {
            View view = textureItemViews.get(textureIndex);
            if (view instanceof TextureItemView) {
                ((TextureItemView) view).setItemIcon(bitmap);
                ((TextureItemView) view).postInvalidate();
            }
            textureIndex++;
        }
    }

    /**
     * Places the thumbnail at filterPosition and then advances it; this advance is what moves
     * renderNextFilterThumb on to the next filter.
     */
    private void addFilterThumb(Bitmap bitmap) {
        filterListView.placeFilterItem(bitmap, filterPosition++);
    }

    /**
     * Each share routine shows the progress dialog and closes it in the result callback, whatever
     * the outcome.
     */
    private void shareByLine(Bitmap bitmap) {
        showProgressDialog();

        trackEvent("PhotoSharebyLine");
        ShareHelper.shareToLine(this, bitmap, "sync_line", null, new ShareHelper.ShareResultCallback() {
            @Override
            public void onShareResult(boolean success, boolean isBlocked) {
                dismissProgressDialog();
            }
        });
    }

    private void shareByTwitter(Bitmap bitmap) {
        showProgressDialog();
        trackEvent("PhotoSharebytwitter");
        String appName = getResources().getString(R.string.app_name);
        ShareHelper.shareToTwitter(this, bitmap, "sync_twitter", null, appName, new ShareHelper.ShareResultCallback() {
            @Override
            public void onShareResult(boolean success, boolean isBlocked) {
                dismissProgressDialog();
            }
        });
    }

    private void shareBySina(Bitmap bitmap) {
        showProgressDialog();
        trackEvent("PhotoSharebySinaweibo");
        String appName = getResources().getString(R.string.app_name);
        ShareHelper.shareToSina(this, bitmap, "sync_sina", null, appName, new ShareHelper.ShareResultCallback() {
            @Override
            public void onShareResult(boolean success, boolean isBlocked) {
                dismissProgressDialog();
            }
        });
    }

    private void shareByQq(Bitmap bitmap) {
        showProgressDialog();
        trackEvent("PhotoSharebyQQ");
        ShareHelper.shareToQq(this, bitmap, "sync_qq", null, new ShareHelper.ShareResultCallback() {
            @Override
            public void onShareResult(boolean success, boolean isBlocked) {
                dismissProgressDialog();
            }
        });
    }

    private void shareByMoment(Bitmap bitmap) {
        showProgressDialog();
        trackEvent("PhotoSharebyMonent");
        ShareHelper.shareToMoment(this, bitmap, "sync_moment", null, new ShareHelper.ShareResultCallback() {
            @Override
            public void onShareResult(boolean success, boolean isBlocked) {
                dismissProgressDialog();
            }
        });
    }

    private void shareByWechat(Bitmap bitmap) {
        showProgressDialog();
        trackEvent("PhotoSharebyWechat");
        ShareHelper.shareToWechat(this, bitmap, "sync_wechat", null, new ShareHelper.ShareResultCallback() {
            @Override
            public void onShareResult(boolean success, boolean isBlocked) {
                dismissProgressDialog();
            }
        });
    }

    private void shareByInstagram(Bitmap bitmap) {
        showProgressDialog();
        String appName = getResources().getString(R.string.app_name);
        trackEvent("PhotoSharebyInstagram");
        ShareHelper.shareToInstagram(this, bitmap, "sync_instagram", appName, appName, new ShareHelper.ShareResultCallback() {
            @Override
            public void onShareResult(boolean success, boolean isBlocked) {
                dismissProgressDialog();
            }
        });
    }

    private void shareByFacebook(Bitmap bitmap) {
        showProgressDialog();
        String appName = getResources().getString(R.string.app_name);
        trackEvent("PhotoSharebyFacebook");
        ShareHelper.shareToFacebook(this, bitmap, "sync_facebook", null, appName, new ShareHelper.ShareResultCallback() {
            @Override
            public void onShareResult(boolean success, boolean isBlocked) {
                dismissProgressDialog();
            }
        });
    }

    private void shareByTumblr(Bitmap bitmap) {
        showProgressDialog();
        String appName = getResources().getString(R.string.app_name);
        trackEvent("PhotoSharebyTumblr");
        ShareHelper.shareToTumblr(this, bitmap, "sync_tumblr", appName, appName, new ShareHelper.ShareResultCallback() {
            @Override
            public void onShareResult(boolean success, boolean isBlocked) {
                dismissProgressDialog();
            }
        });
    }

    private void shareByKakaoTalk(Bitmap bitmap) {
        showProgressDialog();
        String appName = getResources().getString(R.string.app_name);
        trackEvent("PhotoSharebyKakaoTalk");
        ShareHelper.shareToKakaoTalk(this, bitmap, "sync_kakaotalk", appName, new ShareHelper.ShareResultCallback() {
            @Override
            public void onShareResult(boolean success, boolean isBlocked) {
                dismissProgressDialog();
            }
        });
    }

    private void showFiveStarDialog() {

        // Prompts only when no rating is recorded, the language is not "zh", at least 3 saves are
        // counted, and either it was never shown or more than a week has passed. For example, 4
        // saves with the last prompt 8 days ago shows it, while the same with 6 days does not.
        int savePhotoTimes = PrefsHelper.getInt("SavePhotoTimes", 0);

        boolean hasRate = PrefsHelper.getBoolean("hasRateInSaveShareView1", false);
        String lang = Locale.getDefault().getLanguage();
        if (hasRate || lang.compareTo("zh") == 0) {
            return;
        }

        long oldtime = PrefsHelper.getLong("showfivestaralerttime", 0L);

        long time = System.currentTimeMillis() - oldtime;
        if (savePhotoTimes < 3 || (oldtime != 0 && time <= DateUtils.WEEK_IN_MILLIS)) {
            return;
        }

        // A tapped star's view id maps to 1 to 5, and any other id to 0. Five stars calls
        // AppRater.openMarket and records the rating; fewer opens a second dialog with that many
        // stars filled.
        DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int item) {

                dialog.dismiss();

                int tempRate = 0;
                switch (item) {
                    case R.id.dialog_five_star_0:
                        tempRate = 1;
                        break;
                    case R.id.dialog_five_star_1:
                        tempRate = 2;
                        break;
                    case R.id.dialog_five_star_2:
                        tempRate = 3;
                        break;
                    case R.id.dialog_five_star_3:
                        tempRate = 4;
                        break;
                    case R.id.dialog_five_star_4:
                        tempRate = 5;
                        break;

                    default:
                        break;
                }

                final int rate = tempRate;
                if (rate == 5) {
                    AppRater.openMarket(InstaCameraApplication.getInstance().getApplicationContext(), InstaCameraApplication.getInstance().getApplicationContext()
                            .getPackageName());
                    PrefsHelper.putBoolean("hasRateInSaveShareView1", true);
                    EventLogger.logEvent("FiveStarClick", "CLICK_BUTTON", "OK");
                } else {
                    FullScreenDialog.Builder fiveStarDialog = new FullScreenDialog.Builder(HKProEditAdjustActivity.this);
                    fiveStarDialog.setLayoutRes(R.layout.dialog_five_star2).setViewListener(new FullScreenDialog.OnInflateListener() {

                        @Override
                        public void onInflate(View p_view) {
                            int[] resIDs =
                                    {
                                            R.id.dialog_five_star_0, R.id.dialog_five_star_1,
                                            R.id.dialog_five_star_2, R.id.dialog_five_star_3, R.id.dialog_five_star_4
                                    };
                            // Fills the first rate stars, so rate 3 fills stars 0 to 2.
                            for (int i = 0; i < rate; i++) {
                                ((ImageView) p_view.findViewById(resIDs[i])).setImageResource(R.drawable.ic_star_selected);
                            }

                        }
                    }).addButton(R.id.btn_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface p_dialog, int p_which) {
                            try {
                                p_dialog.dismiss();

                                // Confirming resets the save count and stamps the time, so the
                                // next prompt needs 3 more saves and a week.
                                PrefsHelper.putInt("SavePhotoTimes", 0);

                                PrefsHelper.putLong("showfivestaralerttime", System.currentTimeMillis());

                                EventLogger.logEvent("FiveStarClick", "CLICK_BUTTON", String.format("%d STAR", rate));
                            } catch (Exception e) {
                            }
                        }
                    }).addButton(R.id.dialog_five_star_4,
                            new DialogInterface.OnClickListener() {

                                // Tapping the fifth star in the second dialog does the same as
                                // choosing five stars in the first.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    AppRater.openMarket(InstaCameraApplication.getInstance().getApplicationContext(), InstaCameraApplication.getInstance()
                                            .getApplicationContext().getPackageName());
                                    PrefsHelper.putBoolean("hasRateInSaveShareView1", true);
                                    EventLogger.logEvent("FiveStarClick", "CLICK_BUTTON", "OK");
                                }
                            }).setCancelable(true).setCancelable(true).build().show();

                }
            }
        };

        try {
            FullScreenDialog.Builder fiveStarDialog = new FullScreenDialog.Builder(HKProEditAdjustActivity.this);
            fiveStarDialog.setLayoutRes(R.layout.dialog_five_star)
                    .addButton(R.id.btn_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface p_dialog, int p_which) {
                            p_dialog.dismiss();

                            // Declining resets the same count and time as confirming.
                            PrefsHelper.putInt("SavePhotoTimes", 0);
                            PrefsHelper.putLong("showfivestaralerttime", System.currentTimeMillis());
                            EventLogger.logEvent("FiveStarClick", "CLICK_BUTTON", "CANCEL");
                        }
                    }).addButton(R.id.dialog_five_star_0, dialogClick).addButton(R.id.dialog_five_star_1, dialogClick).addButton(R.id.dialog_five_star_2, dialogClick)
                    .addButton(R.id.dialog_five_star_3, dialogClick).addButton(R.id.dialog_five_star_4, dialogClick).build().show();
        } catch (Exception e) {
        }

    }

    private void trackAdjust(String adjust) {
        Analytics.trackAdjustClick(adjust);
    }

    private void trackAdjustUsed(String adjust) {
        Analytics.trackAdjustUsed(adjust);
    }

    private void logFilterClick(String filterName) {
        try {
            Log.v(logTag, "Filter_Click" + filterName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logSelectedFilter() {
        try {
            // Logs the filter at selectedFilterIndex when the index lies inside filterInfos.
            if (selectedFilterIndex >= 0 && selectedFilterIndex < filterInfos.size()) {
                FilterInfo info = filterInfos.get(selectedFilterIndex);
                String filterName = info.name;
                Log.v(logTag, "Filter_Selected" + filterName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logSavedFilter() {
        try {
            // Unlike logSelectedFilter, index 0 is not logged here.
            if (selectedFilterIndex > 0 && selectedFilterIndex < filterInfos.size()) {
                FilterInfo info = filterInfos.get(selectedFilterIndex);
                String filterName = info.name;

                Log.v(logTag, "Filter_Saved" + filterName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Next textureInfos index to render. It starts at 1, so item 0 is never rendered, and it
     * advances as each render is launched.
     */
    int texturePosition = 1;

    @Override
    public void onTextureSelected(FilterItemInfo filterItemInfo) {
        // Every other item loses its mask; the tapped one keeps its own mask state.
        for (TextureItemView itemView : textureItemViews) {
            if (itemView.getInfo() != filterItemInfo) {
                itemView.showMask(false);
            }
        }
        // A repeat tap toggles the mark, which never appears for "OR".
        if (selectedTextureId == filterItemInfo.getId()) {
            if (textureSelectedMark.getVisibility() != View.VISIBLE && !filterItemInfo.getName().equalsIgnoreCase("OR")) {
                textureSelectedMark.setVisibility(View.VISIBLE);
            } else {
                textureSelectedMark.setVisibility(View.INVISIBLE);
            }
        } else {
            // "OR" clears textureBitmap, so the image is re-rendered with the filter alone; any
            // other texture decodes the asset chosen by originalBitmap's width-to-height ratio.
            if (filterItemInfo.getName().equalsIgnoreCase("OR") || filterItemInfo == null) {
                textureBitmap = null;
            } else {
                try (InputStream in = getResources().getAssets().open(filterItemInfo.getAssetPath(originalBitmap.getWidth() * 1.0F / originalBitmap.getHeight() * 1.0F))) {
                    textureBitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (textureBitmap != null) {
                // The effect takes glView's width-to-height ratio; glView fills glContainer, which
                // showImage sized to the image's ratio, so it agrees with originalBitmap's ratio
                // up to rounding.
                FilterEffect effect = FilterProcessorFactory.getInstance(HKProEditAdjustActivity.this)
                        .createTextureEffect(filterItemInfo, glView.getWidth() * 1.0F / glView.getHeight() * 1.0F);
                applyTextureEffect(effect, filterItemInfo.getName());
            } else {
                applyCurrentFilter();
            }
            // The id is recorded last, so the next tap on this item toggles the mark instead of
            // re-rendering.
            selectedTextureId = filterItemInfo.getId();
        }

    }

    /**
     * Blends onto a copy of workBitmap on a worker thread with a screen blend, passing
     * filterStrength and textureStrength along. The effect's own bitmaps are used first, with
     * filterLutBitmap and textureBitmap filling any that are null. As in applyFilterEffect,
     * resultBitmap goes to glView on the UI thread and the dialog closes in finally.
     */
    private void applyTextureEffect(final FilterEffect effect, String filterName) {
        if (effect != null) {
            try {
                // With a texture chosen the "OR" filter still blends it, with no lookup table.
                if (effect.isOriginal && textureBitmap == null) {
                    Log.i(logTag, "原始滤镜/纹理: ");
                    resultBitmap = workBitmap;
                    glView.updateOriImage(workBitmap);
                } else {
                    showProgressDialog();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                                Bitmap bitmap = workBitmap.copy(config, true);
                                BlendFilterInfo info = new BlendFilterInfo();
                                info.e = filterStrength;
                                info.d = effect.lutBitmap;
                                info.a = BlendFilterInfo.EnumBlendType.BLEND_TYPE_SCREEN;
                                info.b = effect.blendBitmap;
                                if (info.b == null) {
                                    info.b = textureBitmap;
                                }
                                if (info.d == null) {
                                    info.d = filterLutBitmap;
                                }
                                info.c = textureStrength;
                                resultBitmap = FilterRenderer.renderBlend(getApplicationContext(), bitmap, info, 0);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        glView.updateOriImage(resultBitmap);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                dismissProgressDialog();
                            }
                        }
                    });
                    thread.start();
                }
            } catch (Throwable throwable) {
                Log.i(logTag, "error: " + throwable.toString());
            }
        }
    }

    /**
     * Next texture item to receive a rendered icon; paired with texturePosition, and both start at
     * 1.
     */
    int textureIndex = 1;
    /**
     * Shows the date set in onCreate; its snapshot is stamped onto saved images when
     * useDateWatermark is set.
     */
    TextView dateWatermarkView;
    ImageView watermarkOnIcon;
    TextView yearView;
    TextView monthView;
    TextView dayView;
    FrameLayout compareButtonLayout;
    ImageView watermarkToggleOffIcon;
    ImageView watermarkToggleIcon;
    ImageView watermarkOffIcon;

    private void trackEvent(String event) {
    }

    /**
     * Shares the saved file's content URI with an image MIME type, and the dialog closes when the
     * share finishes.
     */
    private void handleShareUri(Uri uri) {
        showProgressDialog();
        ShareUtils.shareMessenger(this, uri, "image/*", new ShareUtils.OnShareListener() {
            @Override
            public void onShareFinished(boolean success, boolean cancelled) {
                dismissProgressDialog();
            }
        });
    }
    /**
     * Puts the 71dp compare button at the image's lower-left corner, 12dp left of its left edge
     * and 20dp above its bottom edge, using the same margins as showImage. With a 1080 px screen,
     * a 1026 px fit and 12dp as 36 px, the left margin is 27 - 36 = -9.
     */
    private void positionCompareButton(Point point) {
        if (compareButtonLayout.getVisibility() != View.VISIBLE) {
            compareButtonLayout.setVisibility(View.VISIBLE);
        }
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(DensityUtils.dip2px(this, 71), DensityUtils.dip2px(this, 71));
        params1.leftMargin = (screenWidth - point.x) / 2 - DensityUtils.dip2px(this, 12);
        params1.topMargin = (screenHeight - DensityUtils.dip2px(this, 184) - point.y) / 2 + DensityUtils.dip2px(this, 44) + point.y - compareButtonLayout.getHeight() - DensityUtils.dip2px(this, 20);
        compareButtonLayout.setLayoutParams(params1);
        compareButtonLayout.requestLayout();
        // Brings the watermark icons and the date view in line with useDateWatermark as read from
        // the intent.
        if (useDateWatermark) {
            watermarkOffIcon.setVisibility(View.GONE);
            watermarkOnIcon.setVisibility(View.VISIBLE);
            dateWatermarkView.setVisibility(View.VISIBLE);
            watermarkToggleOffIcon.setVisibility(View.GONE);
            watermarkToggleIcon.setVisibility(View.VISIBLE);
        } else {
            watermarkOffIcon.setVisibility(View.VISIBLE);
            watermarkOnIcon.setVisibility(View.GONE);
            dateWatermarkView.setVisibility(View.GONE);
            watermarkToggleOffIcon.setVisibility(View.VISIBLE);
            watermarkToggleIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proedit_adjust_hk);
        VirgoX.loadAndshow(this, "las_edit_activity");
        String imageUri = null;
        boolean fromCamera = false;
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults: orientation RIGHT, filter and texture id 10000, both strengths 0.7, and
            // the date watermark on.
            orientation = intent.getIntExtra("ori", EXIF_ORIENTATION_RIGHT);
            selectedFilterId = intent.getIntExtra(EXTRA_FILTER_ID, 10000);
            filterStrength = intent.getFloatExtra(EXTRA_FILTER_LEVEL, 0.7F);
            textureStrength = intent.getFloatExtra(EXTRA_TEXTURE_LEVEL, 0.7F);
            selectedTextureId = intent.getIntExtra(EXTRA_BLEND_ID, 10000);
            useDateWatermark = intent.getBooleanExtra(EXTRA_USE_DATE_WATERMARK, true);
            fromCamera = intent.getBooleanExtra(EXTRA_FROM_CAMERA, false);
            imageUri = intent.getStringExtra(EXTRA_IMAGE_URI);
        }

        balanceItem = (AdjustButtomItemView) findViewById(R.id.btn_balance);
        brightnessItem = (AdjustButtomItemView) findViewById(R.id.btn_brightness);
        sharpnessItem = (AdjustButtomItemView) findViewById(R.id.btn_sharpness);
        saturationItem = (AdjustButtomItemView) findViewById(R.id.btn_saturation);

        contrastItem = (AdjustButtomItemView) findViewById(R.id.btn_contrast);
        highlightItem = (AdjustButtomItemView) findViewById(R.id.btn_highlight);

        colorTempItem = (AdjustButtomItemView) findViewById(R.id.btn_colotemp);
        shadowItem = (AdjustButtomItemView) findViewById(R.id.btn_shadow);
        rotateItem = (AdjustButtomItemView) findViewById(R.id.btn_rotate);
        adjustSeekBar = (SeekBar) findViewById(R.id.adjust_seek_bar);
        filterSeekBar = (SeekBar) findViewById(R.id.filter_seek_bar);
        textureSeekBar = (SeekBar) findViewById(R.id.texture_seek_bar);
        adjustPanel = (FrameLayout) findViewById(R.id.adjust_panel);
        filterSelectedMark = (FrameLayout) findViewById(R.id.filter_selected_mark);
        textureSelectedMark = (FrameLayout) findViewById(R.id.texture_selected_mark);
        rotateControls = (LinearLayout) findViewById(R.id.rotate_controls);

        backLayout = (FrameLayout) findViewById(R.id.back_layout);
        saveLayout = (FrameLayout) findViewById(R.id.save_layout);

        cancelLayout = (FrameLayout) findViewById(R.id.cancel_layout);
        confirmLayout = (FrameLayout) findViewById(R.id.confirm_layout);
        rotateLeftLayout = (FrameLayout) findViewById(R.id.rotate_left_layout);
        flipHorizontalLayout = (FrameLayout) findViewById(R.id.flip_horizontal_layout);
        flipVerticalLayout = (FrameLayout) findViewById(R.id.flip_vertical_layout);
        compareLayout = (FrameLayout) findViewById(R.id.compare_layout);
        compareImage = (ImageView) findViewById(R.id.compare_image);
        adjustBubble = (TextView) findViewById(R.id.adjust_bubble);
        filterBubble = (TextView) findViewById(R.id.filter_bubble);
        textureBubble = (TextView) findViewById(R.id.texture_bubble);
        facebookShareButton = (ImageButton) findViewById(R.id.facebook_share_button);
        instagramShareButton = (ImageButton) findViewById(R.id.instagram_share_button);
        lineShareButton = (ImageButton) findViewById(R.id.line_share_button);
        twitterShareButton = (ImageButton) findViewById(R.id.twitter_share_button);
        messageShareButton = (ImageButton) findViewById(R.id.message_share_button);
        sinaShareButton = (ImageButton) findViewById(R.id.sina_share_button);
        shareScrollView = (ShareScrollView) findViewById(R.id.share_scroll_view);
        shareScrollView.setCallback(this);
        adjustTitle = (TextView) findViewById(R.id.adjust_title);
        effectPanel = (FrameLayout) findViewById(R.id.effect_panel);
        effectPanelBackground = (FrameLayout) findViewById(R.id.effect_panel_background);
        effectButtonLayer = (FrameLayout) findViewById(R.id.effect_button_layer);
        effectTipLayer = (FrameLayout) findViewById(R.id.effect_tip_layer);
        glContainer = (FrameLayout) findViewById(R.id.gl_container);
        // setupClickListeners and setupAdjustItems use only views found above; setupTextureSeekBar
        // must come after filterScrollView is found.
        setupClickListeners();
        setupAdjustItems();
        adjustTabButton = (ImageButton) findViewById(R.id.adjust_tab_button);
        textureTabButton = (ImageButton) findViewById(R.id.texture_tab_button);
        filterScrollView = (HorizontalScrollView) findViewById(R.id.filter_scroll_view);
        filterTabButton = (ImageButton) findViewById(R.id.filter_tab_button);
        setupTextureSeekBar();
        filterTabButton.setOnClickListener(tabClickListener);
        adjustTabButton.setOnClickListener(tabClickListener);
        textureTabButton.setOnClickListener(tabClickListener);
        adjustTabButton.setSelected(true);
        textureLayer = (FrameLayout) findViewById(R.id.texture_layer);
        adjustLayer = (FrameLayout) findViewById(R.id.adjust_layer);
        filterLayer = (FrameLayout) findViewById(R.id.filter_layer);
        filterListView = (TFilterListScrollView) findViewById(R.id.filter_list_view);


        bottomPanel = (FrameLayout) findViewById(R.id.bottom_panel);
        bottomToggleLayout = (LinearLayout) findViewById(R.id.bottom_toggle_layout);

        watermarkOffLayout = (LinearLayout) findViewById(R.id.watermark_off_layout);
        watermarkOnLayout = (LinearLayout) findViewById(R.id.watermark_on_layout);
        findViewById(R.id.watermark_off_button).setOnClickListener(tabClickListener);
        findViewById(R.id.watermark_on_button).setOnClickListener(tabClickListener);
        watermarkOffLayout.setOnClickListener(tabClickListener);
        watermarkOnLayout.setOnClickListener(tabClickListener);
        watermarkOffIcon = (ImageView) findViewById(R.id.watermark_off_icon);
        watermarkToggleIcon = (ImageView) findViewById(R.id.watermark_toggle_icon);
        watermarkOnIcon = (ImageView) findViewById(R.id.watermark_on_icon);
        dateWatermarkView = (TextView) findViewById(R.id.date_watermark_view);
        watermarkToggleOffIcon = (ImageView) findViewById(R.id.watermark_toggle_off_icon);
        compareButtonLayout = (FrameLayout) findViewById(R.id.compare_button_layout);
        compareButtonLayout.setOnClickListener(tabClickListener);
        yearView = (TextView) findViewById(R.id.year_view);
        monthView = (TextView) findViewById(R.id.month_view);
        dayView = (TextView) findViewById(R.id.day_view);

        Typeface ledTypeface = Typeface.createFromAsset(getAssets(), "fonts/UnidreamLED.ttf");
        dayView.setTypeface(ledTypeface);
        monthView.setTypeface(ledTypeface);
        yearView.setTypeface(ledTypeface);
        dateWatermarkView.setTypeface(ledTypeface);
        bottomToggleLayout.setOnClickListener(tabClickListener);

        // dateWatermarkView gets a two-digit year, month and day with three spaces between them.
        String datePattern = "yy   MM   dd";
        SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
        String currentTime = sdf.format(new Date());
        Calendar now = Calendar.getInstance();
        dateWatermarkView.setText(currentTime);
        String year = String.valueOf(now.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so 1 is added, and single digits get a leading zero: month
        // 3 and day 5 show "03" and "05", while the year keeps four digits.
        String month = String.valueOf(now.get(Calendar.MONTH) % 12 + 1);
        String day = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
        Log.i(logTag, "onCreate: " + year + month + day);
        yearView.setText(year);
        monthView.setText(month.length() <= 1 ? "0" + month : month);
        dayView.setText(day.length() <= 1 ? "0" + day : day);
        // The camera path takes priority over a URI; with neither, no image loads and no glView is
        // built.
        if (fromCamera) {
            loadCapturedImage();
        } else if (imageUri != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(Uri.parse(imageUri));
            loadImages(uris);
        }
    }
}
