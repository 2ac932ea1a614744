/*
 * Drives the main screen: a two-card pager whose scrolling moves the tab bar's background colour,
 * a splash overlay that fades out, and camera and gallery buttons. Each button stores its action
 * in funcType and checks runtime permissions. It then either calls proceedWithFunc at once or
 * leaves it to onRequestPermissionsResult, which reads funcType again to open the camera or the
 * photo picker. A picked image returns through onActivityResult and goes to the editor as a URI
 * string. onCreate also keeps an open counter in preferences and logs the installer source until a
 * flag records that it was done.
 */
package com.brinedor.starcamera.camera;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.brinedor.fotoproedit.activity.HKProEditAdjustActivity;
import com.brinedor.starcamera.main.FullscreenActivity;
import com.brinedor.starcamera.main.photoselector.SinglePhotoSelectorActivity;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.kujieffect.hujieffect.vhs.editor.camcorder.R;
import com.viewpagerindicator.CirclePageIndicator;
import com.taltevel.VirgoX;

import java.util.ArrayList;

import unnamed.DensityUtils;
import unnamed.PermissionChecker;
import unnamed.DeviceUtils;
import unnamed.EventLogger;
import unnamed.DebugLogger;
import unnamed.PrefsHelper;
import unnamed.ToastHelper;

public class MainActivity extends FullscreenActivity {
    private AdView banner;

    private FrameLayout cameraButton;
    private FrameLayout galleryButton;

    private NativeAd nativeAd;
    private NativeAdLayout nativeAdLayout;
    UnifiedNativeAd nativeAd_2;

    /**
     * Remembers which button was tapped so the action can still run after an asynchronous
     * permission grant; Default makes proceedWithFunc do nothing.
     */
    public static enum MainFuncType {
        Default,
        OnAviaryBtnClicked_Camera,
        doRecordMovie_Camera,
    }

    /**
     * Set by each button handler before any permission request and read later by proceedWithFunc.
     * It keeps the most recently tapped action, so a grant result runs whichever button was
     * pressed last.
     */
    private MainFuncType funcType = MainFuncType.Default;

    /**
     * Preferences key whose true value marks that the installer source has already been logged.
     */
    private final String INSTALLER_FLAG_KEY = "hasPostInstaller";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VirgoX.init(this);

        setContentView(R.layout.activity_selfie_main);
        initFbAds.loadBanner(this, banner);
        initFbAds.loadNativeAd(this, nativeAd, nativeAdLayout);

        RemoteMoreAppUtils.getDataMoreApp(this);
        ActionMoreApp.ShowDialogMore(this);


