// Stand-in for the gpuimage camera fork's camera base activity (not the published GPUImage). It
// binds the camera view (u), opens and releases the camera with the screen, records through the
// app's own recorder (unnamed.CameraCallbacks, VideoEncoder, EncoderMonitor) and shows dialog 1
// while a clip is being finished. Member names are the fork's obfuscated ones that the app calls.
package jp.co.cyberagent.android.gpuimage.export;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.opengl.EGL14;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.render.export.BaseVideoRender;
import unnamed.CameraCallbacks;
import unnamed.EncoderMonitor;
import unnamed.MediaEncoder;
import unnamed.VideoEncoder;

public abstract class CameraCaptureActivity extends FragmentActivity implements EncoderMonitor.Listener {

    public enum EnumRecordResult {
        RESULT_SUCCESS, RESULT_FAIL_NOT_PREPARE, RESULT_FAIL_PERMISSION_DENY, RESULT_FAIL_UNKOWN
    }

    /** The camera view. */
    protected CameraGLSurfaceView u;
    /** The record controller that the recorder reports the end of a clip to. */
    protected CameraCallbacks.RecordControllerImpl w;
    /** Surface container width and height. */
    protected int s;
    protected int t;
    /** True while no clip is being recorded or finished. */
    protected boolean x = true;
    protected boolean D;

    /** Message 2: the layout is done, start the preview. */
    protected Handler v = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2 && u != null) {
                u.startPreview();
            }
        }
    };

    private CameraCallbacks recorder;

    protected void a(CameraGLSurfaceView view, Context context, boolean record) {
        u = view;
    }

    protected void a(int screenWidth, int screenHeight, CameraGLSurfaceView.EnumCameraCaptureState state) {
        u.setCaptureState(state);
        u.initCameraPreviewSize(screenWidth, screenHeight);
    }

    /** Starts recording a clip into path. */
    protected EnumRecordResult b(String path) {
        if (recorder != null || !x)
            return EnumRecordResult.RESULT_FAIL_NOT_PREPARE;
        try {
            recorder = new CameraCallbacks(path, w);
            new VideoEncoder(recorder, encoderListener, u.mVideoHeight, u.mVideoWidth, true, w);
            new EncoderMonitor(recorder, encoderListener, this);
            if (!recorder.hasPermission()) {
                recorder = null;
                return EnumRecordResult.RESULT_FAIL_PERMISSION_DENY;
            }
            x = false;
            recorder.startRecording();
            recorder.beginCapture();
        } catch (IOException e) {
            recorder = null;
            x = true;
            return EnumRecordResult.RESULT_FAIL_UNKOWN;
        }
        return EnumRecordResult.RESULT_SUCCESS;
    }

    /** Stops the clip; the record listener hears when it is finished. */
    protected void q() {
        if (recorder != null) {
            recorder.stopRecording();
            recorder = null;
        }
    }

    /** Switches between the front and back camera. */
    protected void p() {
        u.switchCamera();
    }

    /** Recording failed. */
    protected void c() {
    }

    @Override
    public void onEncoderError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                q();
                c();
            }
        });
    }

    private final MediaEncoder.Listener encoderListener = new MediaEncoder.Listener() {
        @Override
        public void onPrepared(MediaEncoder encoder) {
            if (encoder instanceof VideoEncoder) bindEncoder((VideoEncoder) encoder);
        }

        @Override
        public void onStopped(MediaEncoder encoder) {
            if (encoder instanceof VideoEncoder) bindEncoder(null);
        }
    };

    /** Hands the encoder to the renderer on the GL thread, sharing its context. */
    private void bindEncoder(final VideoEncoder encoder) {
        final BaseVideoRender render = (BaseVideoRender) u.getRender();
        u.queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (render) {
                    if (encoder != null) encoder.initEgl(EGL14.eglGetCurrentContext(), render.k());
                    render.X = encoder;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (u != null && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            u.resumeAll();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        q();
        if (u != null) u.pauseAll();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 1) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.record_processing));
            dialog.setCancelable(false);
            return dialog;
        }
        return super.onCreateDialog(id);
    }
}
