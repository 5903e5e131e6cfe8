/*
 * Builds a subscribe or unsubscribe request for one UUID. Its bytes are the opcode, the UUID low
 * byte, the UUID high byte, then 1 to subscribe or 0 to unsubscribe.
 */
package us.nortera.android.sdk.protocol.basic;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.protocol.constants.Opcodes;

public class NotifyRequest extends DicePacket {

    boolean subscribe;

    public NotifyRequest(int UUID, boolean subscribe) {
        setOpcode(Opcodes.CMD_NOTIFY_REQ);
        setUUID(UUID);
        this.subscribe = subscribe;
    }

    @Override
    public ByteBuffer getData() {
        ByteBuffer parent = super.getData();
        parent.rewind();
        // Allocates one byte more than the three header bytes from super.getData.
        ByteBuffer result = ByteBuffer.allocate(parent.capacity() + 1);
        result.put(parent.array());
        result.put((byte)(subscribe ? 1 : 0));
        return result;
    }

}
