/*
 * The events the recording screen reports upward: focus taps, camera switches, panel display, the
 * saved file and the surface size.
 */
package unnamed;

/**
 * What the selfie video screen tells its host activity.
 */
public interface RecordUiCallback {

    void onTouchFocus();

    void onSwitchCameraRequested();

    void onPanelShown();

    void onVideoSaved(String videoPath);

    void onSurfaceSizeChanged(int width, int height);
}
