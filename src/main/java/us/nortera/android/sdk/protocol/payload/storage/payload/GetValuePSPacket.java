/*
 * Reads the current value of one persistent storage record and reports it to listeners. A request
 * carries a two-byte handle. The reply carries status and handle, then, on success, a value whose
 * layout comes from the record's type in die.valueDescriptions. Descriptions must therefore be
 * loaded before values are read, since a handle with no stored description cannot be parsed.
 * handleReadResponse reports an int, a Vector3 or a string by that type, or a
 * PStorageReadException with status and handle on failure.
 */
package us.nortera.android.sdk.protocol.payload.storage.payload;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.PStorageReadException;
import us.nortera.android.sdk.protocol.PersistentStoragePacketFactory;
import us.nortera.android.sdk.protocol.basic.InvalidPacketException;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.payload.storage.StoragePacket;
import us.nortera.android.sdk.protocol.payload.storage.record.IntegerValue;
import us.nortera.android.sdk.protocol.payload.storage.record.String32Value;
import us.nortera.android.sdk.protocol.payload.storage.record.Value;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3Value;

public class GetValuePSPacket extends StoragePacket {


    public GetValuePSPacket() {

    }

    public GetValuePSPacket(int handle) {
        this.handle = handle;
    }

    public static final PersistentStoragePacketFactory<GetValuePSPacket> CREATOR = new PersistentStoragePacketFactory<GetValuePSPacket>() {
        @Override
        public GetValuePSPacket readPacket(Die die, byte[] data) {
            GetValuePSPacket packet = new GetValuePSPacket();
            packet.fromBytes(die, data);
            return packet;
        }
    };

    @Override
    public void handleReadResponse(Die die) {
        // type and ps_value are set together in fromBytes, so each case's cast matches the object
        // built for that type.
        if (ps_status == 0) {
            switch (type) {

                case PSTORAGE_TYPE_INT:
                    IntegerValue iv = (IntegerValue) ps_value;
                    DiceControllerNotifier.notifyDiceResponseListenersGotIntValue(die, handle, iv.getValue());
                    break;
                case PSTORAGE_TYPE_VEC3D:
                    Vector3Value vv = (Vector3Value) ps_value;

                    DiceControllerNotifier.notifyDiceResponseListenersGotVector3Value(die, handle, vv.getVector());
                    break;
                case PSTORAGE_TYPE_STR32:
                    String32Value sv = (String32Value) ps_value;
                    DiceControllerNotifier.notifyDiceResponseListenersGotStringValue(die, handle, sv.getString());
                    break;
                default:
                    break;
            }
        } else {
            // A nonzero status skips the value listeners and reports the failure instead.
            DiceControllerNotifier.notifyDiceResponseListenersPSFailedOperation(die, new PStorageReadException("PStorage record value read failed",
                    ps_status,
                    handle));
        }
    }

    /**
     * handle comes from the constructor for requests and from the reply in fromBytes; type and
     * ps_value stay null after a failed reply.
     */
    private int handle = 0;
    private Constants.PStorageType type = null;
    private Value ps_value = null;

    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);

        ps_status = buffer.get();

        int b1 = (buffer.get() & 0xFF);
        int b2 = (buffer.get() & 0xFF) << 8;
        // Read before the status check so a failed reply still names its record: bytes 05 00 give
        // handle 5.
        handle = b1 | b2;

        if (ps_status != 0) {
            return buffer;
        }

        // The value layout depends on the record type learned from its description
        type = die.valueDescriptions.get(handle).getType();
        // Each value uses the same encoding as the current value in a description reply.
        switch (type) {
            case PSTORAGE_TYPE_INT:

                b1 = (buffer.get() & 0xFF);
                b2 = (buffer.get() & 0xFF) << 8;
                int b3 = (buffer.get() & 0xFF) << 16;
                int b4 = (buffer.get() & 0xFF) << 24;
                // Signed 32-bit little-endian. FF FF FF FF gives -1.
                int intVal = b1 | b2 | b3 | b4;
                ps_value = new IntegerValue(intVal);
                break;

            // Three signed 32-bit little-endian ints, x then y then z, 12 bytes in all.
            case PSTORAGE_TYPE_VEC3D:
                Vector3 v = new Vector3();
                b1 = (buffer.get() & 0xFF);
                b2 = (buffer.get() & 0xFF) << 8;
                b3 = (buffer.get() & 0xFF) << 16;
                b4 = (buffer.get() & 0xFF) << 24;
                v.x = b1 | b2 | b3 | b4;

                b1 = (buffer.get() & 0xFF);
                b2 = (buffer.get() & 0xFF) << 8;
                b3 = (buffer.get() & 0xFF) << 16;
                b4 = (buffer.get() & 0xFF) << 24;
                v.y = b1 | b2 | b3 | b4;

                b1 = (buffer.get() & 0xFF);
                b2 = (buffer.get() & 0xFF) << 8;
                b3 = (buffer.get() & 0xFF) << 16;
                b4 = (buffer.get() & 0xFF) << 24;
                v.z = b1 | b2 | b3 | b4;
                ps_value = new Vector3Value(v);
                break;

            case PSTORAGE_TYPE_STR32:

                // A 32-byte field cut at its first zero byte.
                byte[] strArr = new byte[32];
                for (int i = 0; i < 32; ++i) {
                    strArr[i] = buffer.get();
                }
                ps_value = new String32Value(nullTerminatedToString(strArr));
                break;

            default:
                // Any other type stops parsing with InvalidPacketException before ps_value is set.
                throw new InvalidPacketException("PStorage record type is invalid.");
        }
        return buffer;
    }

    @Override
    public ByteBuffer getData() {

        // Request bytes are the handle, low byte first: handle 258 gives 02 01.
        ByteBuffer result = ByteBuffer.allocate(2);
        result.put((byte) (handle & 0xFF));
        result.put((byte) ((handle & 0xFF00) >> 8));
        return result;
    }
}
