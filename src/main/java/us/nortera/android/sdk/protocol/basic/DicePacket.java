package us.nortera.android.sdk.protocol.basic;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.SDKLog;

/**
 * Every packet starts with a 3-byte header: the opcode, then the 16-bit UUID low byte first.
 */
public abstract class DicePacket {
    private static String TAG = DicePacket.class.getSimpleName();

    private int    opcode;
    private int    uuid;

    // set when the received bytes could not be parsed into this packet
    protected boolean invalid = false;
    private byte[] rawBytes;

    public void setOpcode(int opcode) {
        this.opcode = opcode;
    }

    public int getOpcode()
    {
        return opcode;
    }

    public void setUUID(int uuid) {
        this.uuid = uuid;
    }

    public int getUUID()
    {
        return uuid;
    }

    DicePacket()
    {
    }

    DicePacket(byte[] bytesFromWhichCreated)
    {
        rawBytes = bytesFromWhichCreated;
    }

    public byte[] getRawData()
    {
        return rawBytes;
    }

    public void setRawData(byte[] bytesFromWhichCreated)
    {
        rawBytes = bytesFromWhichCreated;
    }

    /**
     * Example: opcode 5 and UUID 0x1234 give 05 34 12. UUID bits above 16 are dropped.
     */
    public ByteBuffer getData() {
        ByteBuffer result = ByteBuffer.allocate(3);
        result.put((byte)opcode);                // 1 byte
        result.put((byte)(uuid & 0xFF));         // 2 bytes
        result.put((byte)((uuid & 0xFF00) >> 8));//
        return result;
    }

    // Reads opcode and UUID; subclasses call this before reading their own fields
    ByteBuffer fromBytes(Die caller, byte[] data)
    {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        setOpcode(buffer.get());
        setUUID((buffer.get() & 0xFF) | ((buffer.get() & 0xFF) << 8));
        return buffer;
    }

    // there are other packet types rather than DataPacket, so base class needs to be executed by dice
    public void handle(Die caller)
    {
        // default implementation only logs - at least some data packet should be invoked from packet received from controller
        SDKLog.d(TAG, "handle - invalid packet");
    }
}
