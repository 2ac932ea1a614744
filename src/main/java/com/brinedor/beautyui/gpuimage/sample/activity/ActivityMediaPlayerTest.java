/*
 * Plays back a recorded video whose file path and dimensions come from the launching intent's
 * extras, and lets the user share, delete or leave it. onCreate binds the views and click
 * listeners and reads the extras. It then registers a one-shot layout listener that sizes the top
 * bar, a 3:4 video frame and the bottom bars once the screen is measured, and fades a hint layer
 * in and out after 500 ms. Share requests arrive from the buttons through onClick, from the scroll
 * view through onShare, or from the recent-share button, and each ends in a shareTo method that
 * shows managed dialog 1 until its ShareUtils listener fires. The share bar slides in and out
 * according to the shareBarShown flag.
 */
package com.brinedor.beautyui.gpuimage.sample.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.afolestad.easyvideoplayer.EasyVideoPlayer;
import com.brinedor.starcamera.camera.MainActivity;
import com.kujieffect.hujieffect.vhs.editor.camcorder.R;
import com.calmedex.view.ShareScrollView;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.export.AspectFrameLayout;

import unnamed.Analytics;
import unnamed.CacheDirs;
import unnamed.DensityUtils;
import unnamed.ShareUtils;
import unnamed.ShareCallback;

/**
 * Acts as its own click listener for every button and as the share scroll view's ShareCallback, so
 * both entry points reach the same shareTo methods.
 */
