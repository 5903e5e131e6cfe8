/*
 * Timer that fires once after its timeout; interrupting it before then cancels the callback.
 */
package us.nortera.android.sdk.timers;

public class TimerOneShot extends Timer {

    private static String TAG = TimerOneShot.class.getSimpleName();

    public TimerOneShot(long timeout, TimeoutListener listener) {
        super(TAG, timeout, listener);
    }

    // Waits for the timeout, then notifies the listener once, unless interrupted first.
    @Override
    public void run() {
        try {
            // timeout and listener are Timer fields set through the super call. A negative timeout
            // makes sleep throw IllegalArgumentException.
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            return;
        }
        // A null listener is allowed, in which case the timer just ends.
        if (listener != null) {
            listener.onTimeout();
        }
    }
}
