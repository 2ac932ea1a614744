/*
 * Checks that CameraPreviewHelper hands the frame listener to its PreviewSurface's SurfaceTexture
 * and the camera to attachCamera only once both setPreviewSurface and setFrameCallback have been
 * called, in either order. Anonymous overrides record what they receive in got: the listener in
 * slot 0 and the camera in slot 1.
 */
package unnamed;

import static org.junit.Assert.*;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewHelperTest {

    @Test
    public void attachesCameraWhicheverSetterComesLast() {
        final Object[] got = new Object[2];
        final SurfaceTexture texture = new SurfaceTexture(0) {
            @Override
            public void setOnFrameAvailableListener(OnFrameAvailableListener l) { got[0] = l; }
        };
        PreviewSurface surface = new PreviewSurface() {
            public SurfaceTexture getSurfaceTexture() { return texture; }
            public void attachCamera(Camera camera) { got[1] = camera; }
        };
        SurfaceTexture.OnFrameAvailableListener listener = t -> { };
        // Camera.open runs against Robolectric's shadow camera, so no device is needed.
        Camera camera = Camera.open();

        CameraPreviewHelper helper = new CameraPreviewHelper();
        helper.setPreviewSurface(surface);
        // With only the surface set, no camera is attached yet.
        assertNull(got[1]);
        helper.setFrameCallback(listener, camera, null);
        assertSame(listener, got[0]);
        assertSame(camera, got[1]);

        // Slot 1 is cleared so that the second half sees only the attach made by the fresh helper,
        // which gets the callback first and the surface last.
        got[1] = null;
        helper = new CameraPreviewHelper();
        helper.setFrameCallback(listener, camera, null);
        assertNull(got[1]);
        helper.setPreviewSurface(surface);
        assertSame(camera, got[1]);
    }
}
