// Stand-in for the gpuimage camera fork's GL camera view (camera device plus GL renderer, not the
// published GPUImage). It drives android.hardware.Camera, keeps what the screens set (filter,
// level, blend, ratio, flash, state) for its renderer, and its takePhoto hands the capture callback
// a stand-in frame: the JPEG file named by the system property "camera.standin.photo", else a plain
// grey frame of the preview size.
package jp.co.cyberagent.android.gpuimage.camera.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;
import jp.co.cyberagent.android.gpuimage.render.export.BaseVideoRender;

public class CameraGLSurfaceView extends GLSurfaceView {

    public static final String PHOTO_PROPERTY = "camera.standin.photo";

    public enum EnumCameraCaptureState {
        STATE_TAKE_PHOTO, STATE_CONTINUOUS_PHOTO, STATE_PREPARE_CONTINOUS_RECORD, STATE_CONTINOUS_RECORD
    }

    public enum EnumPreviewRatio {
        Ratio_one2one, Ratio_four2three, Ratio_fullscreen, Ratio_none
    }

    /** Capture callback: a(data) gets the JPEG of a taken photo. */
    public interface b {
        void a(byte[] data);

        void i();
    }

    /** Operate callback: flash list ready (f), error, camera switched (g), torch, surface ready (j), zoom. */
    public interface c {
        void f();

        void a(String msg, Exception e);

        void g();

        void b(boolean torchOn);

        void j();

        void a(int zoom);
    }

    public int mVideoWidth;
    public int mVideoHeight;

    private final BaseVideoRender render = new BaseVideoRender();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private b captureCallBack;
    private c operateCallBack;
    private Camera camera;
    private Camera.AutoFocusMoveCallback autoFocusCallBack;
    private boolean frontFacing;
    private boolean takingPhoto;
    private boolean switchCamera;
    private boolean useAutoFocus;
    private boolean soundOn;
    private EnumCameraCaptureState captureState = EnumCameraCaptureState.STATE_TAKE_PHOTO;
    private EnumPreviewRatio previewRatio = EnumPreviewRatio.Ratio_four2three;
    private int desiredWidth = 1440;
    private int desiredHeight = 1080;
    private int previewWidth;
    private int previewHeight;
    private int displayOrientation;
    private float filterLevel;
    private float screenBlendRatio;
    private GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE filterType;
    private Bitmap screenBlendBitmap;

