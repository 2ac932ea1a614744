/*
 * Runs a self-timer on the given handler's thread. start turns the TimeState into 100 ms ticks and
 * posts the tick runnable, which reposts itself until the count runs out and then triggers the
 * capture. The same handler schedules the ticks and also receives the progress, end and cancel
 * messages. Both start and cancelCountdown remove any pending tick first, so only one chain of
 * ticks runs at a time.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;

import com.brinedor.starcamera.camera.ActivityCameraNew;
import com.brinedor.starcamera.camera.HKActivityCameraNew;
import com.brinedor.starcamera.commonview.EnumState;

/**
 * The self-timer. While it counts it sends its handler 1 every tick (one turn of the ring a
 * second); at the end 0, then it takes the photo. Cancelling sends 4.
 */
public class CountdownTimer {

    public interface Callback {
        void onCountdownRestart();
    }

    private static final int TICK_MS = 100;

    private final Activity activity;
    private final Handler handler;
    private final Callback callback;
    private EnumState.TimeState timeState;
    private int ticksLeft;
    private boolean counting;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!counting) return;
            // With TIME_3, ticksLeft starts at 30. Ticks 1 to 29 each send 1, and the 30th tick,
            // 3000 ms after start, ends the count.
            if (--ticksLeft > 0) {
                handler.sendEmptyMessage(1);
                handler.postDelayed(this, TICK_MS);
                return;
            }
            counting = false;
            handler.sendEmptyMessage(0);
            // An activity of neither camera type gets the 0 message but no capture.
            if (activity instanceof HKActivityCameraNew) {
                ((HKActivityCameraNew) activity).takePicture();
            } else if (activity instanceof ActivityCameraNew) {
                ((ActivityCameraNew) activity).takePhoto();
            }
        }
    };

    public CountdownTimer(Activity activity, EnumState.TimeState timeState, Handler handler, Callback callback) {
        this.activity = activity;
        this.timeState = timeState;
        this.handler = handler;
        this.callback = callback;
    }

    public void start() {
        handler.removeCallbacks(tick);
        // TIME_3 gives 3 * 1000 / 100 = 30 ticks. Any other state gives 0, so the first tick ends
        // the count and the capture follows after 100 ms.
        ticksLeft = seconds(timeState) * 1000 / TICK_MS;
        counting = true;
        handler.postDelayed(tick, TICK_MS);
    }

    public boolean isCounting() {
        return counting;
    }

    public void cancelCountdown() {
        counting = false;
        handler.removeCallbacks(tick);
        handler.sendEmptyMessage(4);
    }

    public void restartCountdown() {
        callback.onCountdownRestart();
        start();
    }

    /**
     * Only start reads this value, so a change applies from the next start, not to a count already
     * running.
     */
    public void setTimeState(EnumState.TimeState timeState) {
        this.timeState = timeState;
    }

    private static int seconds(EnumState.TimeState timeState) {
        switch (timeState) {
            case TIME_1:
                return 1;
            case TIME_2:
                return 2;
            case TIME_3:
                return 3;
            case TIME_5:
                return 5;
            default:
                return 0;
        }
    }
}
