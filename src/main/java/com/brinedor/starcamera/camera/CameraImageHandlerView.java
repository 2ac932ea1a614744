/*
 * Shows either a captured photo laid out in a template or a recorded video, with controls to
 * adjust the photo's border and corners, save it, share it, delete the video or confirm a
 * three-shot result. A host calls setTemplateAndBmp or setVideoView first; both go through
 * EnableImageView, which sets isPlayPhoto. That flag then sends each save or share click down the
 * bitmap path or the video-path path. Every exported bitmap is rendered from the template view by
 * prepareTempBmp at 1.5 times its on-screen size. Results go to the HandleListener, which must be
 * set before share and save clicks do anything.
 */
package com.brinedor.starcamera.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;

import com.brinedor.starcamera.application.InstaCameraApplication;
import com.brinedor.starcamera.commonview.EnumState;
import com.brinedor.starcamera.commonview.EnumState.ShareState;
import com.brinedor.starcamera.commonview.SAutoBgFrameLayout;
import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.CacheDirs;
import unnamed.DensityUtils;
import unnamed.FirstRunFlags;
import unnamed.PhotoTemplateConfig;
import unnamed.TemplateData;
import unnamed.TemplatePart;

import calmedex.sephiroth.android.library.imagezoom.TRoundImageViewLayout;

public class CameraImageHandlerView extends FrameLayout {
    private String TAG = CameraImageHandlerView.class.getSimpleName();

    private String tempImageurl;

    /**
     * Callbacks to the host: onShareUri is used only for the "more" target with a saved file Uri,
     * onShareBitmap for photo shares, onShareVideo with the movie path, onClose from the back
     * button and after a video is deleted, and onResultConfirmed from the three-capture confirm
     * button.
     */
    public interface HandleListener
    {
        public void onShareUri(EnumState.ShareState state, Uri insImageUri);
        public void onShareBitmap(EnumState.ShareState state, Bitmap bmp);
        public void onShareVideo(EnumState.ShareState state,String moviePath);
        public void onClose();
        public void onResultConfirmed(final Bitmap tmp);
    }
    private HandleListener mListener;
    /**
     * Until this is called, every button wired to shareListener is ignored; back still runs, but
     * closeView then does nothing.
     */
    public void setLisenter(HandleListener listener){
        mListener=listener;
    }

    /**
     * Photo layout whose drawing is the source of every saved or shared bitmap; it is hidden in
     * video mode.
     */
    TRoundImageViewLayout mTemplateView;
    SAutoBgFrameLayout mBtnBack;
    SAutoBgFrameLayout mBtnRencent;
    SAutoBgFrameLayout mBtnShare;
    SAutoBgFrameLayout mBtnSave;
    SAutoBgFrameLayout mBtnEdge,mBtnRadius;

    ImageView mBtnShare1;
    ImageView mBtnShare2;
    ImageView mBtnShare3;
    ImageView mBtnShare4;
    ImageView mBtnShareMore;

    LinearLayout mBtnShareBack;

    /**
     * Share panel; it starts INVISIBLE, slides in from the share button, and slides out from its
     * back button or from a touch on the video.
     */
    FrameLayout mShareContainer;

    public BeautyVideoView mVideoPlayer;

    FrameLayout mSaveTipView;

    /**
     * Multipliers for the next border and corner step; each cycles 1, 2, 3, 0 and back to 1.
     */
    int curEdgeState,curRadiusState;

    /**
     * Video path set by setVideoView; video shares and the delete dialog both read it.
     */
    private String mStrMovieName;

    /**
     * Target used by the "recent" button, read from FirstRunFlags by setRecentBtnDrawable.
     */
    private ShareState mRencentState;

    /**
     * init sets this to false, so each share slot takes the second option of its mapping and the
     * stored-recent default is INSTAGRAM.
     */
    boolean isSimpleChinese=true;

    /**
     * Cleared by the first manual photo save or by savePhotoWhenPause; the automatic save in
     * savePhotoWhenPause only runs while it is still true.
     */
    private boolean isFirstSavePhoto=true;

