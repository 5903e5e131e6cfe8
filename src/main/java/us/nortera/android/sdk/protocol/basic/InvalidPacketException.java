/*
 * Unchecked, so parsers can throw it through methods that declare no exceptions.
 */
package us.nortera.android.sdk.protocol.basic;

/**
 * Thrown while parsing bytes that do not form a valid packet.
 */
public class InvalidPacketException extends RuntimeException {

    public InvalidPacketException(String message) {
        super(message);
    }
}