        cameraButton = (FrameLayout) findViewById(R.id.camera_button);
        galleryButton = (FrameLayout) findViewById(R.id.gallery_button);

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCameraClicked();
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGalleryClicked();
            }
        });

        // Must run before anything reads pageIds. It fills that list, and both the scroll listener
        // and startColorAnimation size their work by it.
        setupViewPager();

        recordAppOpen();
        recordInstallerSource();


        // Called last so the splash view is added to the content frame after the layout and sits
        // on top of everything set up above.
        showSplashScreen();
    }

    /**
     * The flag is written only after both logs have run. An exception anywhere before putBoolean
     * leaves it false, so the attempt repeats on the next onCreate. A null installer package is
     * logged as the text "null" and selects the HASNOINSTALLER device event.
     */
    private void recordInstallerSource() {

        try {
            boolean hasRecordInstaller = PrefsHelper.getBoolean(INSTALLER_FLAG_KEY, false);

            if (!hasRecordInstaller) {
                String packageName = this.getPackageName();
                String installerPackageName = this.getPackageManager().getInstallerPackageName(packageName);

                String installerEvent = "GOOGLESOURCE";
                String installerValue = (null != installerPackageName) ? installerPackageName : "null";

                DebugLogger.logEvent("INSTALLERSOURCE", installerEvent, installerValue);
                EventLogger.logEvent("INSTALLERSOURCE", installerEvent, installerValue);

                Log.d("LYH", "installer packageName:" + installerValue);


                if (null != installerPackageName) {
                    DebugLogger.logEvent("INSTALLERSOURCE_DEVICE", "HASINSTALLER", DeviceUtils.getDeviceInfo());
                    EventLogger.logEvent("INSTALLERSOURCE_DEVICE", "HASINSTALLER", DeviceUtils.getDeviceInfo());
                } else {
                    DebugLogger.logEvent("INSTALLERSOURCE_DEVICE", "HASNOINSTALLER", DeviceUtils.getDeviceInfo());
                    EventLogger.logEvent("INSTALLERSOURCE_DEVICE", "HASNOINSTALLER", DeviceUtils.getDeviceInfo());
                }

                PrefsHelper.putBoolean(INSTALLER_FLAG_KEY, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    /**
     * Drawable ids of the pages. Its size drives both the scroll-to-time mapping and how many
     * colours the animator receives.
     */
    private ArrayList<Integer> pageIds = new ArrayList<>();


    private void setupViewPager() {
        int[] imgs = {
                R.drawable.main_card_1,
                R.drawable.main_card_2};
        for (int i = 0; i < imgs.length; i++)
            pageIds.add(imgs[i]);

        viewPager = (ViewPager) findViewById(R.id.main_view_pager);

        CardPagerAdapter mAdapter = new CardPagerAdapter(imgs);
        viewPager.setAdapter(mAdapter);
        // Gap in pixels between adjacent pages. The offscreen limit equals the page count (2), so
        // both cards are kept alive together.
        viewPager.setPageMargin(200);
        viewPager.setOffscreenPageLimit(imgs.length);

        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(pageChangeListener);

        // Sizing runs in a posted runnable on the main thread after onCreate's current pass. The
        // card keeps an 8:9 width-to-height ratio, based on the height left after subtracting
        // dip2px(350), and is capped at five sixths of the screen width. Example: 2000 px height
        // minus 1050 px gives 950 px tall and 950*8/9 = 844 px wide; a 1080 px wide screen caps at
        // 900, so 844 stands.
        viewPager.post(new Runnable() {
            @Override
            public void run() {

                int scHeight = MainActivity.this.getResources().getDisplayMetrics().heightPixels;
                int screenWidth = MainActivity.this.getResources().getDisplayMetrics().widthPixels;


                int cal_height = scHeight - DensityUtils.dip2px(MainActivity.this, 350.0F);

                int cal_width = (int) (cal_height * 8.0 / 9.0f);

                int maxWidth = (int) (screenWidth * 5.0f / 6.0f);
                if (cal_width > maxWidth) {
                    cal_width = maxWidth;
                }

                // The cast requires the pager's parent in the layout to be a RelativeLayout; any
                // other parent throws ClassCastException here.
                RelativeLayout.LayoutParams pagerLayoutParam = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                pagerLayoutParam.width = cal_width;

                pagerLayoutParam.height = cal_height;

                viewPager.requestLayout();
            }
        });


        // Called after pageIds is filled, because the animator gets one colour per page.
        startColorAnimation();

    }

    // Scrolling the pager scrubs the background color animation
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Maps the pager's continuous position onto the animator's timeline without starting it.
        // With 2 pages totalOffset is 1, so position 0 at offset 0.5 gives 1500 ms, halfway
        // between the two colours. A single page gives 0 and skips the division.
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int totalOffset = pageIds.size() - 1;
            if (totalOffset > 0) {
                float globalOffset = position + positionOffset;

                // The 3000 must match the animator's duration so the last page lands exactly on
                // the final colour.
                int currentPlayTime = (int) (globalOffset / totalOffset * 3000f);

                // colorAnimator stays null if startColorAnimation threw before creating it.
                if (null != colorAnimator) {
                    colorAnimator.setCurrentPlayTime(currentPlayTime);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    private ValueAnimator colorAnimator;

    /**
     * Configures an animator on the tab bar's backgroundColor property, but start is not called
     * here; its value moves only through setCurrentPlayTime in the scroll listener. Any exception
     * ends the method silently.
     */
    private void startColorAnimation() {

        try {
            String[] colors = new String[]{
                    "#FCF7F7",
                    "#FCFBF7",
            };

            final FrameLayout tabBar = (FrameLayout) this.findViewById(R.id.tabbar);

            if (colorAnimator == null) {
                // Created only once; the single initial colour is replaced by setIntValues below.
                colorAnimator = ObjectAnimator.ofInt(tabBar, "backgroundColor", new int[]{Color.parseColor("#FFF7DB")});
            }

            int totalColorCount = pageIds.size();
            int[] intColors = new int[totalColorCount];


            // Fallback used when a colour entry is null or fails to parse.
            int defaultColor = 16578551;
            // One colour per page, with colors indexed by page position, so the string array needs
            // at least as many entries as pageIds.
            for (int i = 0; i < totalColorCount; i++) {
                if (colors == null || colors.length <= 0) {
                    break;
                }

                int singleColor = defaultColor;
                if (colors[i] != null) {
                    // A malformed colour string keeps the fallback instead of aborting the loop.
                    try {
                        singleColor = Color.parseColor(colors[i]);
                    } catch (Exception e) {

                    }
                }
                intColors[i] = singleColor;

            }

            // With no pages the animator keeps its single initial colour.
            if (intColors.length > 0) {
                colorAnimator.setIntValues(intColors);
            }

            // ArgbEvaluator blends each channel separately. Without it the packed ints would be
            // interpolated as plain numbers and pass through unrelated colours. The linear
            // interpolator keeps colour change proportional to scroll distance.
            colorAnimator.setEvaluator(new ArgbEvaluator());
            colorAnimator.setInterpolator(new LinearInterpolator());

            colorAnimator.setDuration(3000L);

            // Invalidates the tab bar on each value change so the new background is redrawn.
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {

                    if (tabBar != null)
                        tabBar.invalidate();
                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Each page is a freshly inflated card whose root view is also the key object the pager
     * tracks, which is why isViewFromObject compares identity.
     */
    class CardPagerAdapter extends PagerAdapter {
        int[] resIds;

        public CardPagerAdapter(int[] ids) {
            resIds = ids;
        }

        @Override
        public int getCount() {
            return resIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with a null root, so the card's own root layout params are dropped and
            // full-size params are supplied in addView.
            FrameLayout view = (FrameLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_main_card, null);
            ImageView photoView = (ImageView) view.findViewById(R.id.iv_main_view);
            photoView.setImageResource(resIds[position]);
            container.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Removes only this page's view; if the key is not a FrameLayout, it falls back to
            // clearing the whole container.
            if (object instanceof FrameLayout) {
                container.removeView((FrameLayout) object);
            } else {
                container.removeAllViews();
            }
        }
    }


    /**
     * Lays the splash view over the activity's content frame and fades it after a 500 ms delay.
     * Fill-after holds the faded state until the end callback detaches the view.
     */
    private void showSplashScreen() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View splashView = inflater.inflate(R.layout.splash_screen, null);
        final ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        contentView.addView(splashView);
        Animation fadeout = AnimationUtils.loadAnimation(this, R.anim.splash_fade_out);
        fadeout.setFillAfter(true);
        fadeout.setStartOffset(500);
        fadeout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes the view only while it is still a child of the same frame, so a repeated
                // callback or earlier removal does nothing.
                if (splashView.getParent() == contentView) {
                    contentView.removeView(splashView);

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        splashView.startAnimation(fadeout);


    }


    /**
     * funcType is set before the check because a deferred grant comes back through
     * onRequestPermissionsResult, which reads it again. Only storage write permission is
     * requested, under the code whose branch reads the first result.
     */
    private void onGalleryClicked() {
        funcType = MainFuncType.OnAviaryBtnClicked_Camera;

        boolean hasPermission = PermissionChecker.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});

        if (hasPermission) {
            proceedWithFunc();
        } else {
            PermissionChecker.requestPermissions(this, REQUEST_CODE_SELECT_IMAGE_SHOW_ADS, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    /**
     * Storage, camera and audio are all needed. funcType is set first so the grant callback opens
     * the camera.
     */
    private void onCameraClicked() {

        funcType = MainFuncType.doRecordMovie_Camera;

        String[] required_permission_names = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

        boolean hasPermission = PermissionChecker.hasPermissions(this, required_permission_names);

        if (hasPermission) {
            proceedWithFunc();
        } else {
            // The case for this code requires every permission to be granted.
            PermissionChecker.requestPermissions(this, REQUEST_CODE_CAMERA_NEW, required_permission_names);
        }
    }

    /**
     * Logs the feature to both loggers and starts the camera screen. overridePendingTransition
     * follows startActivity so it applies to that transition.
     */
    private void openCamera() {

        DebugLogger.logFeatureOpened("Camera");
        EventLogger.logFeatureOpened("Camera");
        Intent cameraIntent = new Intent(this, HKActivityCameraNew.class);
        startActivity(cameraIntent);

        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
    }

    /**
     * Started for a result so the picked image returns to onActivityResult under
     * REQUEST_CODE_SELECT_IMAGE.
     */
    private void openGallery() {

        DebugLogger.logFeatureOpened("Gallery");
        EventLogger.logFeatureOpened("Gallery");

        Intent photoPickerIntent = new Intent(MainActivity.this, SinglePhotoSelectorActivity.class);
        startActivityForResult(photoPickerIntent, REQUEST_CODE_SELECT_IMAGE);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Request codes for the permission callbacks and the picker result; they must stay distinct so
     * each callback branch matches one request.
     */
    private final static int REQUEST_CODE_CAMERA_NEW = 251;
    private final static int REQUEST_CODE_SELECT_IMAGE = 0x30f;
    private final static int REQUEST_CODE_STORAGE_CARE = 252;
    private final static int REQUEST_CODE_SELECT_IMAGE_SHOW_ADS = 253;

    /**
     * Increments a stored open counter on every onCreate; a stored 4 becomes 5. Also clears a
     * first-open flag whose key includes the app version, so each new version starts with the flag
     * true again.
     */
    private void recordAppOpen() {
        int appOpenCount = PrefsHelper.getInt("APP_OPEN_TIME", 0);
        boolean isFistOpen = PrefsHelper.getBoolean("APP_FIRST_OPEN" + DeviceUtils.getAppVersion(this), true);

        if (isFistOpen) {
            PrefsHelper.putBoolean("APP_FIRST_OPEN" + DeviceUtils.getAppVersion(this), false);
        }
        appOpenCount++;
        PrefsHelper.putInt("APP_OPEN_TIME", appOpenCount);
    }


    /**
     * True during the 2000 ms window after a first back press; a second press inside it finishes
     * the activity.
     */
    private boolean exitPending = false;

    private void closeApp() {
        finish();
    }


    /**
     * Dispatches on funcType; Default, the initial value, matches neither branch and does nothing.
     */
    private void proceedWithFunc() {
        if (funcType == MainFuncType.OnAviaryBtnClicked_Camera) {
            openGallery();
        } else if (funcType == MainFuncType.doRecordMovie_Camera) {
            openCamera();
        }
    }

    /**
     * super.onBackPressed is not called, so a single press never closes the screen. The reset
     * runnable runs on the main thread's handler.
     */
    @Override
    public void onBackPressed() {
        if (!exitPending) {
            Toast.makeText(this, R.string.exit_app, Toast.LENGTH_SHORT).show();
            exitPending = true;
            // cancel in 2 seconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        } else {
            closeApp();
            this.finish();
        }
    }

    /**
     * Handles only a successful picker result. Null data means no intent came back and shows a
     * toast; otherwise the URI goes to the editor as a string extra, and a null URI opens nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SELECT_IMAGE) {
                if (data == null) {
                    String photo_picker_not_found = this.getResources().getString(R.string.photoPickerNotFoundText1);

                    ToastHelper.show(this, photo_picker_not_found);
                } else {
                    DebugLogger.logFeatureResult("Gallery");
                    EventLogger.logFeatureResult("Gallery");
                    Uri fileUri = data.getData();
                    if (fileUri != null) {
                        Intent intent = new Intent(this, HKProEditAdjustActivity.class);
                        intent.putExtra(HKProEditAdjustActivity.EXTRA_IMAGE_URI, fileUri.toString());
                        startActivity(intent);
                    }

                }
            }
        }

    }

    /**
     * An empty grantResults array, delivered when the request is interrupted, changes nothing in
     * any branch. Each granting branch calls proceedWithFunc, which runs the action stored in
     * funcType rather than one tied to the request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_CAMERA_NEW: {
                if (grantResults.length > 0) {
                    boolean granted = true;
                    // Any single denial cancels; for example, storage and camera granted but audio
                    // denied opens nothing.
                    for (int i = 0; i < grantResults.length; ++i) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            granted = false;
                            break;
                        }
                    }

                    if (granted) {
                        proceedWithFunc();
                    }
                }
            }
            break;

            case REQUEST_CODE_SELECT_IMAGE_SHOW_ADS: {

                if (grantResults.length > 0) {
                    // Only the first result is read, since this request asks for a single
                    // permission.
                    boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (granted) {
                        proceedWithFunc();
                    }
                }
            }
            break;
            case REQUEST_CODE_STORAGE_CARE: {
                if (grantResults.length > 0) {
                    boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (granted) {
                        proceedWithFunc();
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