    private boolean isFirstRencentShare=true;

    /**
     * Touching the video slides the share panel out only if it is showing; passing false hides the
     * panel when the animation ends.
     */
    private BeautyVideoView.VideoViewTouchListener videoTouchListener=new BeautyVideoView.VideoViewTouchListener(){
        @Override
        public void onVideoViewTouch() {
            if (mShareContainer.getVisibility()== View.VISIBLE){
                setAnimation(mShareContainer, R.anim.bottom_out, false);
            }
        }
    };

    public CameraImageHandlerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraImageHandlerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout into this view and looks up every child, so each ID below must exist in
     * view_handle_camimage. Clicks are split: clickLidtener handles actions that only change this
     * view, and shareListener handles actions that need the listener and must wait for a running
     * save.
     */
    private void init()
    {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_handle_camimage,this,true);

        mTemplateView = (TRoundImageViewLayout) findViewById(R.id.templateview);
        mBtnBack = (SAutoBgFrameLayout) findViewById(R.id.btn_back);
        mBtnRencent = (SAutoBgFrameLayout) findViewById(R.id.btn_rencent);
        mBtnShare = (SAutoBgFrameLayout) findViewById(R.id.btn_share);
        mBtnSave = (SAutoBgFrameLayout) findViewById(R.id.btn_save);
        mBtnEdge = (SAutoBgFrameLayout) findViewById(R.id.btn_flip);
        mBtnRadius = (SAutoBgFrameLayout) findViewById(R.id.btn_radius);
        mBtnShare1 = (ImageView) findViewById(R.id.camhandle_share_1);
        mBtnShare2 = (ImageView) findViewById(R.id.camhandle_share_2);
        mBtnShare3 = (ImageView) findViewById(R.id.camhandle_share_3);
        mBtnShare4 = (ImageView) findViewById(R.id.camhandle_share_4);
        mBtnShareMore = (ImageView) findViewById(R.id.camhandle_share_more);
        mBtnShareBack = (LinearLayout) findViewById(R.id.camhandle_share_back);
        mShareContainer = (FrameLayout) findViewById(R.id.continue_viewer_frame_bar_share);
        mVideoPlayer=(BeautyVideoView) findViewById(R.id.vvcameracapture);
        mSaveTipView = (FrameLayout)findViewById(R.id.savetip);
        mThreeContainer = (FrameLayout)findViewById(R.id.threecapContainer);
        mBtnThreeResult = (ImageView) findViewById(R.id.btn_result_ok);

        mBtnThreeResult.setOnClickListener(shareListener);
        mBtnShare1.setOnClickListener(shareListener);
        mBtnShare2.setOnClickListener(shareListener);
        mBtnShare3.setOnClickListener(shareListener);
        mBtnShare4.setOnClickListener(shareListener);
        mBtnShareMore.setOnClickListener(shareListener);
        // Back, share-panel open and close, and the border and corner buttons stay usable with no
        // listener and during a save.
        mBtnShareBack.setOnClickListener(clickLidtener);
        mBtnBack.setOnClickListener(clickLidtener);
        mBtnRencent.setOnClickListener(shareListener);
        mBtnSave.setOnClickListener(shareListener);
        mBtnShare.setOnClickListener(clickLidtener);
        mBtnRadius.setOnClickListener(clickLidtener);
        mBtnEdge.setOnClickListener(clickLidtener);

        mVideoPlayer.setVideoViewTouchListener(videoTouchListener);
        // Starting at 1 makes the first click apply a non-zero step instead of resetting.
        curEdgeState=1;
        curRadiusState=1;

        isSimpleChinese = false;

        mShareContainer.setVisibility(View.INVISIBLE);

        setRecentBtnDrawable();

