/*
 * Lets the user pick a filter for one or more photos, preview it, tune its strength and save the
 * composed result as an image file. Photos arrive either as bitmaps already held by
 * BitmapSourceManager with a template chosen by id, or as album URIs decoded by ImageProcessor, in
 * which case the template is chosen from the first image's aspect ratio. configureLayouts must run
 * before processBitmaps: it sizes the photo area and hands one template config to four image
 * layouts, and processBitmaps then fills bitmapCopies, which every later filter render reads.
 * Worker threads copy and save bitmaps and return to the UI thread through runOnUiThread. The
 * processing flag, raised by showProgress and cleared by hideProgress, makes applyFilter ignore
 * new requests meanwhile.
 */
package com.brinedor.starcamera.camera;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.starcamera.application.InstaCameraApplication;
import com.brinedor.starcamera.camera.adapter.FilterAdapter;
import com.brinedor.starcamera.camera.model.FilterInfo;
import com.brinedor.starcamera.camera.model.FilterInfoManager;
import com.brinedor.starcamera.commonview.FilterListView;
import com.brinedor.starcamera.main.FullscreenActivity;
import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PhotoTemplateConfig;
import unnamed.FeatureGate;
import unnamed.DensityUtils;
import unnamed.FilterProcessorFactory;
import unnamed.FilterFactory;
import unnamed.CacheDirs;
import unnamed.ImageProcessor;
import unnamed.ImageSizeProvider;
import unnamed.ActionConstants;
import unnamed.DebugLogger;
import unnamed.PrefsHelper;
import unnamed.ToastHelper;
import unnamed.FilterItem;
import unnamed.ProgressDialogHelper;
import unnamed.TemplatePart;
import unnamed.TemplateData;
import unnamed.TemplateManager;
import unnamed.BitmapSourceManager;
import unnamed.FilterRenderer;
import unnamed.FilterEffect;

import calmedex.sephiroth.android.library.imagezoom.TRoundImageViewLayout;

public class PhotoAddFilterActivity extends FullscreenActivity {

