/*
 * Base for named timer threads holding a timeout and a listener; each subclass decides in run when
 * the listener fires.
 */
package us.nortera.android.sdk.timers;

abstract class Timer extends Thread {

    long timeout;
    TimeoutListener listener;

    Timer(String TAG, long timeout, TimeoutListener listener) {
        // The tag becomes the thread's name.
        super(TAG);
        this.timeout = timeout;
        this.listener = listener;
    }

    @Override
    public abstract void run();

    @Override
    public void interrupt() {
        super.interrupt();
    }
}
