/*
 * Adds the record handle to a DieCommunicationException, so a caller can see which record the read
 * was refused for.
 */
package us.nortera.android.sdk.exception;

/**
 * The die refused to read the value of the persistent storage record with this handle.
 */
public class PStorageReadException extends DieCommunicationException {

    private final int handle;

    public PStorageReadException(String message, int status, int handle) {
        // For example, "Read failed", status 3 and handle 7 give "Read failed (handle 7): Status:
        // 3".
        super(message + " (handle " + handle + ")", status);
        this.handle = handle;
    }

    public int getHandle() {
        return handle;
    }
}
