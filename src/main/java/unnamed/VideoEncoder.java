/*
 * Encodes video from an input surface rather than from byte buffers. prepare configures an H.264
 * codec for surface input, takes its input surface and starts it. initEgl then wraps that surface
 * in an EGL window surface whose context shares objects with the caller's. End of stream goes
 * through the codec's own signal, and release tears down EGL and the surface before the base class
 * stops the codec.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import java.io.IOException;

/**
 * The video track: an H.264 codec fed through its input surface, onto which the camera's renderer
 * draws in a GL context shared with its own (initEgl).
 */
public class VideoEncoder extends MediaEncoder {

    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 25;

    private final int width;
    private final int height;
    private final boolean highQuality;
    private Surface inputSurface;
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    public VideoEncoder(CameraCallbacks muxer, Listener listener, int width, int height, boolean highQuality,
                        CameraCallbacks.RecordControllerImpl controller) {
        super(muxer, listener);
        this.width = width;
        this.height = height;
        this.highQuality = highQuality;
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // The bit rate is a fraction of pixels per second. At 720 by 1280 and 25 fps that is
        // 23,040,000, giving 5,760,000 bps at high quality or 2,880,000 otherwise.
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) ((highQuality ? 0.25f : 0.125f) * FRAME_RATE * width * height));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // The I-frame interval is in seconds, so a key frame comes about every 10 seconds.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // createInputSurface must come after configure and before start, and this order keeps that
        // rule.
        inputSurface = mediaCodec.createInputSurface();
        mediaCodec.start();
        listener.onPrepared(this);
    }

    /** Runs on the renderer's GL thread: an EGL window surface on the input surface, sharing its context. */
    public void initEgl(EGLContext sharedContext, int textureId) {
        // Does nothing before prepare has run or after release has cleared the surface.
        if (inputSurface == null) return;
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1);
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, count, 0);
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], sharedContext,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], inputSurface, new int[]{EGL14.EGL_NONE}, 0);
    }

    @Override
    protected void signalEndOfInputStream() {
        // A surface-fed codec takes no input buffers, so this replaces the base class's
        // buffer-based end of stream.
        mediaCodec.signalEndOfInputStream();
    }

    @Override
    protected void release() {
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            eglDisplay = EGL14.EGL_NO_DISPLAY;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        super.release();
    }
}
