/*
 * Writes a new value into one persistent storage record and reports the outcome. A request holds
 * the handle and the Value to send, while a reply holds only status and handle. handleReadResponse
 * notifies listeners that the value was set, or reports a PStorageWriteException carrying the
 * status and handle.
 */
package us.nortera.android.sdk.protocol.payload.storage.payload;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.PStorageWriteException;
import us.nortera.android.sdk.protocol.PersistentStoragePacketFactory;
import us.nortera.android.sdk.protocol.payload.storage.StoragePacket;
import us.nortera.android.sdk.protocol.payload.storage.record.Value;

public class SetValuePSPacket extends StoragePacket {

    public SetValuePSPacket() {
    }

    public SetValuePSPacket(int handle, Value ps_value) {
        this.handle = handle;
        this.ps_value = ps_value;
    }

    public static final PersistentStoragePacketFactory<SetValuePSPacket> CREATOR = new PersistentStoragePacketFactory<SetValuePSPacket>() {
        @Override
        public SetValuePSPacket readPacket(Die die, byte[] data) {
            SetValuePSPacket packet = new SetValuePSPacket();
            packet.fromBytes(die, data);
            return packet;
        }
    };

    @Override
    public void handleReadResponse(Die die) {
        if (ps_status == 0) {
            DiceControllerNotifier.notifyDiceResponseListenersValueSet(die, handle);
        } else {
            DiceControllerNotifier.notifyDiceResponseListenersPSFailedOperation(die, new PStorageWriteException("PStorage record value write failed",
                    ps_status,
                    handle));
        }
    }

    private int handle = 0;
    /**
     * Given only through the constructor for requests; stays null in packets built from replies,
     * and getData needs it set.
     */
    private Value ps_value;

    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);

        ps_status = buffer.get();

        int b1, b2;
        b1 = (buffer.get() & 0xFF);
        b2 = (buffer.get() & 0xFF) << 8;
        handle = b1 | b2;

        return buffer;
    }

    @Override
    public ByteBuffer getData() {
        // Output is the handle, low byte first, then every byte of the value's backing array:
        // handle 5 with a 4-byte value gives 6 bytes, 05 00 followed by the value's bytes.
        ByteBuffer data = ps_value.getData();
        ByteBuffer result = ByteBuffer.allocate(2 + data.capacity());
        result.put((byte) (handle & 0xFF));
        result.put((byte) ((handle & 0xFF00) >> 8));
        result.put(data.array());
        return result;
    }
}