    /**
     * Template id from the TEMPLATE_ID extra, 0 when absent; it is looked up only on the camera
     * path, never for album photos.
     */
    private int templateId;
    private GestureDetector gestureDetector;
    /**
     * All four layouts receive the same PhotoTemplateConfig in configureLayouts. mainImageLayout
     * stays visible during a press-and-hold compare while the other three are hidden;
     * filteredLayout and effectLayout show the latest filter result and take effectLevel as their
     * alpha.
     */
    private TRoundImageViewLayout mainImageLayout;
    private TRoundImageViewLayout originalLayout;
    private TRoundImageViewLayout filteredLayout;
    private TRoundImageViewLayout effectLayout;
    private FrameLayout photoContainer;
    /**
     * Mutable ARGB_8888 copies of originalBitmaps, filled in source order by processBitmaps on a
     * worker thread. Each render copies the first element again, so these bitmaps are never passed
     * to the renderer directly.
     */
    private ArrayList<Bitmap> bitmapCopies = new ArrayList();
    /**
     * Holds at most one bitmap, the latest render, because it is cleared before each add.
     */
    private ArrayList<Bitmap> filterResults = new ArrayList();
    private ArrayList<Bitmap> previewBitmaps = new ArrayList();
    private ArrayList<Bitmap> thumbnailBitmaps = new ArrayList();
    private FilterListView filterList;
    private FrameLayout canvasLayout;
    private Button backButton;
    private Button saveButton;
    private Button effectButton;
    private Button adjustButton;
    private FrameLayout confirmLayout;
    private View compareTouchView;
    private SeekBar effectSeekBar;
    private SeekBar softSeekBar;
    private FrameLayout filterPanel;
    private FrameLayout effectPanel;
    private FrameLayout adjustPanel;
    private TextView valueText;
    private TextView labelText;
    private RelativeLayout seekBarPanel;
    private ImageView photoView;
    private TemplateData templateInfo;
    private ImageProcessor photoProcessor;
    private boolean ready;
    /**
     * Source photos: BitmapSourceManager's list on the camera path, or reduced to the first
     * decoded image on the album path.
     */
    private ArrayList<Bitmap> originalBitmaps = new ArrayList();
    private boolean fromAlbum = false;
    /**
     * 10000 is the default and means no preselection: processBitmaps selects this id in the filter
     * list only when it differs from 10000.
     */
    private int initialFilterId = 10000;
    private int initialGroupId = 100;
    /**
     * When true, softLevel starts at 0.6 instead of 0.0.
     */
    private boolean softenEnabled = true;
    private boolean slimFaceEnabled = true;
    private boolean blurEnabled = false;
    private boolean cornerEnabled = false;
    private String filterName;
    private int filterId;
    private TextView filterNameView;
    /**
     * Opacity of filteredLayout and effectLayout, set from the effect seek bar as progress / 100.
     * It is also the end alpha of fadeIn after each render and the level sent by
     * reportFilterStats.
     */
    private float effectLevel = 1.0f;
    private float softLevel = 0.0f;
    private FrameLayout slideTipView;
    private FrameLayout randomTipView;
    /**
     * Toggle state for the effect and adjust panels when the effect item is tapped;
     * hideAdjustPanels resets it to false.
     */
    private boolean panelVisible = false;
    private BroadcastReceiver filterReceiver = null;
    /**
     * Fed every event by compareTouchView's touch listener. Each callback returns false, but that
     * listener returns true itself, so the whole touch sequence keeps arriving.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Any touch on the photo dismisses both tips, and dismissing a visible tip stores a
            // preference so it does not come back.
            hideRandomTip();
            hideSlideTip();
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
            Log.v("PhotoAddFilterActivity", "onShowPress");
            // A held press hides three of the layouts and leaves mainImageLayout showing for
            // comparison; compareTouchView's ACTION_UP makes them visible again.
            originalLayout.setVisibility(View.INVISIBLE);
            effectLayout.setVisibility(View.INVISIBLE);
            filteredLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            Log.v("PhotoAddFilterActivity", "onSingleTapUp");
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float startX = e1.getX();
            float endX = e2.getX();
            float startY = e1.getY();
            float endY = e2.getY();
            float dx = Math.abs(endX - startX);
            float dy = Math.abs(endY - startY);
            float absVelocityX = Math.abs(velocityX);
            // A fling counts only when horizontal travel beats vertical travel by more than 50 px,
            // and then needs over 50 px in one direction. Example: start (300, 400), end (150,
            // 420) gives dx 150 and dy 20, and 150 − 20 = 130 > 50. Then 300 − 150 = 150 > 50, so
            // nextOneSelected(true) is called.
            if (dx - dy > 50 && absVelocityX > 0) {
                if (startX - endX > 50) {
                    //Screen came from Right Slider.
                    filterList.nextOneSelected(true);
                    Log.v("PhotoAddFilterActivity", "ScreenSliderRight");
                } else if (endX - startX > 50) {
                    //Screen came from Left Slider.
                    filterList.nextOneSelected(false);
                    Log.v("PhotoAddFilterActivity", "ScreenSliderLeft");
                }
            }
            return false;
        }
    };

    private FilterListView.FilterItemClickListener filterClickListener = new FilterListView.FilterItemClickListener() {
        @Override
        public void onItemClicked(int position, FilterItem item, boolean isEffect) {
            Log.v("PhotoAddFilterActivity", "filterClicked:" + item.name);
            // An effect item only toggles the panels and never renders anything. The adjust panel
            // toggles along with it only when there is exactly one source photo.
            if (isEffect) {
                panelVisible = !panelVisible;
                effectPanel.setVisibility(panelVisible ? View.VISIBLE : View.INVISIBLE);
                if (originalBitmaps != null && originalBitmaps.size() == 1) {
                    adjustPanel.setVisibility(panelVisible ? View.VISIBLE : View.INVISIBLE);
                }
            } else {
                try {
                    filterId = item.id;
                    // The list item carries only an id, and the full FilterInfo comes from
                    // FilterInfoManager. A null lookup drops the tap without feedback.
                    FilterInfo filterInfo = FilterInfoManager.getInstance().getFilterInfoById(filterId);
                    if (filterInfo != null) {
                        FilterProcessorFactory processorFactory = FilterProcessorFactory.getInstance(PhotoAddFilterActivity.this);
                        FilterEffect effect = processorFactory.createFilterEffect(filterInfo);
                        String filterName = item.name;
                        // The label shown after rendering uses the simplified or traditional
                        // Chinese name when the locale check matches, and otherwise the list
                        // item's own name.
                        if (DensityUtils.isSimplifiedChinese()) {
                            filterName = filterInfo.name_cn;
                        } else if (DensityUtils.isTraditionalChinese()) {
                            filterName = filterInfo.name_tw;
                        }
                        applyFilter(effect, filterName, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    ImageProcessor.ImageProcessCallback processorCallback = new ImageProcessor.ImageProcessCallback() {
        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onProcessed(ArrayList<Bitmap> originalBitmaps, int count) {
            Log.i("PhotoAddFilterActivity", "DidProcessed");
            // Only the first decoded bitmap is used. A null there means decoding failed, so the
            // user gets an error toast and the activity closes.
            Bitmap originalBitmap = originalBitmaps.get(0);
            if (originalBitmap == null) {
                Toast.makeText(getApplicationContext(), R.string.error_crop_image, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // originalBitmaps is cut down to that single image, so an album edit always works
                // on one photo.
                if (PhotoAddFilterActivity.this.originalBitmaps != null) {
                    PhotoAddFilterActivity.this.originalBitmaps.clear();
                    PhotoAddFilterActivity.this.originalBitmaps.add(originalBitmap);
                }
                // Layout configuration comes first because it picks templateInfo by ratio, and
                // applyFilter later reads that template. processBitmaps is posted so it runs after
                // this callback returns.
                PhotoAddFilterActivity.this.configureLayouts(PhotoAddFilterActivity.this.originalBitmaps);
                PhotoAddFilterActivity.this.mainImageLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        PhotoAddFilterActivity.this.processBitmaps();
                    }
                });
            }
        }
    };
    /**
     * True from the moment showProgress creates the dialog until hideProgress runs; applyFilter
     * ignores requests while it is set.
     */
    private boolean processing = false;
    private ProgressDialogHelper progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_add_filter);
        Intent intent = getIntent();
        templateId = 0;
        if (intent != null) {
            // Defaults for missing extras: template 0, camera path, no preselected filter (10000),
            // group 100, and both soften and slim-face enabled.
            templateId = intent.getIntExtra("TEMPLATE_ID", 0);
            fromAlbum = intent.getBooleanExtra("PHOTO_FROM_ALBUM", false);
            initialFilterId = intent.getIntExtra("FILTERINFO_ID", 10000);
            initialGroupId = intent.getIntExtra("GROUPINFO_ID", 100);
            softenEnabled = intent.getBooleanExtra("SOFTEN_ENABLE", true);
            slimFaceEnabled = intent.getBooleanExtra("SLIMFACE_ENABLE", true);
        }
        // Starting soften strength on the same 0–1 scale the soft seek bar writes: 0.6 when
        // enabled, 0.0 when not.
        softLevel = softenEnabled ? 0.6f : 0.0f;
        filterNameView = (TextView) findViewById(R.id.filter_name_view);
        filterNameView.setShadowLayer(5.0f, 3.0f, 2.0f, getResources().getColor(R.color.gray_5e));
        filterNameView.setVisibility(View.INVISIBLE);
        seekBarPanel = (RelativeLayout) findViewById(R.id.seek_bar_panel);
        valueText = (TextView) findViewById(R.id.value_text);
        labelText = (TextView) findViewById(R.id.label_text);
        seekBarPanel.setVisibility(View.INVISIBLE);
        this.ready = true;
        this.filterPanel = (FrameLayout) this.findViewById(R.id.filter_panel);
        photoContainer = (FrameLayout) findViewById(R.id.photo_container);
        this.filterPanel.setVisibility(View.INVISIBLE);
        this.filterList = (FilterListView) this.findViewById(R.id.filter_list);
        this.canvasLayout = (FrameLayout) this.findViewById(R.id.canvas_layout);
        this.backButton = (Button) this.findViewById(R.id.back_button);
        this.saveButton = (Button) this.findViewById(R.id.save_button);
        this.effectButton = (Button) this.findViewById(R.id.effect_button);
        this.adjustButton = (Button) this.findViewById(R.id.adjust_button);
        this.confirmLayout = (FrameLayout) this.findViewById(R.id.confirm_layout);
        this.effectSeekBar = (SeekBar) this.findViewById(R.id.effect_seek_bar);
        this.softSeekBar = (SeekBar) this.findViewById(R.id.soft_seek_bar);
        this.effectPanel = (FrameLayout) this.findViewById(R.id.effect_panel);
        this.adjustPanel = (FrameLayout) this.findViewById(R.id.adjust_panel);
        panelVisible = false;
        this.compareTouchView = findViewById(R.id.compare_touch_view);
        this.randomTipView = (FrameLayout) this.findViewById(R.id.random_tip_view);
        this.slideTipView = (FrameLayout) this.findViewById(R.id.slide_tip_view);
        this.mainImageLayout = (TRoundImageViewLayout) this.findViewById(R.id.main_image_layout);
        this.originalLayout = (TRoundImageViewLayout) this.findViewById(R.id.original_layout);
        this.filteredLayout = (TRoundImageViewLayout) this.findViewById(R.id.filtered_layout);
        this.effectLayout = (TRoundImageViewLayout) this.findViewById(R.id.effect_layout);
        this.photoView = (ImageView) this.findViewById(R.id.photo_view);
        if (!this.ready) {
            this.photoView.setVisibility(View.INVISIBLE);
        }
        // Album path: the URI strings are parsed and decoded asynchronously, and setup continues
        // in processorCallback.onProcessed. A missing list leaves nothing loaded.
        if (this.fromAlbum) {
            List<String> strings = intent.getStringArrayListExtra("URIS_FROM_ALBUM");
            if (strings != null) {
                ArrayList<Uri> uris = new ArrayList();
                for (int i = 0; i < strings.size(); i++) {
                    Uri uri = Uri.parse(strings.get(i));
                    uris.add(uri);
                }
                this.loadFromAlbum(uris);
            }
        } else {
            // Camera path: bitmaps and template are available at once, so the layouts are
            // configured immediately and bitmap copying is posted to run after onCreate returns.
            this.originalBitmaps = BitmapSourceManager.getInstance().getBitmaps();
            this.templateInfo = TemplateManager.getInstance().getTemplateById(this.templateId);
            this.configureLayouts(this.originalBitmaps);
            this.mainImageLayout.post(new Runnable() {
                @Override
                public void run() {
                    PhotoAddFilterActivity.this.processBitmaps();
                }
            });
        }
        // Bound after every view is found, since bindListeners dereferences each button and seek
        // bar; it also creates gestureDetector, which the compare touch listener uses.
        bindListeners();
        setupFilterList();
    }

    private void setupFilterList() {
        // The adapter is built from FilterFactory's item list, and taps on it reach
        // filterClickListener.
        filterList.setAdapter(new FilterAdapter(this, FilterFactory.getFilterItems()));
        filterList.setCommonListener(filterClickListener);
    }

    private void showSlideTip() {
        if (this.slideTipView == null) {
            return;
        }
        // The preference defaults to true, so the tip appears until it has been dismissed once.
        boolean visible = PrefsHelper.getBoolean("showSlideTip", true);
        if (visible) {
            this.slideTipView.setVisibility(View.VISIBLE);
        }
    }

    private void hideSlideTip() {
        // The preference is written only when the tip was actually visible, so calls from onDown
        // or onDestroy before it ever showed change nothing.
        if (this.slideTipView != null && this.slideTipView.getVisibility() == View.VISIBLE) {
            this.slideTipView.setVisibility(View.INVISIBLE);
            PrefsHelper.putBoolean("showSlideTip", false);
        }
    }

    private void showRandomTip() {
        if (this.randomTipView == null) {
            return;
        }
        boolean visible = PrefsHelper.getBoolean("showRandomTip", true);
        if (visible) {
            this.randomTipView.setVisibility(View.VISIBLE);
        }
    }

    private void hideRandomTip() {
        if (this.randomTipView != null && this.randomTipView.getVisibility() == View.VISIBLE) {
            this.randomTipView.setVisibility(View.INVISIBLE);
            PrefsHelper.putBoolean("showRandomTip", false);
        }
    }

    /**
     * Registers filterReceiver for ActionConstants.RECEIVER_ACTION; onStart calls it on each
     * start.
     */
    protected void registerFilterReceiver() {
        IntentFilter entry = new IntentFilter();
        entry.addAction(ActionConstants.RECEIVER_ACTION);
        registerReceiver(filterReceiver, entry);
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerFilterReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregistered only when filterReceiver is non-null.
        if (filterReceiver != null) {
            unregisterReceiver(filterReceiver);
        }
        // Dismissing the tips here stores the seen flag if the activity closes while a tip is
        // showing.
        hideSlideTip();
        hideRandomTip();
        // The dialog is dismissed directly here because hideProgress skips dismissal once the
        // activity is finishing.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void showProgress() {
        // A dialog is created only when none exists, so overlapping calls from processBitmaps,
        // applyFilter and saveAndShare share one dialog and one processing flag. Cancelling the
        // dialog runs hideProgress.
        if (this.progressDialog == null) {
            Log.v("PhotoAddFilterActivity", "PhotoAddFilterActivity ShowProcessBar");
            this.processing = true;
            this.progressDialog = ProgressDialogHelper.show(PhotoAddFilterActivity.this, "", true, false, new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    PhotoAddFilterActivity.this.hideProgress();
                }
            }, false);
        }
    }

    private void hideProgress() {
        Log.v("PhotoAddFilterActivity", "PhotoAddFilterActivity HideProcessBar");
        // processing is cleared on every call, even when the dialog is kept because the activity
        // is finishing. After a normal dismissal the reference is null, so later calls only reset
        // the flag.
        this.processing = false;
        if (this.progressDialog != null && !PhotoAddFilterActivity.this.isFinishing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * Draws the view at its on-screen size into a new ARGB_8888 bitmap. Returns null when the view
     * has not been laid out yet, that is, when its width or height is zero.
     */
    private Bitmap captureView(View view) {
        Bitmap bitmap = null;
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Shows the progress dialog, then copies each source bitmap on a worker thread. The UI-thread
     * step afterwards hides the dialog and, unless the default 10000 was kept, selects
     * initialFilterId in the filter list.
     */
    private void processBitmaps() {
        showProgress();
        captureView(mainImageLayout);
        Thread bt = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (originalBitmaps != null) {
                        for (Bitmap bitmap : originalBitmaps) {
                            Bitmap newbmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                            Log.d("PhotoAddFilterActivity", "bmp width:" + newbmp.getWidth() + " height:" + newbmp.getHeight());
                            long st = new Date().getTime();
                            Log.d("PhotoAddFilterActivity", "operation PreProcess time:" + String.valueOf(st));
                            Log.d("PhotoAddFilterActivity", "operation PreProcess spare time:" + String.valueOf(new Date().getTime() - st));
                            bitmapCopies.add(newbmp);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                if (initialFilterId != 10000) {
                                    filterList.setItemSelectedById(initialFilterId);
                                }
                            }
                        });
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    });
                }
            }
        });
        bt.start();
    }
    /**
     * Renders effect on the first copied bitmap and shows it in filteredLayout, then 300 ms later
     * in effectLayout. Calls with a null effect, or made while processing is true, are ignored.
     * The original effect skips rendering, shows the unmodified copies, and updates effectLayout
     * after 700 ms.
     */
    private void applyFilter(final FilterEffect effect, final String name, final boolean showLabel) {
        try {
            if (effect != null && !processing) {
                // Stored before rendering; reportFilterStats later sends this name.
                filterName = name;
                Log.d("PhotoAddFilterActivity", "start  do filter operation:" + name);
                if (effect.isOriginal) {
                    filteredLayout.updateBitmaps(bitmapCopies);
                    // fade_in with isOut false leaves filteredLayout visible after the animation
                    // ends.
                    animateView(filteredLayout, R.anim.fade_in, false);
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    effectLayout.updateBitmaps(bitmapCopies);
                                }
                            }
                            , 700);
                } else {
                    // Raises processing so further taps are ignored until this render's
                    // hideProgress runs.
                    showProgress();
                    Thread bt = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The worker thread only posts work, so the copy and render below
                                // run on the UI thread. This runnable is queued before the one
                                // from the finally block, so the render runs first and the dialog
                                // closes after it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("PhotoAddFilterActivity", "finished do filter operation:" + name);
                                        // The render input is a fresh copy of bitmapCopies[0].
                                        // Only the first photo is filtered, and the bitmap in
                                        // bitmapCopies is never handed to the renderer.
                                        Bitmap newbmp = bitmapCopies.get(0).copy(Bitmap.Config.ARGB_8888, true);
                                        Bitmap filteredBitmap = FilterRenderer.renderFilter(PhotoAddFilterActivity.this, newbmp, effect, 1.0f);
                                        filterResults.clear();
                                        filterResults.add(filteredBitmap);
                                        // filterResults holds exactly one bitmap here, so the
                                        // result is displayed only for a template with exactly one
                                        // part; for any other template nothing on screen changes.
                                        if (filterResults.size() == templateInfo.parts.size() && filteredLayout != null) {
                                            filteredLayout.updateBitmaps(filterResults);
                                            // Fades from transparent up to effectLevel, the same
                                            // alpha the effect seek bar sets on the layout.
                                            fadeIn(filteredLayout, effectLevel);
                                            // After 300 ms, the same length as the fade, the name
                                            // label plays if requested, effectLayout gets the same
                                            // result, and both tips are offered.
                                            new Handler().postDelayed(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (showLabel) {
                                                                filterNameView.setText(name);
                                                                showNameLabel();
                                                            }
                                                            effectLayout.updateBitmaps(filterResults);
                                                            showSlideTip();
                                                            showRandomTip();
                                                        }
                                                    }
                                                    , 300);
                                        }
                                    }
                                });
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            } finally {
                                // Runs on every outcome and is queued behind the render runnable.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                    }
                                });
                            }
                        }
                    });
                    bt.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Animates the view from transparent to alpha over 300 ms. fillAfter is false, so afterwards
     * the view shows its own alpha again. With alpha 0, which the seek bar at zero gives, no
     * animation starts.
     */
    private void fadeIn(final View view, float alpha) {
        if (view != null && alpha > 0.0f) {
            AlphaAnimation ad = new AlphaAnimation(0.0f, alpha);
            ad.setDuration(300);
            ad.setFillAfter(false);
            ad.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.e("PhotoAddFilterActivity", "PhotoAddFilterActivity startViewFadeAnimation " + view.toString());
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(ad);
        }
    }
    /**
     * Plays activity_enter, starts filter_name_out when that ends, and hides the label when the
     * second one ends, so the label is visible only while the two animations run.
     */
    private void showNameLabel() {
        this.filterNameView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(InstaCameraApplication.appContext, R.anim.activity_enter);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                Animation anim = AnimationUtils.loadAnimation
                        (InstaCameraApplication.appContext, R.anim.filter_name_out);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        filterNameView.setVisibility(View.INVISIBLE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                filterNameView.startAnimation(anim);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        filterNameView.startAnimation(animation);
    }

    private void bindListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoAddFilterActivity.this.finish();
            }
        });
        this.effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoAddFilterActivity.this.showAdjustPanels();
                hideRandomTip();
            }
        });
        this.adjustButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a render or save is in progress, the adjust button does nothing.
                if (!processing) {
                    hideRandomTip();
                    hideSlideTip();
                }
            }
        });
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stats are reported before saving, using the current filterName and effectLevel.
                PhotoAddFilterActivity.this.reportFilterStats();
                PhotoAddFilterActivity.this.hideRandomTip();
                PhotoAddFilterActivity.this.saveAndShare();
            }
        });
        this.confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the confirm area closes both panels and resets panelVisible.
                hideAdjustPanels();
            }
        });
        this.compareTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_UP is handled directly, restoring the three layouts hidden by
                // onShowPress. Every event, including that one, then goes to gestureDetector, and
                // returning true keeps the full touch sequence coming to this view.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        originalLayout.setVisibility(View.VISIBLE);
                        filteredLayout.setVisibility(View.VISIBLE);
                        effectLayout.setVisibility(View.VISIBLE);
                        break;
                }
                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });
        this.effectSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                Log.v("PhotoAddFilterActivity", "onProgressChanged：" + progress);
                try {
                    labelText.setText(PhotoAddFilterActivity.this.getString(R.string.effect));
                    // Shows the raw progress, for example "+ 75".
                    PhotoAddFilterActivity.this.valueText.setText(String.format("+ %d", progress));
                    // Progress maps linearly to opacity: 75 gives effectLevel 0.75, set on both
                    // result layouts at once with no re-render.
                    PhotoAddFilterActivity.this.effectLevel = (float) progress / 100.0f;
                    PhotoAddFilterActivity.this.filteredLayout.setAlpha(PhotoAddFilterActivity.this.effectLevel);
                    PhotoAddFilterActivity.this.effectLayout.setAlpha(PhotoAddFilterActivity.this.effectLevel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.v("PhotoAddFilterActivity", "onStartTrackingTouch");
                if (seekBarPanel != null) {
                    seekBarPanel.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.v("PhotoAddFilterActivity", "onStopTrackingTouch:" + seekBar.getProgress());
                if (seekBarPanel != null) {
                    seekBarPanel.setVisibility(View.INVISIBLE);
                }
                // The label and value are cleared on release, so the next drag starts without the
                // old text.
                labelText.setText("");
                valueText.setText("");
            }
        });
        this.softSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                try {
                    labelText.setText(PhotoAddFilterActivity.this.getString(R.string.soft));
                    PhotoAddFilterActivity.this.valueText.setText(String.format("+ %d", i));
                    // Stored as progress / 100, for example 40 becomes 0.4. No layout alpha or
                    // render is changed here.
                    softLevel = (float) i / 100.0f;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekBarPanel != null) {
                    seekBarPanel.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    int progress = seekBar.getProgress();
                    // Read again from the seek bar on release, so softLevel matches the final
                    // thumb position.
                    softLevel = (float) progress / 100.0f;
                    if (seekBarPanel != null) {
                        seekBarPanel.setVisibility(View.INVISIBLE);
                    }
                    labelText.setText("");
                    valueText.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Created last. The compare touch listener dereferences it on each event, and touches
        // arrive only once onCreate has finished.
        gestureDetector = new GestureDetector(this, gestureListener);
    }

    /**
     * Shows both panels and scrolls the list to the current item before sliding the filter panel
     * in. panel_in with isOut false leaves the panel visible.
     */
    private void showAdjustPanels() {
        this.effectPanel.setVisibility(View.VISIBLE);
        this.adjustPanel.setVisibility(View.VISIBLE);
        if (filterList != null) {
            filterList.scrolltoCurrentItem();
        }
        animateView(filterPanel, R.anim.panel_in, false);
    }

    /**
     * panel_out with isOut true hides filterPanel when the animation ends.
     */
    private void hideAdjustPanels() {
        this.effectPanel.setVisibility(View.INVISIBLE);
        this.adjustPanel.setVisibility(View.INVISIBLE);
        panelVisible = false;
        animateView(filterPanel, R.anim.panel_out, true);
    }

    /**
     * Sizes photoContainer to the template ratio, places the mark image, converts each template
     * part's relative points to pixels and gives one config to all four layouts. Any exception is
     * printed and leaves the layouts unconfigured.
     */
    private void configureLayouts(ArrayList<Bitmap> originalBitmaps) {
        try {
            // Album photos have no template id, so the template is chosen from the first image's
            // width/height ratio.
            if (fromAlbum) {
                Bitmap image = originalBitmaps.get(0);
                float ratio = (float) image.getWidth() / (float) image.getHeight();
                this.templateInfo = TemplateManager.getInstance().getTemplateByRatio(ratio);
                Log.e("PhotoAddFilterActivity", "template ratio:" + String.valueOf(ratio));
            }
            if (this.templateInfo != null && this.filteredLayout != null && originalBitmaps != null && originalBitmaps.size() > 0) {
                float tempRatio = this.templateInfo.ratio;
                float sw = getResources().getDisplayMetrics().widthPixels;
                // The available height is the screen height minus a reserved 120 dp.
                float sh = getResources().getDisplayMetrics().heightPixels - DensityUtils.dip2px(this, 120.0f);
                int rh = (int) sh;
                // Fits inside sw × sh: start at full height and derive the width, and if the
                // template is wider than the available area, use full width instead. Example: a
                // 1080 × 1920 screen where 120 dp is 360 px gives sh 1560. Ratio 0.75 first gives
                // width 1170, and since 0.75 > 1080/1560 ≈ 0.69, the size becomes 1080 × 1440.
                int rw = (int) (sh * tempRatio);
                if (tempRatio > sw / sh) {
                    rw = (int) sw;
                    rh = (int) (sw / tempRatio);
                }
                FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParam.gravity = Gravity.CENTER;
                layoutParam.width = rw;
                layoutParam.height = rh;
                photoContainer.setLayoutParams(layoutParam);
                filteredLayout.setBackgroundColor(Color.WHITE);
                mainImageLayout.setBackgroundColor(Color.WHITE);
                originalLayout.setBackgroundColor(Color.WHITE);
                effectLayout.setBackgroundColor(Color.WHITE);
                FrameLayout.LayoutParams layoutParam1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParam1.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                // The mark scales with photo width relative to 1920 px, times 0.8: rw 1080 gives
                // markScale 0.45.
                float markScale = 0.8f * rw / 1920.0f;
                Bitmap markBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo_mark);
                float markW = markBitmap.getWidth();
                float markH = markBitmap.getHeight();
                float density = getResources().getDisplayMetrics().density;
                // A 300 px-wide decoded mark at density 3 with markScale 0.45 gives 300 / 3 × 3 ×
                // 0.45 = 135 px. At density 2 the same width gives about 202 px.
                layoutParam1.width = (int) (markW / density * 3.0f * markScale);
                layoutParam1.height = (int) (markScale * (markH / density * 3.0f));
                layoutParam1.bottomMargin = DensityUtils.dip2px(this, 5.0f);
                layoutParam1.rightMargin = DensityUtils.dip2px(this, 5.0f);
                photoView.setLayoutParams(layoutParam1);
                List<List<Point>> pointsArray = new ArrayList();
                List<List<PointF>> cornerPointsArray = new ArrayList();
                //first adjust template
                for(int i = 0; i < templateInfo.parts.size(); ++i) {
                    TemplatePart part = templateInfo.parts.get(i);
                    List<PointF> relativePoints = part.points;
                    List<Point> adjustedPoints = new ArrayList();
                    for(int j = 0; j < relativePoints.size(); ++j) {
                        float x = (float) rw * relativePoints.get(j).x;
                        float y = (float) rh * relativePoints.get(j).y;
                        adjustedPoints.add(new Point((int) x, (int) y));
                    }
                    pointsArray.add(adjustedPoints);
                    cornerPointsArray.add(part.cornerPoints);
                }

                // Parts are separated by a 2 dp margin; a single-part template gets none.
                int margin = templateInfo.parts.size() == 1 ? 0 : DensityUtils.dip2px(this, 2.0f);
                PhotoTemplateConfig config = new PhotoTemplateConfig(pointsArray, cornerPointsArray, originalBitmaps, 0, false, true, 0.0f);
                config.setMargin(margin);
                filteredLayout.configByInfo(config);
                mainImageLayout.configByInfo(config);
                originalLayout.configByInfo(config);
                effectLayout.configByInfo(config);
                // Camera photos are saved automatically when the auto-save gate is on, which is
                // the default; album photos never are.
                if (!fromAlbum && FeatureGate.getBoolean(FeatureGate.KEY_AUTO_SAVE, PhotoAddFilterActivity.this, true)) {
                    this.saveInBackground();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits one second, then captures originalLayout at 1.5× scale, saves it, and passes the file
     * path to CacheDirs.scanFile. Any exception ends the thread without notice. The capture is
     * null while originalLayout has zero size.
     */
    private void saveInBackground() {
        Thread bt = new Thread(new Runnable(){

            public void run() {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                try {
                    Bitmap bitmap = PhotoAddFilterActivity.this.captureEffectView();
                    File outputFile = CacheDirs.saveBitmap(bitmap);
                    if (outputFile != null) {
                        CacheDirs.scanFile(outputFile.getAbsolutePath(), PhotoAddFilterActivity.this);
                    }
                } catch (Exception e) {
                    return;
                }
            }
        });
        bt.start();
    }

    private void saveAndShare() {
        showProgress();
        // The container is drawn on the UI thread before the worker starts, and only the file
        // write runs in the background. The saved image is therefore what was on screen when Save
        // was tapped.
        final Bitmap bitmap = captureView(photoContainer);
        Thread bt = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File outputFile = CacheDirs.saveBitmap(bitmap);
                    // A null file means the save failed, so the user gets a toast.
                    if (outputFile == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.show(PhotoAddFilterActivity.this, R.string.photo_share_save_fail);
                                hideProgress();
                            }
                        });
                    } else {
                        CacheDirs.scanFile(outputFile.getAbsolutePath(), PhotoAddFilterActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    });
                } finally {
                    // Runs on every path, so failure paths hide the dialog twice; the later call
                    // finds progressDialog already null once the first has dismissed it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    });
                }
            }
        });
        bt.start();
    }

    /**
     * Called only from saveInBackground. Returns null when originalLayout has zero width or
     * height.
     */
    private Bitmap captureEffectView() {
        Bitmap bitmap = null;
        if (this.originalLayout != null && this.originalLayout.getWidth() > 0 && this.originalLayout.getHeight() > 0) {
            // The capture is drawn 1.5 times larger than on screen: a 720x960 layout yields a
            // 1080x1440 bitmap. The draw filter adds anti-aliasing and bitmap filtering for the
            // upscaled draw.
            bitmap = Bitmap.createBitmap((int) ((float) this.originalLayout.getWidth() * 1.5f), (int) ((float) this.originalLayout.getHeight() * 1.5f), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.scale(1.5f, 1.5f);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            this.originalLayout.draw(canvas);
        }
        return bitmap;
    }
    /**
     * Same as animateViews with no second view.
     */
    private void animateView(View view, int animResId, boolean isOut) {
        animateViews(view, null, animResId, isOut);
    }

    /**
     * Makes the views visible, then plays animResId on view only. When it ends, view is hidden
     * only if isOut is true, while view2, when given, is always hidden.
     */
    private void animateViews(final View view, final View view2, int animResId, final boolean isOut) {
        view.setVisibility(View.VISIBLE);
        if (view2 != null) {
            view2.setVisibility(View.VISIBLE);
        }
        Animation animation = AnimationUtils.loadAnimation(InstaCameraApplication.appContext, animResId);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if (isOut) {
                    view.setVisibility(View.INVISIBLE);
                }
                if (view2 != null) {
                    view2.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Configures ImageProcessor with the URIs and a maximum size from ImageSizeProvider, then
     * starts it; results arrive in processorCallback. A failure while starting is only printed,
     * and the screen stays without a photo.
     */
    private void loadFromAlbum(ArrayList<Uri> uris) {
        try {
            this.photoProcessor = new ImageProcessor();
            photoProcessor.setCallback(this.processorCallback);
            photoProcessor.setUris(uris);
            int resolution = ImageSizeProvider.getMaxSize(1);
            photoProcessor.setTargetSize(resolution);
            photoProcessor.startProcess(new ArrayList[]{uris});
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    /**
     * Logs the last requested filter name, null if none was requested, and the strength as a whole
     * percentage, so effectLevel 0.75 becomes "75". The blur and corner flags are logged too, and
     * they stay false in this class.
     */
    private void reportFilterStats() {
        Map<String, String> map = new HashMap();
        map.put("filtername", filterName);
        map.put("filterLevel", String.valueOf((int) (effectLevel * 100.0f)));
        map.put("blurenable", String.valueOf(blurEnabled));
        map.put("cornerenable", String.valueOf(cornerEnabled));
        DebugLogger.logEvent(map);
    }
    /**
     * Pops the top back-stack fragment and reports whether there was one. Any Throwable yields
     * false, and then the caller exits.
     */
    public boolean popFragment() {
        try {
            FragmentManager fm = this.getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                fm.popBackStack();
                ft.commitAllowingStateLoss();
                return true;
            }
        } catch (Throwable e) {
            return false;
        }
        return false;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the Back key counts, not auto-repeats. A back-stack fragment is
        // popped first, and the activity exits only when there is none.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!this.popFragment()) {
                this.exitActivity();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void exitActivity() {
        this.finish();
        // Set right after finish so the slide transition applies to this exit.
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
