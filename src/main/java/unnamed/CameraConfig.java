package unnamed;

/**
 * Camera settings handed to SelfieVideoFragment.newInstance; the fragment only keeps it.
 */
public class CameraConfig {
}
