package us.nortera.android.sdk.threads;

import us.nortera.android.sdk.Die;

/**
 * Is notifying about connection result.
 *
 */
public interface ConnectionResultCallback {
    /**
     * DieConnectorThread makes at most one of these calls per instance, possibly off its own
     * thread.
     */
    void dieConnectionOK(Die die);
    /**
     * exception may be null, e.g. when no socket could be created.
     */
    void dieConnectionFail(Die die, Exception exception);
}
