/*
 * Runs on its own thread once started, calling the listener after the timeout and then repeatedly;
 * interrupting the thread is how it stops.
 */
package us.nortera.android.sdk.timers;

public class TimerPeriodic extends Timer {

    private static String TAG = TimerPeriodic.class.getSimpleName();

    private long interval;

    public TimerPeriodic(long timeout, TimeoutListener listener, long interval) {
        super(TAG, timeout, listener);
        this.interval = interval;
    }

    // Waits for the initial timeout, then notifies the listener every interval until interrupted.
    @Override
    public void run() {
        try {
            Thread.sleep(timeout);

            // A null listener ends run right after the first sleep, since nothing here reassigns
            // it.
            while (listener != null) {
                listener.onTimeout();
                Thread.sleep(interval);
            }
        } catch (InterruptedException e) {
            return;
        }
    }

    @Override
    public void interrupt() {
        super.interrupt();
    }
}
