/*
 * Holds eight adjustment values and a source bitmap. Every setter sets the dirty flag and requests
 * a render, and since the view renders only on request, nothing else triggers a frame. On the GL
 * thread, onDrawFrame rebuilds the texture from a fresh CPU pass only when the flag is set, so
 * frames between changes reuse it. saveImage runs the same pass on the caller's thread with the
 * current values. For each pixel the pass sharpens, tints by the light colour and applies white
 * balance, then gamma, contrast, saturation, shadow and highlight.
 */
package com.brinedor.fotoproedit.activity.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import unnamed.OperateDelegate;

/**
 * Shows the source image with the adjust settings applied. The adjusted image is computed on the
 * CPU and drawn through GL as one texture over the whole view; saveImage hands a newly computed
 * copy to the delegate.
 */
public class AdjustGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private static final String VERTEX_SHADER = "attribute vec4 position; attribute vec2 coord; varying vec2 v;"
            + " void main() { gl_Position = position; v = coord; }";
    private static final String FRAGMENT_SHADER = "precision mediump float; uniform sampler2D tex; varying vec2 v;"
            + " void main() { gl_FragColor = texture2D(tex, v); }";
    /**
     * Four vertices, each x, y, u, v: clip-space corners paired with texture coordinates whose v
     * is flipped (bottom-left gets v 1), so the bitmap's first row lands at the top of the view.
     */
    private static final float[] QUAD = {-1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0};

    private Bitmap oriImage;
    private OperateDelegate delegate;
    private boolean dirty;
    private int program;
    private float whiteBalance = 1.0f;
    private float gamma = 1.0f;
    private float saturation = 1.0f;
    private float sharpness = 0.0f;
    private float contrast = 1.0f;
    private float shadow = 0.0f;
    private float highlight = 1.0f;
    /**
     * At 6600 kelvinToRgb returns (1, 1, 1), so the default tint changes nothing.
     */
    private float colorTemperature = 6600.0f;

    public AdjustGLSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setOperateDelegate(OperateDelegate delegate) {
        this.delegate = delegate;
    }

    public void setOriImage(Bitmap image) {
        updateOriImage(image);
    }

    public void updateOriImage(Bitmap image) {
        oriImage = image;
        changed();
    }

    /**
     * Does nothing until both a delegate and a source are set; the full CPU pass runs on the
     * calling thread.
     */
    public void saveImage() {
        if (delegate != null && oriImage != null) {
            delegate.onBitmapReady(adjust(oriImage));
        }
    }

    /** Red over blue, 1.0 neutral. */
    public void setWhiteblance(float value) {
        whiteBalance = value;
        changed();
    }

    /** Exponent of each channel, 1.0 neutral; below 1 brightens. */
    public void setGamma(float value) {
        gamma = value;
        changed();
    }

    /** 0 grey, 1.0 neutral, 2 doubled. */
    public void setSaturation(float value) {
        saturation = value;
        changed();
    }

    /** -1..1, 0 neutral. */
    public void setSharpness(float value) {
        sharpness = value;
        changed();
    }

    /** Spread around mid grey, 1.0 neutral. */
    public void setContrast(float value) {
        contrast = value;
        changed();
    }

    /** Lift of the dark tones, 0 neutral. */
    public void setShadow(float value) {
        shadow = value;
        changed();
    }

    /** 1.0 neutral, down to 0 to dim the bright tones. */
    public void setHighlight(float value) {
        highlight = value;
        changed();
    }

    /** Light colour in Kelvin, 6600 neutral. */
    public void setColortemprature(float value) {
        colorTemperature = value;
        changed();
    }

    private void changed() {
        dirty = true;
        requestRender();
    }

    private Bitmap adjust(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] in = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        float[] light = kelvinToRgb(colorTemperature);
        float[] rgb = new float[3];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = y * w + x;
                // The four direct neighbours, with coordinates clamped at the borders so an edge
                // pixel reuses itself: at x = 0 the left neighbour is the pixel itself.
                int[] around = {in[Math.max(y - 1, 0) * w + x], in[Math.min(y + 1, h - 1) * w + x],
                        in[y * w + Math.max(x - 1, 0)], in[y * w + Math.min(x + 1, w - 1)]};
                for (int c = 0; c < 3; c++) {
                    int shift = 16 - 8 * c;
                    float sum = 0;
                    for (int n : around) {
                        sum += (n >> shift) & 0xff;
                    }
                    // Equals p + s * (4p - sum of neighbours). With s = 0.5, p = 100 and
                    // neighbours summing to 320: 100 * 3 - 320 * 0.5 = 140, then divided by 255
                    // into the 0..1 range. Sharpness 0 leaves the pixel unchanged; negative values
                    // soften it.
                    float value = (((in[p] >> shift) & 0xff) * (1 + 4 * sharpness) - sum * sharpness) / 255.0f;
                    rgb[c] = clamp(value * light[c]);
                }
                // Red is multiplied and blue divided by the same factor: 1.2 makes red 1.2 times
                // as strong and blue 1/1.2 as strong.
                rgb[0] = clamp(rgb[0] * whiteBalance);
                rgb[2] = clamp(rgb[2] / whiteBalance);
                // One luminance, taken before gamma, serves saturation, shadow and highlight for
                // all three channels.
                float lum = 0.2126f * rgb[0] + 0.7152f * rgb[1] + 0.0722f * rgb[2];
                int color = in[p] & 0xff000000;
                for (int c = 0; c < 3; c++) {
                    // Each step works on the previous step's value and only the final value is
                    // clamped, so values in between may go outside 0..1.
                    float value = (float) Math.pow(rgb[c], gamma);
                    value = (value - 0.5f) * contrast + 0.5f;
                    value = lum + (value - lum) * saturation;
                    // The lift shrinks with brightness through (1 - lum)^2 and with the headroom
                    // left, (1 - value). Example: shadow 1, lum 0.2 and value 0.2 add 0.64 * 0.8 *
                    // 0.5 = 0.256.
                    value += shadow * (1 - lum) * (1 - lum) * (1 - value) * 0.5f;
                    // The dimming grows with lum squared, and highlight 1 removes nothing.
                    // Example: highlight 0.5, lum 0.8 and value 0.8 take 0.5 * 0.64 * 0.8 * 0.5 =
                    // 0.128.
                    value -= (1 - highlight) * lum * lum * value * 0.5f;
                    color |= Math.round(clamp(value) * 255) << (16 - 8 * c);
                }
                out[p] = color;
            }
        }
        // A new bitmap on every call; the source is only read.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    /** Colour of a light of the given temperature, white at 6600 K. */
    private static float[] kelvinToRgb(float kelvin) {
        // Works in hundreds of kelvin, with 66 as the switch between two curve pieces. Red is full
        // up to 66 and falls above it. Green rises with the log up to 66 and falls above it. Blue
        // is full from 66, zero at or below 19 and logarithmic in between.
        double t = kelvin / 100.0;
        double r = t <= 66 ? 255 : 329.698727446 * Math.pow(t - 60, -0.1332047592);
        double g = t <= 66 ? 99.4708025861 * Math.log(t) - 161.1195681661 : 288.1221695283 * Math.pow(t - 60, -0.0755148492);
        double b = t >= 66 ? 255 : t <= 19 ? 0 : 138.5177312231 * Math.log(t - 10) - 305.0447927307;
        // The curves overshoot near the switch (green at t = 66 comes to about 255.6), so each
        // channel is clamped to 0..1.
        return new float[]{clamp((float) r / 255), clamp((float) g / 255), clamp((float) b / 255)};
    }

    private static float clamp(float value) {
        return Math.max(0, Math.min(1, value));
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs whenever a new GL context is created, and the old program and texture don't carry
        // over, so both are rebuilt here and dirty is set to force a fresh upload.
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // The texture stays bound for the life of the context, and the sampler uniform keeps its
        // default unit 0, so onDrawFrame uploads and samples without rebinding.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamp-to-edge wrapping without mipmaps allows bitmaps whose sides aren't powers of two
        // under GLES 2.0.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        dirty = true;
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Read once so that the null check and the upload see the same bitmap even if
        // updateOriImage runs meanwhile.
        Bitmap image = oriImage;
        if (dirty && image != null) {
            // Cleared before the slow CPU pass, so a setter called during it sets the flag again
            // and the next frame recomputes.
            dirty = false;
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, adjust(image), 0);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        // Vertex data given from the client side must be in a direct buffer in native byte order.
        FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD);
        int position = GLES20.glGetAttribLocation(program, "position");
        int coord = GLES20.glGetAttribLocation(program, "coord");
        quad.position(0);
        // A 16-byte stride is four floats per vertex; position reads floats 0-1, and after the
        // buffer moves to 2, coord reads floats 2-3.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