    public CameraGLSurfaceView(Context context) {
        this(context, null);
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(render);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setCameraCaptureCallBack(b callBack) {
        captureCallBack = callBack;
    }

    public void setCameraOperateCallBack(c callBack) {
        operateCallBack = callBack;
    }

    public GLSurfaceView.Renderer getRender() {
        return render;
    }

    /** Opens the camera of the current facing (if not open) and starts its preview. */
    public void resumeAll() {
        onResume();
        if (camera == null) {
            try {
                camera = Camera.open(frontFacing ? 1 : 0);
            } catch (RuntimeException e) {
                if (operateCallBack != null) operateCallBack.a("open camera failed", e);
                return;
            }
            camera.setDisplayOrientation(displayOrientation);
            camera.enableShutterSound(soundOn);
            if (autoFocusCallBack != null) camera.setAutoFocusMoveCallback(autoFocusCallBack);
            previewWidth = desiredWidth;
            previewHeight = desiredHeight;
            updateVideoSize(previewRatio);
            if (operateCallBack != null) {
                operateCallBack.f();
                operateCallBack.j();
            }
        }
        camera.startPreview();
    }

    public void pauseAll() {
        onPause();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public void startPreview() {
        if (camera != null) camera.startPreview();
    }

    public void stopPreview() {
        if (camera != null) camera.stopPreview();
    }

    public void switchCamera() {
        frontFacing = !frontFacing;
        switchCamera = true;
        if (camera != null) {
            pauseAll();
            resumeAll();
        }
        if (operateCallBack != null) operateCallBack.g();
    }

    /** Hands the capture callback, on the main thread, the stand-in frame as a JPEG. */
    public void takePhoto() {
        takingPhoto = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String path = System.getProperty(PHOTO_PROPERTY);
                byte[] jpeg = null;
                try {
                    jpeg = path != null ? Files.readAllBytes(new File(path).toPath()) : null;
                } catch (IOException e) {
                    if (operateCallBack != null) operateCallBack.a(path, e);
                }
                if (jpeg == null) {
                    Bitmap frame = Bitmap.createBitmap(Math.max(previewWidth, 1), Math.max(previewHeight, 1), Bitmap.Config.ARGB_8888);
                    frame.eraseColor(Color.GRAY);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    jpeg = out.toByteArray();
                }
                if (captureCallBack != null) captureCallBack.a(jpeg);
            }
        });
    }

    public ArrayList<String> getFlashLightList() {
        ArrayList<String> list = new ArrayList<>();
        List<String> modes = camera != null ? camera.getParameters().getSupportedFlashModes() : null;
        if (modes != null) {
            for (String mode : modes) {
                if (mode.equals("auto") || mode.equals("off") || mode.equals("on") || mode.equals("torch")) list.add(mode);
            }
        }
        return list;
    }

    public void setCameraFlashlight(String mode) {
        if (camera == null) return;
        Camera.Parameters params = camera.getParameters();
        params.setFlashMode(mode);
        camera.setParameters(params);
        if (operateCallBack != null) operateCallBack.b(mode.equals("torch"));
    }

    public boolean getSupportAutoFocus() {
        List<String> modes = camera != null ? camera.getParameters().getSupportedFocusModes() : null;
        return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    public void setAutoFocusCallBack(Camera.AutoFocusMoveCallback callBack) {
        autoFocusCallBack = callBack;
    }

    public void setUseAutoFocus(boolean use) {
        useAutoFocus = use;
    }

    public void setCamDisplayOrientation(int degrees) {
        displayOrientation = degrees;
        if (camera != null) camera.setDisplayOrientation(degrees);
    }

    public void setRotation(boolean front, boolean flipVertical) {
    }

    public boolean isFrontFacing() {
        return frontFacing;
    }

    public void setIsSwitchCamera(boolean b) {
        switchCamera = b;
    }

    public void setIsTakingPhoto(boolean b) {
        takingPhoto = b;
    }

    public boolean getIsTakingPhoto() {
        return takingPhoto;
    }

    public EnumCameraCaptureState getCaptureState() {
        return captureState;
    }

    public void setCaptureState(EnumCameraCaptureState state) {
        captureState = state;
    }

    public void initCameraPreviewSize(int windowWidth, int windowHeight) {
    }

    public void setDesiredPreviewSize(int width, int height) {
        desiredWidth = width;
        desiredHeight = height;
    }

    public int getDesiredWidth() {
        return desiredWidth;
    }

    public int getDesiredHeight() {
        return desiredHeight;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public EnumPreviewRatio getPreviewRatio() {
        return previewRatio;
    }

    public void setPreviewRatio(EnumPreviewRatio ratio) {
        previewRatio = ratio;
    }

    /** The recorded frame: the preview, cut to a square for 1:1. */
    public void updateVideoSize(EnumPreviewRatio ratio) {
        mVideoWidth = ratio == EnumPreviewRatio.Ratio_one2one ? previewHeight : previewWidth;
        mVideoHeight = previewHeight;
    }

    public void setSurfaceContainerSize(int width, int height) {
    }

    public void setFilterType(GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE type) {
        filterType = type;
    }

    public GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE getFilterType() {
        return filterType;
    }

    public void setFilterLevel(float level) {
        filterLevel = level;
    }

    public float getFilterLevel() {
        return filterLevel;
    }

    public void setScreenBlendBitmap(Bitmap bitmap) {
        screenBlendBitmap = bitmap;
    }

    public Bitmap getScreenBlendBitmap() {
        return screenBlendBitmap;
    }

    public void setScreenBlendRatio(float ratio) {
        screenBlendRatio = ratio;
    }

    public float getScreenBlendRatio() {
        return screenBlendRatio;
    }

    public void setSoftenLevel(float level) {
    }

    public void setSoundOn(boolean on) {
        soundOn = on;
        if (camera != null) camera.enableShutterSound(on);
    }

    public void setVideoBgColor(float r, float g, float b) {
        render.setBgColor(r, g, b);
    }
}
