/*
 * A one-method callback that receives the finished bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Receives the image an AdjustGLSurfaceView renders on saveImage, possibly off the UI thread.
 */
public interface OperateDelegate {
    void onBitmapReady(Bitmap result);
}
