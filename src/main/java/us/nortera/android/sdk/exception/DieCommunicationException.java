/*
 * Checked exception that keeps the die's status code and also appends it to the message text.
 */
package us.nortera.android.sdk.exception;

/**
 * A request that the die answered with a non-zero status.
 */
public class DieCommunicationException extends Exception {

    private final int status;

    public DieCommunicationException(String message, int status) {
        // For example, message "Read failed" with status 5 reads "Read failed: Status: 5".
        super(message + ": Status: " + status);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
