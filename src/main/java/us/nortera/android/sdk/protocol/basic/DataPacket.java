/*
 * Default payload whose hooks do nothing useful. It parses by wrapping the bytes unchanged and
 * serialises to an empty buffer. Each reply or notification handler only calls SDKLog.d with a
 * message that names the handler, so any reply type that a subclass does not override is logged
 * and then dropped.
 */
package us.nortera.android.sdk.protocol.basic;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.SDKLog;

/**
 * Base of every payload. A payload has no header of its own: fromBytes only wraps the bytes and
 * getData is empty, so a subclass overrides what its UUID uses; the handlers only log.
 */
public class DataPacket {

    private static String TAG = DataPacket.class.getSimpleName();

    public DataPacket() {
    }

    public ByteBuffer fromBytes(Die die, byte[] data) {
        // Wrap shares the caller's array rather than copying it, and the returned buffer starts at
        // position 0, so a subclass reads on from the first byte.
        return ByteBuffer.wrap(data);
    }

    public ByteBuffer getData() {
        // Zero-length, so a request that carries this payload adds nothing after its header.
        return ByteBuffer.allocate(0);
    }

    public void handleNotification(Die die) {
        SDKLog.d(TAG, "handleNotification - invalid data packet");
    }

    public void handleReadResponse(Die die, int status) {
        SDKLog.d(TAG, "handleReadResponse - invalid data packet");
    }

    public void handleWriteResponse(Die die, int status) {
        SDKLog.d(TAG, "handleWriteResponse - invalid data packet");
    }

    public void handleNotifyResponse(Die die, int status) {
        SDKLog.d(TAG, "handleNotifyResponse - invalid data packet");
    }
}
