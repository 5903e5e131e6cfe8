/*
 * Adds the record handle to a DieCommunicationException, so a caller can see which record the
 * write was refused for.
 */
package us.nortera.android.sdk.exception;

/**
 * The die refused to write the value of the persistent storage record with this handle.
 */
public class PStorageWriteException extends DieCommunicationException {

    private final int handle;

    public PStorageWriteException(String message, int status, int handle) {
        // For example, "Write failed", status 2 and handle 9 give "Write failed (handle 9):
        // Status: 2".
        super(message + " (handle " + handle + ")", status);
        this.handle = handle;
    }

    public int getHandle() {
        return handle;
    }
}
