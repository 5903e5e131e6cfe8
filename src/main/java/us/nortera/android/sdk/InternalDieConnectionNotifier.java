package us.nortera.android.sdk;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Class used for notifying when an unexpected disconnect happens, so that that die can be removed.
 * NOT FOR PUBLIC USE
 * Please use the {@link DiceController} to manage your dice.
 */
public class InternalDieConnectionNotifier {
    /**
     * Static-only holder; never instantiated.
     */
    private InternalDieConnectionNotifier() {
    }

    /**
     * Iteration over this queue is weakly consistent, so registering or removing during a
     * notification does not throw.
     */
    private static LinkedBlockingQueue<InternalDieConnectionListener> listeners;

    static {
        listeners = new LinkedBlockingQueue<>();
    }

    public static void registerConnectionListener(InternalDieConnectionListener listener) {
        // Duplicates by equals are rejected. Listeners are notified in registration order.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void unregisterConnectionListener(InternalDieConnectionListener listener) {
        listeners.remove(listener);
    }

    @Deprecated
    static void notifyDieConnected(Die die) {
        for (InternalDieConnectionListener listener : listeners) {
            listener.onDieConnected(die);
        }
    }

    @Deprecated
    public static void notifyConnectionLost(Die die) {
        for (InternalDieConnectionListener listener : listeners) {
            listener.onDieConnectionLost(die);
        }
    }
}
