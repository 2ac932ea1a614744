/*
 * Audio encoder built on MediaEncoder. prepare starts a mono 44.1 kHz AAC-LC codec at 64 kbit/s
 * and reports through the inherited listener. startRecording then launches a thread that reads PCM
 * from the microphone and passes each chunk to encode, stamped by getPTSUs. The thread keeps
 * reading while isCapturing is set and requestStop is not. signalEndOfInputStream waits for that
 * thread to end before passing the end-of-stream signal on.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The sound track: records the microphone (the first of the sources the camera screens probe that
 * works) into an AAC codec, and tells its Listener when the microphone fails.
 */
public class EncoderMonitor extends MediaEncoder {

    public interface Listener {
        void onEncoderError();
    }

    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int FRAME_BYTES = 2048;
    /**
     * Sources are tried in this order. The first one whose AudioRecord reaches STATE_INITIALIZED
     * is used, and a constructor that throws just moves on to the next.
     */
    private static final int[] AUDIO_SOURCES = {MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER, MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION};

    private final Listener errorListener;
    private Thread audioThread;

    public EncoderMonitor(CameraCallbacks muxer, MediaEncoder.Listener listener, Listener errorListener) {
        super(muxer, listener);
        this.errorListener = errorListener;
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
        listener.onPrepared(this);
    }

    @Override
    void startRecording() {
        super.startRecording();
        audioThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "AudioThread");
        audioThread.start();
    }

    @Override
    protected void signalEndOfInputStream() {
        try {
            // An interrupt ends the wait early, and the end-of-stream signal still goes out.
            audioThread.join();
        } catch (InterruptedException e) {
        }
        super.signalEndOfInputStream();
    }

    private void record() {
        // The buffer is at least 2048 * 8 = 16384 bytes, or the device minimum if that is larger.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), FRAME_BYTES * 8);
        AudioRecord audioRecord = null;
        for (int source : AUDIO_SOURCES) {
            try {
                audioRecord = new AudioRecord(source, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    audioRecord.release();
                    audioRecord = null;
                }
            } catch (Exception e) {
                audioRecord = null;
            }
            if (audioRecord != null) break;
        }
        if (audioRecord == null) {
            fail();
            return;
        }
        try {
            audioRecord.startRecording();
            ByteBuffer buffer = ByteBuffer.allocateDirect(FRAME_BYTES);
            while (isCapturing && !requestStop) {
                buffer.clear();
                int read = audioRecord.read(buffer, FRAME_BYTES);
                // A negative read is an error code. A read of zero bytes is skipped and the loop
                // reads again.
                if (read < 0) {
                    fail();
                    break;
                }
                if (read > 0) {
                    // The limit keeps a short read from passing leftover bytes of the previous
                    // frame.
                    buffer.limit(read);
                    encode(buffer, read, getPTSUs());
                    frameAvailableSoon();
                }
            }
            audioRecord.stop();
        } catch (Exception e) {
            fail();
        } finally {
            // The recorder is released on every path, including after an error.
            audioRecord.release();
        }
    }

    private void fail() {
        // This runs on the audio thread, so the cancel and the listener call happen off the UI
        // thread.
        muxer.cancel();
        errorListener.onEncoderError();
    }
}
