/*
 * Hosts the selfie video fragment full screen and links it to the camera view. The fragment
 * reports UI events through RecordUiCallback, the end of recording arrives through RecordListener,
 * and the activity turns these into calls on the camera view or the fragment. The camera view is
 * not created here, so setCameraView must supply it before the switch, surface-size or save
 * callbacks run, since they call methods on it. After a save, the activity opens the player with
 * the file path and the video size.
 */
package com.brinedor.beautyui.secnewui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.brinedor.beautyui.gpuimage.sample.activity.ActivityMediaPlayerTest;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;

import unnamed.CameraCallbacks;
import unnamed.CameraConfig;
import unnamed.PermissionChecker;
import unnamed.RecordUiCallback;

/**
 * 自拍视频页：承载SelfieVideoFragment
 */
public class SelfActivityCameraNew extends FragmentActivity implements RecordUiCallback, CameraCallbacks.RecordListener {

    private SelfieVideoFragment videoFragment;
    private BeautyCameraGLSurfaceView cameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoFragment = SelfieVideoFragment.newInstance(new CameraConfig(), new CameraCallbacks.RecordControllerImpl(this));
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, videoFragment).commit();
    }

    public void setCameraView(BeautyCameraGLSurfaceView cameraView) {
        this.cameraView = cameraView;
    }

    /**
     * 请求CAMERA和录音权限
     */
    public void requestRecordPermissions() {
        PermissionChecker.requestPermissions(this, 245, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera starts only when the camera permission is held after the request; a refused
        // audio or storage permission doesn't stop it.
        if (requestCode == 245 && PermissionChecker.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
            videoFragment.startCamera();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key goes to the fragment, which decides what to do with volume keys, and then
        // still goes on to the default handling.
        videoFragment.handleVolumeKey(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSwitchCameraRequested() {
        cameraView.switchCamera();
        // The flash is refreshed after the switch so that its control reflects the camera now in
        // use.
        videoFragment.refreshFlash();
    }

    @Override
    public void onVideoSaved(String videoPath) {
        Intent intent = new Intent(this, ActivityMediaPlayerTest.class);
        Bundle bundle = new Bundle();
        bundle.putString("movie_name", videoPath);
        // 预览尺寸为横向，宽高对调
        bundle.putInt("video_width", cameraView.getPreviewHeight());
        bundle.putInt("video_height", cameraView.getPreviewWidth());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        cameraView.setSurfaceContainerSize(width, height);
    }

    @Override
    public void onTouchFocus() {
    }

    @Override
    public void onPanelShown() {
    }

    /** 录像编码结束，在主线程 */
    @Override
    public void a(boolean cancelled) {
        // Passes the cancelled flag on to the fragment, which updates the recording UI.
        videoFragment.onRecordStopped(cancelled);
    }
}
