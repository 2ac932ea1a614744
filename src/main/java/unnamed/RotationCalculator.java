/*
 * Maps camera facing to a fixed rotation; the device's actual orientation is not taken as input.
 */
package unnamed;

/**
 * The turn, in degrees, that makes a captured portrait frame upright: sensors are mounted
 * landscape, the back one at 90 degrees and the front one at 270.
 */
public class RotationCalculator {

    public static int getRotation(boolean frontFacing) {
        return frontFacing ? 270 : 90;
    }
}