        initFlurry();
    }

    private void initFlurry() {
    }

    /**
     * Reads the stored recent-share key, falling back to WECHAT or INSTAGRAM by isSimpleChinese,
     * and converts it with ShareState.toEnum. In this code it only updates mRencentState; it runs
     * again when the share panel closes so a newly stored value is picked up.
     */
    private void setRecentBtnDrawable(){
        String lastRecentShare=FirstRunFlags.getString(FirstRunFlags.RECENT_SHARE_KEY, isSimpleChinese ?ShareState.WECHAT.toString() : ShareState.INSTAGRAM.toString());
        mRencentState = ShareState.toEnum(lastRecentShare);
    }

    private void setShareItemState()
    {
    }



    public void closeView(){
        if(mListener!=null){
            mListener.onClose();;
        }
    }


    private OnClickListener clickLidtener =new OnClickListener() {

        @Override
        public void onClick(View v) {

            switch(v.getId()){
                case R.id.btn_flip:
                    // The border grows in 3dp steps. Where 3dp is 6px, successive clicks give 6,
                    // 12, 18, then 0px, then 6 again.
                    mTemplateView.changeViewEdge(DensityUtils.dip2px(getContext(), 3) * curEdgeState);
                    curEdgeState ++ ;
                    // The modulo keeps the state in 0..3, so the fourth click resets the border.
                    curEdgeState %= 4;
                    break;
                case R.id.btn_radius:
                    // Corners follow the same cycle in 7dp steps: 7, 14, 21, then 0dp.
                    mTemplateView.changeViewCorner(DensityUtils.dip2px(getContext(), 7) * curRadiusState);
                    curRadiusState ++ ;
                    curRadiusState %= 4;
                    break;
                case R.id.btn_share:
                    // true keeps the panel visible after it slides in.
                    setAnimation(mShareContainer, R.anim.panel_in, true);
                    break;
                case R.id.camhandle_share_back:
                    // The panel is hidden when panel_out ends, and the recent target is reloaded.
                    setAnimation(mShareContainer, R.anim.panel_out, false);
                    setRecentBtnDrawable();
                    break;
                case R.id.btn_back:{
                    closeView();
                    break;
                }
                default:
                    break;
            }
        }
    };


    private boolean isSaving = false;
    private OnClickListener shareListener =new OnClickListener() {

        @Override
        public void onClick(View v) {
            // While a save is running, this guard blocks every share button as well as save.
            if (mListener == null || isSaving){
                return;
            }
            switch(v.getId()){
                case R.id.btn_save:
                    // In video mode the save button asks to delete the video instead.
                    if (isPlayPhoto) {
                        if (isFirstSavePhoto) {
                            isFirstSavePhoto=false;
                        }
                        // Set before rendering so repeated taps are dropped until the worker
                        // thread finishes.
                        isSaving = true;
                        saveTipAnim();

                        // Rendering draws the view, so it stays on the UI thread; only the file
                        // write moves to the worker.
                        final Bitmap tmp = prepareTempBmp();

                        new Thread(new Runnable(){
                            @Override
                            public void run() {
                                // tmp is null when the template view has no size, and then nothing
                                // is written.
                                File savePath = tmp == null ? null : CacheDirs.saveBitmap(tmp);
                                if (savePath != null) {
                                    CacheDirs.scanFile(savePath.getAbsolutePath(), InstaCameraApplication.appContext);
                                }

                                // This flag is cleared from the worker thread once the file is
                                // written and added to the media store, or when there was nothing
                                // to write.
                                isSaving = false;

                            }
                        }).start();


                    } else {
                        onClickDelMovie();
                    }
                    break;
                case R.id.btn_rencent:
                    if (isPlayPhoto) {
                        if (isFirstRencentShare) {
                            isFirstRencentShare=false;
                        }
                        // Uses the target loaded from FirstRunFlags, for either the photo or the
                        // video.
                        Bitmap tmp = prepareTempBmp();
                        mListener.onShareBitmap(mRencentState, tmp);
                    } else {
                        mListener.onShareVideo(mRencentState, mStrMovieName);
                    }

                    break;

                case R.id.camhandle_share_1:
                    // Each slot picks its target from isSimpleChinese; with it false, slots 1 to 4
                    // are FACEBOOK, INSTAGRAM, TWITTER and LINE.
                    ShareState s1 = isSimpleChinese ? ShareState.WECHAT : ShareState.FACEBOOK;
                    if (isPlayPhoto) {
                        Bitmap tmp1 = prepareTempBmp();
                        mListener.onShareBitmap(s1, tmp1);
                    } else {
                        mListener.onShareVideo(s1, mStrMovieName);
                    }
                    break;
                case R.id.camhandle_share_2:
                    ShareState s2 = isSimpleChinese ? ShareState.SINA : ShareState.INSTAGRAM;
                    if (isPlayPhoto) {
                        Bitmap tmp2 = prepareTempBmp();
                        mListener.onShareBitmap(s2, tmp2);
                    } else {
                        mListener.onShareVideo(s2, mStrMovieName);
                    }
                    break;
                case R.id.camhandle_share_3:
                    ShareState s3 = isSimpleChinese ? ShareState.QQ : ShareState.TWITTER;
                    if (isPlayPhoto) {
                        Bitmap tmp3 = prepareTempBmp();
                        mListener.onShareBitmap(s3, tmp3);
                    } else {
                        mListener.onShareVideo(s3, mStrMovieName);
                    }
                    break;
                case R.id.camhandle_share_4:
                    // Only the isSimpleChinese branch differs between photo and video; with it
                    // false, both modes give LINE.
                    ShareState s4 = isSimpleChinese ? (isPlayPhoto ? ShareState.MOMENT : ShareState.FACEBOOK) : ShareState.LINE;
                    if (isPlayPhoto) {
                        Bitmap tmp4 = prepareTempBmp();
                        mListener.onShareBitmap(s4, tmp4);
                    } else {
                        mListener.onShareVideo(s4, mStrMovieName);
                    }
                    break;
                case R.id.camhandle_share_more:
                    // Photos go through a saved file as a Uri, which is null if rendering or
                    // saving yields no file.
                    if (isPlayPhoto) {
                        Uri uri = prepareTempBmpPath();
                        mListener.onShareUri(ShareState.MORE, uri);
                    } else {
                        mListener.onShareVideo(ShareState.MORE, mStrMovieName);
                    }
                    break;
                // Confirm button of the three-capture container; it renders the template
                // regardless of isPlayPhoto.
                case R.id.btn_result_ok: {
                    Bitmap tmp = prepareTempBmp();
                    mListener.onResultConfirmed(tmp);
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * Renders the template, writes it with CacheDirs.saveBitmapForShare and returns a file Uri, or
     * null when no file comes back.
     */
    private Uri prepareTempBmpPath() {
        Bitmap tmp=prepareTempBmp();
        File f=CacheDirs.saveBitmapForShare(tmp);
        if(f!=null){
            Uri uri = Uri.fromFile(f);
            return uri;
        }
        return null;
    }

    /**
     * Returns null if the view is missing or not laid out yet (zero width or height). A 600x800
     * view gives a 900x1200 bitmap, and scaling the canvas by 1.5 makes the view's own drawing
     * fill it.
     */
    private Bitmap prepareTempBmp() {
        Bitmap bmp = null;
        if (mTemplateView != null && mTemplateView.getWidth() > 0 && mTemplateView.getHeight() > 0) {
            int swidth = mTemplateView.getWidth();
            int sheight = mTemplateView.getHeight();
            // The compound multiply truncates back to int, so a 601px width becomes 901, not
            // 901.5.
            swidth*=1.5;
            sheight*=1.5;
            bmp = Bitmap.createBitmap(swidth, sheight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.scale(1.5f,1.5f);
            // Adds anti-aliasing and bitmap filtering to every paint the view uses, which smooths
            // edges enlarged by the 1.5 scale.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            
            mTemplateView.draw(canvas);
        }
        return bmp;
    }

    /**
     * Deletes depth-first: a directory's children are removed before the directory itself, because
     * a non-empty directory can't be deleted. Delete results are ignored, and a path that doesn't
     * exist is left alone.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }

    /* 在对话框中提示用户是否确认删除该视频 */
    private void onClickDelMovie() {
        // Only "yes" deletes the video, passes the path to CacheDirs.scanFile as saves do, and
        // closes through onClose; "no" just dismisses.
        new AlertDialog.Builder(this.getContext())
                .setMessage("delete video")
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        File f = new File(mStrMovieName);
                        deleteFile(f);
                        CacheDirs.scanFile(mStrMovieName,getContext());
                        if (mListener != null) {
                            mListener.onClose();
                        }
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        }).create().show();
    }

    /**
     * Making the view visible first lets out-animations be seen on a panel that was hidden. When
     * keepVisible is false, the view is set INVISIBLE once the animation ends. The animation is
     * loaded with the application context.
     */
    private void setAnimation(final View view, int animResId, final boolean keepVisible) {
        view.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(InstaCameraApplication.appContext, animResId);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {

            }

            @Override
            public void onAnimationEnd(Animation nAnimation) {
                if (!keepVisible) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Defaults to true and changes only in EnableImageView. It chooses photo or video for save and
     * share and guards video start and stop.
     */
    private boolean isPlayPhoto = true;
    /**
     * GONE takes the hidden view out of layout. The border and corner buttons are hidden with the
     * template, because they act only on it.
     */
    private void EnableImageView(boolean isPlayPhoto) {
        this.isPlayPhoto = isPlayPhoto;
        if (!isPlayPhoto) {
            mVideoPlayer.setVisibility(VISIBLE);
            mTemplateView.setVisibility(GONE);
            mBtnEdge.setVisibility(GONE);
            mBtnRadius.setVisibility(GONE);
        } else {
            mTemplateView.setVisibility(VISIBLE);
            mVideoPlayer.setVisibility(GONE);
            mBtnEdge.setVisibility(VISIBLE);
            mBtnRadius.setVisibility(VISIBLE);
        }
        setShareItemState();
    }

    private boolean isThreeCapture = false;
    FrameLayout mThreeContainer;
    ImageView mBtnThreeResult;
    /**
     * Shows or hides the container holding the confirm button that sends onResultConfirmed.
     */
    public void setIsThreeCapture(boolean is3Capture) {
        this.isThreeCapture = is3Capture;
        if (isThreeCapture) {
            mThreeContainer.setVisibility(VISIBLE);
        } else {
            mThreeContainer.setVisibility(GONE);
        }
    }



    /**
     * Switches to photo mode, sizes the template view to the template's width/height ratio inside
     * the free screen area, scales each part's normalized points to pixels and hands everything to
     * the template view.
     */
    public void setTemplateAndBmp(ArrayList<Bitmap> mResultBmps, TemplateData curData) {

        EnableImageView(true);

        float aspectRatio=curData.ratio;

        // The free area is the screen less 20dp across and 174dp down, leaving room for the
        // controls.
        int width=getResources().getDisplayMetrics().widthPixels-DensityUtils.dip2px(getContext(),20.f);
        int height=getResources().getDisplayMetrics().heightPixels-DensityUtils.dip2px(getContext(),174.f);

        // Fits the box to the ratio. With a 1060x1700 free area (0.62), ratio 1.0 is wider, so the
        // size is 1060x1060; ratio 0.5 is narrower, so it is 850x1700.
        if(aspectRatio>((float)width/(float)height)){
            int newWidth=width;
            int newHeight=(int)((float)width/aspectRatio);

            width=newWidth;
            height=newHeight;
        }else{
            int newWidth=(int)((float)height*aspectRatio);
            int newHeight=height;

            width=newWidth;
            height=newHeight;
        }



        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity= Gravity.CENTER;
        params.width=width;
        params.height=height;
        mTemplateView.setLayoutParams(params);

        List<List<Point>> list=new ArrayList<List<Point>>();
        List<List<PointF>> cornerPointFsList=new ArrayList<List<PointF>>();

        for(int i=0;i<curData.parts.size();i++){
            TemplatePart part=curData.parts.get(i);
            List<PointF> pointList=part.points;
            List<Point> newPointList=new ArrayList<Point>();
            for(int j=0;j<pointList.size();j++){
                // Points are fractions of the fitted size: x 0.5 with width 1060 gives 530,
                // truncated by the int cast. Corner points are passed on unscaled.
                float x=width*pointList.get(j).x;
                float y=pointList.get(j).y*height;
                Point newPoint=new Point((int)x,(int)y);
                newPointList.add(newPoint);
            }
            list.add(newPointList);
            cornerPointFsList.add(part.cornerPoints);
        }

        // A single-part template gets no border or corner rounding; multi-part templates get 3dp
        // for both.
        int bound = curData.parts.size() == 1 ? 0 : DensityUtils.dip2px(getContext(), 3);

        PhotoTemplateConfig info = new PhotoTemplateConfig(list,cornerPointFsList, mResultBmps,
                2,
                false,
                true, 0.0f);
        info.setBorderWidth( bound);
        info.setCornerRadius(bound);


        mTemplateView.configByInfo(info);
    }

    /**
     * Stores the path, switches to video mode, sizes the player to a centered 3:4 box and attaches
     * a MediaController when the file exists.
     */
    public void setVideoView(String videoPath) {
        if (mVideoPlayer != null){
            mVideoPlayer.setZOrderOnTop(true);
        }

        this.mStrMovieName = videoPath;

        EnableImageView(false);

        int screenHeight=getResources().getDisplayMetrics().heightPixels;
        int width=getResources().getDisplayMetrics().widthPixels;
        // Free height is the screen less 154dp. At 1080x1920 and density 3 that is 1458, and
        // 1080/1458 is about 0.74, below 0.75, so the height becomes 1080*4/3 = 1440. Otherwise
        // the width shrinks to height*3/4.
        int height = screenHeight - DensityUtils.dip2px(getContext(), 154);
        if ((float) width / height < 0.75)
        {
            height = (int) (width * 4.0 / 3.0);
        }
        else
        {
            width = (int) (height * 3.0 / 4.0);
        }

        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity= Gravity.CENTER;
        params.height=height;
        params.width=width;

        mVideoPlayer.setLayoutParams(params);

        // A new controller is made on every call, even when the file is missing, so stopPlayVideo
        // always has one once video mode is on.
        mediaco = new MediaController(getContext());

        if (mStrMovieName != null) {
            // A missing file or any exception leaves the player without a source, and the
            // exception is dropped silently.
            try {
                File videoFile = new File(mStrMovieName);
                if (videoFile.exists()) {
                    mVideoPlayer.setVideoPath(videoFile.getAbsolutePath());
                    mVideoPlayer.setMediaController(mediaco);
                    mediaco.setMediaPlayer(mVideoPlayer);
                    mVideoPlayer.requestFocus();
                }
            } catch (Exception e) {
            }
        }

    }

    private MediaController mediaco;
    /**
     * Does nothing in photo mode.
     */
    public void startPlayVideo(){
        if (mVideoPlayer != null && !isPlayPhoto){
            mVideoPlayer.start();
        }
    }

    /**
     * Pauses by sending a media-pause key to the controller instead of calling the player
     * directly.
     */
    public void stopPlayVideo() {
        if (mVideoPlayer != null && !isPlayPhoto) {
            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
            mediaco.dispatchKeyEvent(keyEvent);
        }
    }

    /**
     * Shows the save tip and hides it again when the save_tip animation ends.
     */
    private void saveTipAnim() {
        mSaveTipView.setVisibility(VISIBLE);
        Animation anim=AnimationUtils.loadAnimation(getContext(),
                R.anim.save_tip);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                mSaveTipView.setVisibility(INVISIBLE);
            }
        });
        mSaveTipView.setAnimation(anim);
        anim.startNow();
    }

    /**
     * Saves the photo once, on the calling thread, if the user hasn't saved it manually and photo
     * mode is on. The flag is cleared before the attempt, so a failed save is not retried;
     * exceptions are printed.
     */
    public void savePhotoWhenPause() {
        if (isFirstSavePhoto && isPlayPhoto) {
            isFirstSavePhoto=false;
            try{
                final Bitmap tmp = prepareTempBmp();
                File f=CacheDirs.saveBitmap(tmp);
                CacheDirs.scanFile(f.getAbsolutePath(), InstaCameraApplication.appContext);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
