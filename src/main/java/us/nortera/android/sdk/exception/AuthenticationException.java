/*
 * Checked exception that carries only a message and adds no fields of its own.
 */
package us.nortera.android.sdk.exception;

/**
 * A die failed, or did not finish, authentication.
 */
public class AuthenticationException extends Exception {

    public AuthenticationException(String message) {
        super(message);
    }
}
