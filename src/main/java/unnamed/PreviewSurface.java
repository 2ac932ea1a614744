/*
 * Supplies the texture a camera previews into and accepts the camera it is bound to.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

/**
 * The preview target that CameraPreviewHelper hooks a camera up to.
 */
public interface PreviewSurface {
	SurfaceTexture getSurfaceTexture();

	void attachCamera(Camera camera);
}
