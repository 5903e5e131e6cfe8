/*
 * Callbacks that report when a die connects and when its connection is lost.
 */
package us.nortera.android.sdk;

/**
 * Listener of {@link InternalDieConnectionNotifier}.
 * NOT FOR PUBLIC USE
 */
public interface InternalDieConnectionListener {
    void onDieConnected(Die die);

    void onDieConnectionLost(Die die);
}
