/*
 * Runs one MediaCodec encoder on a thread of its own and writes its output samples to the shared
 * CameraCallbacks muxer. startRecording starts the thread, which drains once and then sleeps on
 * sync until frameAvailableSoon counts a drain request or stopRecording asks it to end. On stop,
 * the thread signals end of stream, drains with more patience, then releases the codec. A subclass
 * must create and start mediaCodec in prepare before startRecording; otherwise encode and drain
 * silently do nothing.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One track of a recording: a MediaCodec whose output a thread of its own drains into the
 * CameraCallbacks muxer.
 */
public abstract class MediaEncoder implements Runnable {

    public interface Listener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    protected static final int TIMEOUT_USEC = 10000;

    protected final Object sync = new Object();
    protected final CameraCallbacks muxer;
    protected final Listener listener;
    protected MediaCodec mediaCodec;
    protected volatile boolean isCapturing;
    protected volatile boolean requestStop;
    protected boolean isEOS;
    /**
     * This counts pending drain requests, so frames announced while the thread was busy each still
     * get a drain pass.
     */
    private int requestDrain;
    private int trackIndex = -1;
    private long prevPtsUs;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public MediaEncoder(CameraCallbacks muxer, Listener listener) {
        this.muxer = muxer;
        this.listener = listener;
        muxer.addEncoder(this);
    }

    /** Creates and starts the codec. */
    abstract void prepare() throws IOException;

    void startRecording() {
        synchronized (sync) {
            isCapturing = true;
            requestStop = false;
        }
        new Thread(this, getClass().getSimpleName()).start();
    }

    void stopRecording() {
        synchronized (sync) {
            requestStop = true;
            sync.notifyAll();
        }
    }

    /** Asks the thread to take what the codec has ready. */
    public boolean frameAvailableSoon() {
        synchronized (sync) {
            if (!isCapturing || requestStop) return false;
            requestDrain++;
            sync.notifyAll();
        }
        return true;
    }

    @Override
    public void run() {
        drain();
        while (true) {
            boolean stop;
            synchronized (sync) {
                while (!requestStop && requestDrain == 0) {
                    try {
                        sync.wait();
                    } catch (InterruptedException e) {
                        requestStop = true;
                    }
                }
                stop = requestStop;
                if (requestDrain > 0) requestDrain--;
            }
            if (stop) {
                // The order matters here. End of stream must reach the codec, and isEOS must be
                // set, before the last drain. That lets the drain wait for the end-of-stream
                // buffer instead of giving up after three empty polls.
                signalEndOfInputStream();
                isEOS = true;
                drain();
                release();
                return;
            }
            drain();
        }
    }

    protected void signalEndOfInputStream() {
        encode(null, 0, getPTSUs());
    }

    /** Queues length bytes of buffer (none: the end of the stream) into the codec. */
    protected void encode(ByteBuffer buffer, int length, long ptsUs) {
        if (mediaCodec == null) return;
        int tries = 0;
        // tries counts consecutive 10 ms timeouts and resets whenever a buffer is obtained. The
        // method therefore gives up after about half a second with no free input buffer, or as
        // soon as release clears isCapturing.
        while (isCapturing && tries++ < 50) {
            int index = mediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
            if (index < 0) continue;
            tries = 0;
            ByteBuffer input = mediaCodec.getInputBuffer(index);
            input.clear();
            if (length <= 0) {
                mediaCodec.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                return;
            }
            // Data longer than one input buffer is split. For example, 5000 bytes into a 4096-byte
            // buffer go as 4096 then 904, both with the same timestamp, and the source position
            // advances past what was copied.
            int n = Math.min(length, input.remaining());
            ByteBuffer part = buffer.slice();
            part.limit(n);
            input.put(part);
            buffer.position(buffer.position() + n);
            length -= n;
            mediaCodec.queueInputBuffer(index, 0, n, ptsUs, 0);
            if (length <= 0) return;
        }
    }

    /** Writes what the codec has ready; at the end of the stream, until the codec says so. */
    protected void drain() {
        if (mediaCodec == null) return;
        int idle = 0;
        while (isCapturing) {
            int index = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Each empty poll waits 10 ms. Three in a row end a normal drain; fifty-one in a
                // row end the final one.
                if (++idle > (isEOS ? 50 : 2)) break;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = mediaCodec.getOutputFormat();
                trackIndex = muxer.addTrack(format);
                // If the muxer has not started yet, this thread polls every 100 ms. It holds this
                // drain until the muxer reports started or a stop is requested.
                if (!muxer.start()) {
                    synchronized (muxer) {
                        while (!muxer.isStarted() && !requestStop) {
                            try {
                                muxer.wait(100);
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                    }
                }
            } else if (index >= 0) {
                idle = 0;
                ByteBuffer data = mediaCodec.getOutputBuffer(index);
                // Codec-config buffers get size 0, so they are released without being written as
                // samples.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) bufferInfo.size = 0;
                // Samples that arrive before the track is added or the muxer has started are
                // dropped, but their buffer is still released.
                if (bufferInfo.size != 0 && trackIndex >= 0 && muxer.isStarted()) {
                    bufferInfo.presentationTimeUs = getPTSUs();
                    muxer.writeSampleData(trackIndex, data, bufferInfo);
                    prevPtsUs = bufferInfo.presentationTimeUs;
                }
                mediaCodec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
            }
        }
    }

    protected void release() {
        // Clearing isCapturing first makes any encode or drain loop stop at its next check.
        isCapturing = false;
        listener.onStopped(this);
        if (mediaCodec != null) {
            try {
                mediaCodec.stop();
                mediaCodec.release();
            } catch (Exception e) {
            }
            mediaCodec = null;
        }
        muxer.stop();
    }

    /** Presentation time that never goes back, which the muxer needs. */
    protected long getPTSUs() {
        // The time is in microseconds from the monotonic clock, clamped to the last written time.
        // If the clock reads 1000 after a sample at 1200, this returns 1200.
        long result = System.nanoTime() / 1000L;
        return result < prevPtsUs ? prevPtsUs : result;
    }
}
