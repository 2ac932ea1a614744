/*
 * The order of calls is addEncoder for each encoder, startRecording to prepare them, beginCapture,
 * then stopRecording. Each encoder calls addTrack and then start. start counts the calls, and only
 * the one that brings the count to encoderCount starts the muxer, so earlier callers get false and
 * can check isStarted. writeSampleData drops samples until the muxer has started. stop counts in
 * the same way, and the last call stops the muxer if it started, releases it and posts the result.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.brinedor.starcamera.application.InstaCameraApplication;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One recording: the MP4 muxer that its encoders (a VideoEncoder and an EncoderMonitor) write to.
 * The muxer starts once every encoder has its track and stops when the last one is done; then the
 * RecordControllerImpl tells its RecordListener on the main thread.
 */
public class CameraCallbacks {

    public interface RecordListener {
        /** The clip is finished; cancelled: it failed and is not to be shown. */
        void a(boolean cancelled);
    }

    /**
     * Posts through a main-looper Handler, so listener.a always runs on the main thread whatever
     * thread calls onRecordFinished.
     */
    public static class RecordControllerImpl {

        private final RecordListener listener;
        private final Handler handler = new Handler(Looper.getMainLooper());

        public RecordControllerImpl(RecordListener listener) {
            this.listener = listener;
        }

        void onRecordFinished(final boolean cancelled) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.a(cancelled);
                }
            });
        }
    }

    private final MediaMuxer mediaMuxer;
    private final RecordControllerImpl controller;
    private MediaEncoder videoEncoder;
    private MediaEncoder audioEncoder;
    private int encoderCount;
    private int startedCount;
    private int stoppedCount;
    private boolean started;
    private boolean cancelled;

    public CameraCallbacks(String outputPath, RecordControllerImpl controller) throws IOException {
        mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        this.controller = controller;
    }

    void addEncoder(MediaEncoder encoder) {
        // Anything that is not a VideoEncoder goes into the audio slot.
        if (encoder instanceof VideoEncoder) {
            videoEncoder = encoder;
        } else {
            audioEncoder = encoder;
        }
        // Counted from the two slots, so a second encoder of the same kind replaces the first and
        // the count never exceeds 2.
        encoderCount = (videoEncoder != null ? 1 : 0) + (audioEncoder != null ? 1 : 0);
    }

    /** Recording needs the microphone and the camera. */
    public boolean hasPermission() {
        // Both RECORD_AUDIO and CAMERA must be granted.
        return InstaCameraApplication.appContext.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                && InstaCameraApplication.appContext.checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** Prepares the encoders' codecs. */
    public void startRecording() throws IOException {
        if (videoEncoder != null) videoEncoder.prepare();
        if (audioEncoder != null) audioEncoder.prepare();
    }

    /** The encoders start taking frames and sound. */
    public void beginCapture() {
        if (videoEncoder != null) videoEncoder.startRecording();
        if (audioEncoder != null) audioEncoder.startRecording();
    }

    public void stopRecording() {
        if (videoEncoder != null) videoEncoder.stopRecording();
        if (audioEncoder != null) audioEncoder.stopRecording();
    }

    /** Controls that must not be used during a recording are hidden while it runs. */
    public synchronized int getVisibility() {
        // With two encoders and one stopped, 1 < 2 keeps the controls INVISIBLE; before any
        // addEncoder the count is 0 and this returns VISIBLE.
        return stoppedCount < encoderCount ? View.INVISIBLE : View.VISIBLE;
    }

    synchronized void cancel() {
        // Only sets the flag; the muxer still closes normally and the flag is passed on at the
        // last stop.
        cancelled = true;
    }

    synchronized int addTrack(MediaFormat format) {
        // MediaMuxer only accepts tracks before start.
        return mediaMuxer.addTrack(format);
    }

    /** Starts the muxer once every encoder has added its track. */
    synchronized boolean start() {
        startedCount++;
        // An equality test, so the muxer starts once; later calls just return true.
        if (startedCount == encoderCount) {
            mediaMuxer.start();
            started = true;
            // Wakes any thread waiting on this object for the start.
            notifyAll();
        }
        return started;
    }

    synchronized boolean isStarted() {
        return started;
    }

    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Samples that arrive before start or after the last stop are dropped silently.
        if (started) mediaMuxer.writeSampleData(track, data, info);
    }

    /** Each encoder calls this when done; the last one closes the file. */
    synchronized void stop() {
        stoppedCount++;
        // Earlier encoders only count and return, leaving the file open.
        if (stoppedCount < encoderCount) return;
        // MediaMuxer throws if stop is called without a start, so stop is guarded but release
        // always runs.
        if (started) mediaMuxer.stop();
        mediaMuxer.release();
        started = false;
        // Runs once per recording, from whichever call to stop comes last.
        if (controller != null) controller.onRecordFinished(cancelled);
    }
}
