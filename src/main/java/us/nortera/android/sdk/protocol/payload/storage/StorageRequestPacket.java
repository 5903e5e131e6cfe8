/*
 * Wraps one persistent storage operation as an opcode byte plus a StoragePacket payload. The
 * request goes out in a WriteRequest. Once the write succeeds, handleWriteResponse sends a
 * ReadRequest on UUIDs.PersistentStorage to fetch the reply. fromBytes parses that reply, choosing
 * a payload reader by its first byte, and handleReadResponse passes control to the payload's own
 * handleReadResponse. A nonzero transport code at either step is reported as invalid persistent
 * storage communication instead.
 */
package us.nortera.android.sdk.protocol.payload.storage;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.PersistentStoragePacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;
import us.nortera.android.sdk.protocol.basic.ReadRequest;
import us.nortera.android.sdk.protocol.constants.PSConstants;
import us.nortera.android.sdk.protocol.constants.UUIDs;
import us.nortera.android.sdk.protocol.payload.storage.payload.FailSafePSPacket;
import us.nortera.android.sdk.protocol.payload.storage.payload.GetDescriptionPSPacket;
import us.nortera.android.sdk.protocol.payload.storage.payload.GetValuePSPacket;
import us.nortera.android.sdk.protocol.payload.storage.payload.RestoreDefaultsPSPacket;
import us.nortera.android.sdk.protocol.payload.storage.payload.SetValuePSPacket;

public class StorageRequestPacket extends DataPacket {
    private static final String TAG = StorageRequestPacket.class.getSimpleName();
    /**
     * opcode is what an outgoing request sends; ps_opcode below holds the opcode read from a
     * reply.
     */
    private int opcode;
    StoragePacket packet;

    public StorageRequestPacket() {
    }

    public StorageRequestPacket(int opcode, StoragePacket packet) {
        this.opcode = opcode;
        this.packet = packet;
    }

    public static final DataPacketFactory<StorageRequestPacket> CREATOR = new DataPacketFactory<StorageRequestPacket>() {
        @Override
        public StorageRequestPacket readPacket(Die die, byte[] data) {
            StorageRequestPacket packet = new StorageRequestPacket();
            packet.fromBytes(die, data);
            return packet;
        }

        @Override
        public StorageRequestPacket getInstance() {
            return new StorageRequestPacket();
        }
    };

    int ps_opcode;
    public static final int PS_STAT_OK = 0;
    public static final int PS_STAT_ERR = 1;


    @Override
    public ByteBuffer getData() {

        // The output is the parent's bytes, then the opcode byte, then the payload bytes. Whole
        // backing arrays are copied, so a parent of n bytes with a two-byte handle payload gives n
        // + 3 bytes.
        ByteBuffer parent = super.getData();
        parent.rewind();
        ByteBuffer bytedata = packet.getData();
        ByteBuffer result = ByteBuffer.allocate(parent.capacity() + 1 + bytedata.capacity());

        result.put(parent.array());
        result.put((byte) opcode);
        result.put(bytedata.array());

        return result;
    }

    /**
     * Only opcodes are compared, so two description requests for different handles count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null) {
            if (o instanceof StorageRequestPacket) {
                StorageRequestPacket lp = (StorageRequestPacket) o;
                return opcode == lp.opcode;
            }
        }
        return false;
    }

    @Override
    public void handleWriteResponse(Die die, int responseCode) {
        // Code 0 means the request was written; its result is then read back and arrives in
        // handleReadResponse.
        if (responseCode == 0) {
            // Written successfully: read back the persistent storage response
            ReadRequest packet = new ReadRequest(UUIDs.PersistentStorage);
            DiceController.sendPacket(packet, die);

        } else {
            DiceControllerNotifier.notifyDiceResponseListenersInvalidPSCommunication(die, responseCode);
        }
    }

    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // The opcode is read as a signed byte, and any value not listed falls back to
        // FailSafePSPacket.
        ps_opcode = buffer.get();

        PersistentStoragePacketFactory<?> reader = null;
        switch (ps_opcode) {
            case PSConstants.PS_OPC_RESTOREDEFRES:
                reader = RestoreDefaultsPSPacket.CREATOR;
                break;
            case PSConstants.PS_OPC_GETDESCRES:
                reader = GetDescriptionPSPacket.CREATOR;
                break;
            case PSConstants.PS_OPC_GETVALRES:
                reader = GetValuePSPacket.CREATOR;
                break;
            case PSConstants.PS_OPC_SETVALRES:
                reader = SetValuePSPacket.CREATOR;
                break;
            default:
                reader = FailSafePSPacket.CREATOR;
        }

        // Every byte after the opcode forms the payload; an exception thrown by the chosen reader
        // passes up to the caller.
        byte[] packetData = new byte[buffer.remaining()];
        buffer.get(packetData);
        packet = reader.readPacket(die, packetData);

        return buffer;
    }


    @Override
    public void handleReadResponse(Die die, int responseCode) {
        // A zero code hands over to the payload, which reports its own status; other codes never
        // reach the payload.
        if (responseCode == 0) {
            packet.handleReadResponse(die);
        } else {
            DiceControllerNotifier.notifyDiceResponseListenersInvalidPSCommunication(die, responseCode);
        }
    }

}
