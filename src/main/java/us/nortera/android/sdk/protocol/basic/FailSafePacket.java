/*
 * Fallback packet for frames whose opcode has no registered reader. It keeps the whole received
 * frame as its data and returns it unchanged from getData, so the frame can be written out or
 * printed without being parsed.
 */
package us.nortera.android.sdk.protocol.basic;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.DicePacketFactory;

public class FailSafePacket extends DicePacket {

    protected byte[] data;

    public FailSafePacket(byte[] data) {
        this.data = data;
    }

    public FailSafePacket(byte[] data, byte[] bytesFromWhichCreated) {
        super(bytesFromWhichCreated);
        this.data = data;
    }

    @Override
    public ByteBuffer getData() {
        return ByteBuffer.wrap(data);
    }

    public static final DicePacketFactory<FailSafePacket> CREATOR = new DicePacketFactory<FailSafePacket>() {
        public FailSafePacket readPacket(Die caller, byte[] data) {
            return new FailSafePacket(data);
        }
    };

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder("Dice packet: ");
        ByteBuffer data = getData();

        // Loops over the capacity with absolute gets, so the buffer's position does not matter.
        // Each byte prints in hex, for example 0xC0 as 0xc0 and 0x0A as 0xa.
        for(int i = 0; i < data.capacity(); ++i)
            builder.append(String.format("%#x ", data.get(i)));

        return builder.toString();
    }
}
