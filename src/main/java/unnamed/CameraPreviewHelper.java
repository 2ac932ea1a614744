/*
 * Holds a camera, its frame listener and a preview surface, and connects them once both setters
 * have been called, in either order. Each setter stores its values, sets its flag and calls
 * applyIfReady. A null camera skips the wiring, and failures are logged rather than thrown.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.util.concurrent.Executor;

public class CameraPreviewHelper {
	Executor executor;
	Camera camera;
	SurfaceTexture.OnFrameAvailableListener frameListener;
	PreviewSurface previewSurface;

	/**
	 * These flags are never reset, so calling either setter again re-applies the wiring with the
	 * latest values.
	 */
	boolean hasConfig = false;
	boolean hasSurface = false;

	// Hooks the camera up to the surface once both have been supplied
	@SuppressLint("NewApi")
	private void applyIfReady() {
		if (hasConfig && hasSurface) {
			PreviewSurface surface = this.previewSurface;
			SurfaceTexture.OnFrameAvailableListener frameListener = this.frameListener;
			Camera cam = this.camera;

			if (cam != null) {
				try {
					surface.getSurfaceTexture().setOnFrameAvailableListener(frameListener);
					surface.attachCamera(cam);
				} catch (Exception e) {
					Log.e("SurfaceTextureUtil", e.toString());
					e.printStackTrace();
				}
			}
		}

	}
	public void setFrameCallback(SurfaceTexture.OnFrameAvailableListener frameListener, Camera camera, Executor executor) {
		this.frameListener = frameListener;
		this.camera = camera;
		this.executor = executor;
		hasConfig = true;
		applyIfReady();
	}

	public void setPreviewSurface(PreviewSurface surface) {
		this.previewSurface = surface;


		hasSurface = true;
		applyIfReady();
	}
}
