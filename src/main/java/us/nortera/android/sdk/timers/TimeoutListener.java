/*
 * Single callback that a timer invokes when its wait runs out.
 */
package us.nortera.android.sdk.timers;

public interface TimeoutListener {
    void onTimeout();
}
