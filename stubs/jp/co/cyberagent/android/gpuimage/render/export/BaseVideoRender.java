// Stand-in for the gpuimage camera fork's GL renderer: it clears the surface to the background
// colour and, while a recording runs, tells the app's video encoder (X) that a frame is coming.
package jp.co.cyberagent.android.gpuimage.render.export;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import unnamed.VideoEncoder;

public class BaseVideoRender implements GLSurfaceView.Renderer {

    /** The encoder that receives the frames while recording, else null. */
    public VideoEncoder X;

    private int texture;
    private float red, green, blue;

    public void setBgColor(float r, float g, float b) {
        red = r;
        green = g;
        blue = b;
    }

    /** The texture that the frames are drawn from. */
    public int k() {
        return texture;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        texture = ids[0];
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(red, green, blue, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            if (X != null) {
                X.frameAvailableSoon();
            }
        }
    }
}
