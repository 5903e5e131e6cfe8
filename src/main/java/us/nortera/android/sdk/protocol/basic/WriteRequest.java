/*
 * Builds a write request for one UUID: the three header bytes from super.getData followed by the
 * full backing array of the given data packet's own getData.
 */
package us.nortera.android.sdk.protocol.basic;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.protocol.constants.Opcodes;

public class WriteRequest extends DicePacket {

    DataPacket data;

    public  WriteRequest(int UUID, DataPacket data) {
        setOpcode(Opcodes.CMD_WRITE_REQ);
        setUUID(UUID);
        this.data = data;
    }

    @Override
    public ByteBuffer getData() {
        ByteBuffer parent = super.getData();
        parent.rewind();
        ByteBuffer byteData = this.data.getData();
        ByteBuffer result = ByteBuffer.allocate(parent.capacity() + byteData.capacity());

        // array() copies the whole backing arrays, whatever the buffers' positions are.
        result.put(parent.array());
        result.put(byteData.array());
        return result;
    }
}
