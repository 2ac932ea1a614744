/*
 * Combines the screen's current rotation with the sensor angle from RotationCalculator into a
 * display orientation of 0, 90, 180 or 270 degrees.
 */
package unnamed;

import android.app.Activity;
import android.view.Surface;

/**
 * The camera display orientation that shows the preview upright on the screen, for sensors
 * mounted as RotationCalculator says.
 */
public class CameraOrientationHelper {

    public static int getDisplayOrientation(Activity activity, boolean frontFacing) {
        int degrees;
        // Any rotation value other than 90, 180 or 270 counts as 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        int sensor = RotationCalculator.getRotation(frontFacing);
        // Front-camera previews are mirrored, so the turn runs the other way.
        if (frontFacing) {
            // Example: sensor 270 with the screen at 90 gives (360 - 360 % 360) % 360 = 0; the
            // outer modulo turns 360 into 0.
            return (360 - (sensor + degrees) % 360) % 360;
        }
        // Example: sensor 90 with the screen at 90 gives (90 - 90 + 360) % 360 = 0; adding 360
        // keeps the value non-negative.
        return (sensor - degrees + 360) % 360;
    }
}
