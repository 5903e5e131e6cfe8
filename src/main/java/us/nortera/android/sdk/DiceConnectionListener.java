/*
 * Implemented by the app and registered with DiceControllerNotifier, which calls it for every die;
 * the die argument tells connections apart.
 */
package us.nortera.android.sdk;

/**
 * Callbacks for the connection to one die: established once it has authenticated, failed (with
 * the reason, which may be null when no socket could be made), or lost.
 */
public interface DiceConnectionListener {
    void onConnectionEstablished(Die die);

    void onConnectionFailed(Die die, Exception e);

    void onConnectionLost(Die die);
}