public class ActivityMediaPlayerTest extends Activity
    implements View.OnClickListener, ShareCallback {

  private FrameLayout topBar;
  private FrameLayout hintLayer;
  private FrameLayout controlBar;
  private AspectFrameLayout aspectLayout;
  private EasyVideoPlayer videoPlayer;
  private ImageView homeButton;
  private ImageView closeButton;
  private ImageView deleteButton;
  private FrameLayout shareBar;
  private ImageView wechatButton;
  private ImageView qqButton;
  private ImageView instagramButton;
  private ImageView facebookButton;
  private ImageView lineButton;
  private ImageView shareButton;
  private ImageView systemShareButton;
  private ImageView showShareBarButton;
  private ImageView hideShareBarButton;
  private FrameLayout shareBarOverlay;
  private AlertDialog deleteDialog;
  private ShareScrollView shareScrollView;
  /**
   * Taken from the "movie_name" extra; the player source, every share method and the delete dialog
   * all read this one field.
   */
  private String moviePath;
  private int videoHeight;
  private int videoWidth;

  /**
   * Target of the recent-share button; only shareByRecentChoice reads it.
   */
  private CustomShareUtil.EnumRecentShare recentShare;

  private final String logTag = "ActivityMediaPlayerTest";
  final private String recentSharePrefKey = "PlayerRecentShare";

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // 去除title和状态栏
    super.onCreate(savedInstanceState);
    // Must come before setContentView, because the framework rejects window feature requests once
    // content has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_test_media_player);


    aspectLayout = (AspectFrameLayout) findViewById(R.id.aspect_frame);
    videoPlayer = (EasyVideoPlayer) findViewById(R.id.video_player_test);
    closeButton = (ImageView) findViewById(R.id.btn_close);
    homeButton = (ImageView) findViewById(R.id.btn_home);
    controlBar = (FrameLayout) findViewById(R.id.control_bar);
    topBar = (FrameLayout) findViewById(R.id.frame_top_bar);
    shareBar = (FrameLayout) findViewById(R.id.share_bar);
    // INVISIBLE rather than GONE keeps the bar in layout, so it is measured and has a height for
    // layoutVideoViews and animateShareBar to use.
    shareBar.setVisibility(View.INVISIBLE);
    deleteButton = (ImageView) findViewById(R.id.btn_delete);
    wechatButton = (ImageView) findViewById(R.id.btn_wx);
    qqButton = (ImageView) findViewById(R.id.btn_qq);
    facebookButton = (ImageView) findViewById(R.id.btn_facebook);
    instagramButton = (ImageView) findViewById(R.id.btn_instagram);
    lineButton = (ImageView) findViewById(R.id.btn_line);
    systemShareButton = (ImageView) findViewById(R.id.btn_system_share);
    showShareBarButton = (ImageView) findViewById(R.id.btn_share);
    hideShareBarButton = (ImageView) findViewById(R.id.btn_cancel);
    shareButton = (ImageView) findViewById(R.id.btn_bar_share);
    shareBarOverlay = (FrameLayout) findViewById(R.id.share_overlay);
    hintLayer = (FrameLayout) findViewById(R.id.hint_layer);
    shareScrollView = (ShareScrollView) findViewById(R.id.share_scroll_view);
    // The scroll view reports a chosen platform as a string through onShare.
    shareScrollView.setCallback(this);

    CustomShareUtil.getInstance().init(this.getApplicationContext());

    recentShare = CustomShareUtil.EnumRecentShare.SHARE_INSTAGRAM; //default recent share is instagram
    // Sets Instagram again and gives the recent-share button the matching Instagram background.
    initRecentShare();

    homeButton.setOnClickListener(this);
    closeButton.setOnClickListener(this);
    deleteButton.setOnClickListener(this);
    wechatButton.setOnClickListener(this);
    qqButton.setOnClickListener(this);
    facebookButton.setOnClickListener(this);
    instagramButton.setOnClickListener(this);
    lineButton.setOnClickListener(this);
    shareBarOverlay.setOnClickListener(this);
    shareButton.setOnClickListener(this);
    systemShareButton.setOnClickListener(this);
    showShareBarButton.setOnClickListener(this);
    hideShareBarButton.setOnClickListener(this);

    // gets movie path from intent extras
    Bundle extras = getIntent().getExtras();
    // getString returns null and getInt returns 0 for a missing key, so the launcher is expected
    // to supply all three extras.
    moviePath = extras.getString("movie_name");
    videoHeight = extras.getInt("video_height");
    videoWidth = extras.getInt("video_width");
    // Only registers a listener; the sizes are applied after the first layout pass, not during
    // onCreate.
    layoutVideoViews();

    File file = new File(moviePath);
    // With no file at the path the player gets no source, but the layout, hint and buttons are
    // still set up.
    if(file.exists()) {
      videoPlayer.setSource(Uri.fromFile(file));
      Log.v("LYH", "source:" + Uri.fromFile(file).toString());
    }

    // Created on the UI thread, so the delayed hint animation also runs on it.
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      public void run() {
        animateHint();
      }
    }, 500);
  }

  /**
   * Fades the hint in over 300 ms, holds it for 1500 ms, fades it out over 300 ms, then hides it,
   * about 2.1 s in all. The fade-out is chained from the first animator's onAnimationEnd, so it
   * starts only after the fade-in finishes.
   */
  private void animateHint() {
    ObjectAnimator animator = ObjectAnimator.ofFloat(hintLayer, "alpha", 0f, 1f);
    animator.setDuration(300);
    animator.start();
    animator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {}
      @Override
      public void onAnimationEnd(Animator animation) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(hintLayer, "alpha", 1f, 0f);
        animator.setDuration(300);
        animator.setStartDelay(1500);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {}
          @Override
          public void onAnimationEnd(Animator animation) {
            hintLayer.setVisibility(View.INVISIBLE);
          }
          @Override
          public void onAnimationCancel(Animator animation) {}
          @Override
          public void onAnimationRepeat(Animator animation) {}
        });
      }
      @Override
      public void onAnimationCancel(Animator animation) {}
      @Override
      public void onAnimationRepeat(Animator animation) {}
    });
    // The layer becomes visible while its alpha is animated up from 0.
    hintLayer.setVisibility(View.VISIBLE);
  }

  private void initRecentShare(){
    recentShare = CustomShareUtil.EnumRecentShare.SHARE_INSTAGRAM;
    // Keeps the button's icon in step with recentShare.
    shareButton.setBackgroundResource(R.drawable.btn_recent_share_instagram);
  }

  @Override
  protected void onResume() {
    super.onResume();

    WindowManager.LayoutParams lp = getWindow().getAttributes();
    // Overrides screen brightness for this window only, on a 0 to 1 scale, and is reapplied on
    // every resume.
    lp.screenBrightness = 0.7f;
    getWindow().setAttributes(lp);
  }

  @Override
  protected void onPause() {
    // Any exception from pausing is printed and swallowed so super.onPause always runs.
    try {
      if (videoPlayer != null) {
        videoPlayer.pause();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // The null check also covers a player already cleared here; setting it to null keeps later
    // callbacks from using a stopped player.
    if (videoPlayer != null) {
      videoPlayer.stop();
      videoPlayer = null;
    }
    super.onDestroy();
  }



  /**
   * Shows the progress dialog, logs the platform, and returns ShareUtils' result. The dialog is
   * removed only when the listener's onShareFinished runs, whatever the success or cancelled flags
   * say.
   */
  private boolean shareToFacebook(String path) {
    showProgressDialog();
    Analytics.logEvent("VideoShare", "shareBy", "Facebook");
    // Facebook is given the raw path; most other platforms below are given a file Uri built from
    // it.
    return ShareUtils.shareFacebook(this, path, "sync_facebook",null,

            new ShareUtils.OnShareListener() {
              public void onShareFinished(boolean success, boolean cancelled) {
                dismissProgressDialog();
              }
            });
  }

  private boolean shareToTwitter(String path) {
    // Uri.fromFile gives a file scheme Uri of the absolute path.
    Uri uri = Uri.fromFile(new File(path));
    showProgressDialog();

    Analytics.logEvent("VideoShare", "shareBy", "Twitter");
    return ShareUtils.shareTwitter(this, uri, "sync_twitter", null, new ShareUtils.OnShareListener() {
      public void onShareFinished(boolean success, boolean cancelled) {
        dismissProgressDialog();
      }
    });
  }


  /**
   * Reached only through onShare with "SHARE_TUMBLR"; no button on this screen calls it.
   */
  private boolean shareToTumblr(String path) {
    Uri uri = Uri.fromFile(new File(path));

    showProgressDialog();
    Analytics.logEvent("VideoShare", "shareBy", "Tumblr");
    return ShareUtils.shareTumblr(this, uri, "sync_Tumblr",null ,
            new ShareUtils.OnShareListener() {
              public void onShareFinished(boolean success, boolean cancelled) {
                dismissProgressDialog();
              }
            }

    );
  }

  /**
   * Reached only through onShare with "SHARE_TALK".
   */
  private boolean shareToKakaoTalk(String path) {
    Uri uri = Uri.fromFile(new File(path));

    showProgressDialog();
    Analytics.logEvent("VideoShare", "shareBy", "KakaoTalk");
    return ShareUtils.shareKakaoTalk(this, uri, "sync_KakaoTalk",null,
            new ShareUtils.OnShareListener() {
              public void onShareFinished(boolean success, boolean cancelled) {
                dismissProgressDialog();
              }
            }

    );
  }


  /**
   * Called from the QQ button and from onShare with "SHARE_QQ".
   */
  private boolean shareToQq(String path) {
    Uri uri = Uri.fromFile(new File(path));
    showProgressDialog();

    Analytics.logEvent("VideoShare", "shareBy", "QQ");
    return ShareUtils.shareQq(this, uri, "sync_qq", null,
            new ShareUtils.OnShareListener() {
              public void onShareFinished(boolean success, boolean cancelled) {
                dismissProgressDialog();
              }
            }

    );
  }

  /**
   * Called from the Line button and from onShare with "SHARE_LINE".
   */
  private boolean shareToLine(String path) {
    Uri uri = Uri.fromFile(new File(path));
    showProgressDialog();
    Analytics.logEvent("VideoShare", "shareBy", "Line");
    return ShareUtils.shareLine(this, uri, "sync_line", null,
            new ShareUtils.OnShareListener() {
              public void onShareFinished(boolean success, boolean cancelled) {
                dismissProgressDialog();
              }
            }

    );
  }

  /**
   * Reached only through onShare with "SHARE_SINA"; unlike the others it passes two null arguments
   * before the listener.
   */
  private boolean shareToSina(String path) {
      Uri uri = Uri.fromFile(new File(path));

      showProgressDialog();
    Analytics.logEvent("VideoShare", "shareBy", "Sina");
    return ShareUtils.shareSina(this, uri, "sync_sina", null,null,

            new ShareUtils.OnShareListener() {
              public void onShareFinished(boolean success, boolean cancelled) {
                dismissProgressDialog();
              }
            }
    );
  }

  /**
   * Also the target of the recent-share button, since recentShare is only ever set to Instagram.
   */
  private boolean shareToInstagram(String path) {
    Uri uri = Uri.fromFile(new File(path));
    showProgressDialog();

    Analytics.logEvent("VideoShare", "shareBy", "Instagram");
    return ShareUtils.shareInstagram(this, uri, "sync_instagram", null,
            new ShareUtils.OnShareListener() {
              public void onShareFinished(boolean success, boolean cancelled) {
                dismissProgressDialog();
              }
            });
  }

  /**
   * Passes the moviePath field rather than the path parameter; every caller passes moviePath, so
   * both hold the same value.
   */
  private boolean shareToWechat(String path) {
    showProgressDialog();//弹progress
     Analytics.logEvent("VideoShare", "shareBy", "Wechat");
    return ShareUtils.shareWechat(this, moviePath, "sync_wechat",
            null, new ShareUtils.OnShareListener() {
              public void onShareFinished(boolean success, boolean cancelled) {
                dismissProgressDialog();
              }
            });
  }



  @Override
  public void onClick(View view) {
    // Routes by view id. Twitter, Tumblr, KakaoTalk, Sina and Messenger have no case here and are
    // reached only through onShare.
    switch (view.getId()) {
      case R.id.btn_home:
        goHome();
        break;
      case R.id.btn_close:
        // Returns to whatever activity launched this one.
        finish();
        break;
      case R.id.btn_delete:
        showDeleteDialog();
        break;
      case R.id.btn_bar_share:
        shareByRecentChoice();
        break;
      case R.id.btn_system_share:
        shareBySystemChooser();
        break;
      case R.id.btn_cancel:
      // Tapping the dimmed overlay closes the share bar the same way as the cancel button.
      case R.id.share_overlay:
        hideShareBar();
        break;
      case R.id.btn_share:
        showShareBar();
        break;
      case R.id.btn_wx:
        shareToWechat(moviePath);
        break;
      case R.id.btn_qq:
        shareToQq(moviePath);
        break;
      case R.id.btn_facebook:
        shareToFacebook(moviePath);
        break;
      case R.id.btn_instagram:
        shareToInstagram(moviePath);
        break;
      case R.id.btn_line:
        shareToLine(moviePath);
        break;
      default:
        break;
    }
  }

  /**
   * Goes to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so if MainActivity is already in the task
   * the activities above it, this one included, are finished. A missing activity is caught and
   * ignored.
   */
  private void goHome() {
    try {
      // Only a request to the VM to collect garbage; it does not wait for a collection.
      System.gc();
      Intent intent = new Intent();
      intent.setClass(this, MainActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
    }
  }

  /**
   * The state the next share-bar animation moves to; set before animateShareBar, which reads it
   * when picking the direction and again when the animation ends.
   */
  boolean shareBarShown = false;
  private void hideShareBar(){
      shareBarShown = false;
    animateShareBar(500);
  }

  private void showShareBar(){
      shareBarShown = true;
    animateShareBar(500);
  }


  /**
   * Slides the bar vertically by its own height. For a bar measured at 300 px, showing moves its y
   * offset from 300 to 0 and hiding moves it from 0 to 300. The offsets are absolute pixels from
   * getHeight, so the bar must already be laid out.
   */
  private void animateShareBar(int animationDuration){
      AnimationSet set = new AnimationSet(true);

      // The bar must be visible for the animation to be drawn, even when it is sliding out.
      shareBar.setVisibility(View.VISIBLE);

      Animation translate;
      Log.e(logTag, "mCustomShareBar.getHeight()=" + shareBar.getHeight());
      if(shareBarShown){
          translate = new TranslateAnimation(
                  Animation.ABSOLUTE, 0,
                  Animation.ABSOLUTE, 0,
                  Animation.ABSOLUTE, shareBar.getHeight(),//y=h
                  Animation.ABSOLUTE, 0);

          // A clickable bar takes taps itself instead of letting them reach views beneath it; it
          // stops taking them while hidden.
          shareBar.setClickable(true);
          shareBar.setFocusable(true);
        }
      else{
          translate = new TranslateAnimation(//y=0
                  Animation.ABSOLUTE, 0,
                  Animation.ABSOLUTE, 0,
                  Animation.ABSOLUTE, 0,
                  Animation.ABSOLUTE, shareBar.getHeight());



          shareBar.setClickable(false);
          shareBar.setFocusable(false);
        }
         // Keeps the bar at its end offset after the animation, since a view animation does not
         // move the view itself.
         translate.setFillAfter(true);
         translate.setDuration(animationDuration);
         translate.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                // Reads the flag when the animation finishes, not when it started, and hides the
                // bar from layout only at the end of a slide out.
                if(!shareBarShown){
                    shareBar.setVisibility(View.GONE);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

        });
         set.addAnimation(translate);
       shareBar.startAnimation(set);
  }

  /**
   * The dialog is created and shown first and its content is set last, so the custom layout
   * replaces the alert's own. The width is the screen width minus 200 px, for example 880 px on a
   * 1080 px wide screen.
   */
  private void showDeleteDialog() {
      deleteDialog = new AlertDialog.Builder(this).create();
      // Leaves the video behind the dialog undimmed.
      deleteDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      deleteDialog.setCanceledOnTouchOutside(true);
      deleteDialog.show();

      LayoutInflater mInflater = LayoutInflater.from(this);
      View lay = mInflater.inflate(R.layout.video_delete_dlg, null);

      DisplayMetrics dm = getResources().getDisplayMetrics();
      int width = dm.widthPixels - 200;
      int height = ViewGroup.LayoutParams.MATCH_PARENT;
      ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);

      Button btnYes     = (Button) lay.findViewById(R.id.btn_yes);
      Button btnNo     = (Button) lay.findViewById(R.id.btn_no);
      btnYes.setOnClickListener(new Button.OnClickListener() {

          @Override
          public void onClick(View v) {
              // Deletes the file, or a directory with its contents, removes its cache entry,
              // closes the dialog and then closes this screen.
              File file = new File(moviePath);
              deleteRecursively(file);
              CacheDirs.removeEntry(moviePath, ActivityMediaPlayerTest.this);
              if(deleteDialog != null) {
                  deleteDialog.dismiss();
                  deleteDialog = null;
              }
              finish();
          }
      });
      btnNo.setOnClickListener(new Button.OnClickListener() {

          @Override
          public void onClick(View v) {
              // Only closes the dialog and keeps playback open.
              if(deleteDialog != null) {
                  deleteDialog.dismiss();
                  deleteDialog = null;
              }
          }
      });
      deleteDialog.setContentView(lay, params);
  }

  private void shareByRecentChoice() {
    // recentShare is only assigned SHARE_INSTAGRAM in this class, so this currently calls
    // shareToInstagram.
    switch (recentShare) {
      case SHARE_FB:
        shareToFacebook(moviePath);
        break;
      case SHARE_INSTAGRAM:
        shareToInstagram(moviePath);
        break;
      case SHARE_QQ:
        shareToQq(moviePath);
        break;
      case SHARE_LINE:
        shareToLine(moviePath);
        break;
      case SHARE_WECHAT:
        shareToWechat(moviePath);
      default:
        break;
    }
  }

  /**
   * Sends the video to any app that accepts video through a chooser titled with the activity's
   * title. The content Uri from ShareUtils plus the read grant lets the receiving app open the
   * file.
   */
  private void shareBySystemChooser() {
    Uri videoUri = ShareUtils.getContentUri(this, new File(moviePath));

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("video/*");
    intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
    intent.putExtra(Intent.EXTRA_STREAM, videoUri);

    // NEW_TASK and the read grant are set on the inner send intent that the chooser wraps.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    startActivity(Intent.createChooser(intent, getTitle()));

  }

  private void showProgressDialog() {
      // Managed dialog id 1; showDialog builds it through onCreateDialog the first time it is
      // shown.
      showDialog(1);
  }

  private void dismissProgressDialog() {
      // removeDialog discards the cached dialog, so the next share builds a fresh ProgressDialog.
      removeDialog(1);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
      // Any other id falls through to the default, which creates nothing.
      return id == 1 ? new ProgressDialog(this) : super.onCreateDialog(id);
  }


  /**
   * Runs once after the first layout, when the screen sizes are known. The video gets the largest
   * 3:4 frame below the 45 dp top bar. For a 1080 by 1800 screen, with dip2px giving 135 and 300
   * px, the space left is 1365 px, and 1080 / 1365 is about 0.79, which is not below 0.75. The
   * frame is then 1365 high and 1023 wide, centred horizontally.
   */
  private void layoutVideoViews() {
    aspectLayout.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            FrameLayout.LayoutParams aspectLayoutSize = (FrameLayout.LayoutParams) aspectLayout
                .getLayoutParams();
            FrameLayout.LayoutParams controllerBarSize = (FrameLayout.LayoutParams) controlBar
                .getLayoutParams();
            FrameLayout.LayoutParams shareBarSize = (FrameLayout.LayoutParams) shareBar
                .getLayoutParams();
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int topBarHeight = DensityUtils.dip2px(ActivityMediaPlayerTest.this, 45);
            int controllerBarHeight = DensityUtils.dip2px(ActivityMediaPlayerTest.this, 100);
            int newWidth = 0;
            int newHeight = 0;
            // 调整顶部菜单的尺寸
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.gravity = Gravity.TOP;
            layoutParams.width = screenWidth;
            layoutParams.height = topBarHeight;
            topBar.setLayoutParams(layoutParams);

            // Height left for the video between the top bar and a 100 dp controller bar.
            int availableHeight = screenHeight - controllerBarHeight - topBarHeight;

            // 保证视频不被拉伸，短边顶在屏幕的边上，其余的居中
            if (screenWidth / (float) availableHeight < 0.75) {
              // screen narrower than 3:4, fill the width and give the rest to the controller bar
              newWidth = screenWidth;
              newHeight = (int) (4.0 * newWidth / 3.0);
              // In the narrow case the controller bar takes whatever height is left, so the top
              // bar, video and controller bar always add up to the screen height. On a 1080 x 1920
              // screen at density 3 that is 1920 - 1440 - 135 = 345 px.
              controllerBarHeight = screenHeight - newHeight - topBarHeight;
            }
            else {
              // fill the available height
              newHeight = availableHeight;
              newWidth = (int) (3.0 * newHeight / 4.0);
            }

            aspectLayoutSize.topMargin = topBarHeight;
            aspectLayoutSize.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            aspectLayoutSize.height = newHeight;
            aspectLayoutSize.width = newWidth;


            aspectLayout.setLayoutParams(aspectLayoutSize);



            // Both bottom bars get the same height, so the share bar covers exactly the controller
            // bar's area.
            controllerBarSize.height = controllerBarHeight;
            controlBar.setLayoutParams(controllerBarSize);

            shareBarSize.height = controllerBarHeight;
            shareBar.setLayoutParams(shareBarSize);


            // Removing the listener makes the sizing run once; the method was renamed in API 16
            // and older versions only have the earlier name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
              aspectLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            else {
              aspectLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
          }
        });
  }


  /**
   * Deletes depth first, children before their directory, because File.delete does not remove a
   * directory that still has entries.
   */
  public void deleteRecursively(File file) {
    if (file.exists()) {
      if (file.isFile())
        file.delete();
      else if (file.isDirectory()) {
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++)
          deleteRecursively(files[i]);
      }
      // Removes the emptied directory; for a plain file this second delete just returns false.
      file.delete();
    }
  }

  @Override
  public void onShare(String item, Object params) {
    if(item != null && item.equalsIgnoreCase("SHARE_FB")) {
      if(moviePath != null) {
        shareToFacebook(moviePath);
      }
    }
      else if(item != null && item.equalsIgnoreCase("SHARE_FB_MESSAGE")) {
      if(moviePath != null) {
        shareToMessenger(moviePath);
      }
    }else if(item != null && item.equalsIgnoreCase("SHARE_QQ")) {
      if(moviePath != null) {
        shareToQq(moviePath);
      }
    }else if(item != null && item.equalsIgnoreCase("SHARE_WECHAT")) {
      if(moviePath != null) {
        shareToWechat(moviePath);
      }
    }else if(item != null && item.equalsIgnoreCase("SHARE_TIMELINE")) {
      // timeline sharing does nothing
    }else if(item != null && item.equalsIgnoreCase("SHARE_SINA")) {
      if(moviePath != null) {
          shareToSina(moviePath);
      }
    }else if(item != null && item.equalsIgnoreCase("SHARE_TWITTER")) {
      if(moviePath != null) {
        shareToTwitter(moviePath);
      }
    }else if(item != null && item.equalsIgnoreCase("SHARE_TUMBLR")) {
      if(moviePath != null) {
        shareToTumblr(moviePath);
      }
    }
    else if(item != null && item.equalsIgnoreCase("SHARE_TALK")) {
      if(moviePath != null) {
        shareToKakaoTalk(moviePath);
      }
    }
    else if(item != null && item.equalsIgnoreCase("SHARE_LINE")) {
      if(moviePath != null) {
        shareToLine(moviePath);
      }
    }
      else if(item != null && item.equalsIgnoreCase("SHARE_INSTAGRAM")) {
        if(moviePath != null) {
            shareToInstagram(moviePath);
        }
    }
  }

  /**
   * Shares through a content Uri with a video MIME type and, unlike the other share methods, logs
   * no analytics event.
   */
  private void shareToMessenger(String path) {
    showProgressDialog();
    ShareUtils.shareMessenger(this, ShareUtils.getContentUri(this, new File(path)), "video/*",
            new ShareUtils.OnShareListener() {
              public void onShareFinished(boolean success, boolean cancelled) {
                dismissProgressDialog();
              }
            });
  }

}
