/*
 * Base for persistent storage payloads carried inside a StorageRequestPacket; subclasses override
 * parsing, request bytes and response handling, and keep the reply status in ps_status.
 */
package us.nortera.android.sdk.protocol.payload.storage;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.SDKLog;

public class StoragePacket {

    private static String TAG = StoragePacket.class.getSimpleName();

    protected int ps_status;

    public StoragePacket() {

    }

    public void handleReadResponse(Die die) {
        SDKLog.d(TAG, "handleReadResponse - invalid storage packet");
    }

    public ByteBuffer fromBytes(Die die, byte[] data) {
        return ByteBuffer.wrap(data);
    }

    public ByteBuffer getData() {
        return ByteBuffer.allocate(0);
    }

    /**
     * Cuts the text at its first zero byte: a, b, 0, c gives "ab"; with no zero byte the whole
     * array is kept.
     */
    protected static String nullTerminatedToString(byte[] data){
        String name = new String(data);
        int i = name.indexOf(0);
        if(i >= 0) {
            return name.substring(0, i);
        }
        return name;
    }
}
