/*
 * Reads the description of one persistent storage record and steps through all records one handle
 * at a time. A request carries only a two-byte handle. The reply holds status, handle, type,
 * flags, name, description, units, minimum, maximum and a current value, and fromBytes stores
 * these in die.valueDescriptions under the handle. With a zero status, handleReadResponse sends a
 * new description request for handle + 1. The chain therefore runs until a reply carries a nonzero
 * status, which is reported as persistent storage initialized. GetValuePSPacket reads these stored
 * descriptions to learn each record's type.
 */
package us.nortera.android.sdk.protocol.payload.storage.payload;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.PersistentStoragePacketFactory;
import us.nortera.android.sdk.protocol.basic.InvalidPacketException;
import us.nortera.android.sdk.protocol.basic.WriteRequest;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.constants.PSConstants;
import us.nortera.android.sdk.protocol.constants.UUIDs;
import us.nortera.android.sdk.protocol.payload.storage.StoragePacket;
import us.nortera.android.sdk.protocol.payload.storage.StorageRequestPacket;
import us.nortera.android.sdk.protocol.payload.storage.record.IntegerValue;
import us.nortera.android.sdk.protocol.payload.storage.record.PStorageRecordDescription;
import us.nortera.android.sdk.protocol.payload.storage.record.String32Value;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3Value;

public class GetDescriptionPSPacket extends StoragePacket {

    private static String TAG = GetDescriptionPSPacket.class.getSimpleName();

    public GetDescriptionPSPacket() {
    }

    public GetDescriptionPSPacket(int handle) {
        this.handle = handle;
    }

    /**
     * StorageRequestPacket picks this reader when a reply's opcode is PS_OPC_GETDESCRES.
     */
    public static final PersistentStoragePacketFactory<GetDescriptionPSPacket> CREATOR = new PersistentStoragePacketFactory<GetDescriptionPSPacket>() {
        @Override
        public GetDescriptionPSPacket readPacket(Die die, byte[] data) {
            GetDescriptionPSPacket packet = new GetDescriptionPSPacket();
            packet.fromBytes(die, data);
            return packet;
        }
    };

    @Override
    public void handleReadResponse(Die die) {
        // A reply for handle 3 with status 0 leads to a request for handle 4.
        if (ps_status == 0) {
            // Request the description of the next record; a failure status ends the enumeration
            StorageRequestPacket storageRequestPacket = new StorageRequestPacket(PSConstants.PS_OPC_GETDESCREQ, new GetDescriptionPSPacket(handle + 1));
            WriteRequest packet = new WriteRequest(UUIDs.PersistentStorage, storageRequestPacket);
            DiceController.sendPacket(packet, die);

        } else {
            DiceControllerNotifier.notifyDiceResponseListenersPersistentStorageInitialized(die);
        }


    }

    /**
     * Set by the constructor for requests and by fromBytes for replies; stays 0 when a reply's
     * status is nonzero.
     */
    private int handle = 0;

    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);

        // On a nonzero status nothing else is read, so no description is stored.
        ps_status = buffer.get();
        if (ps_status != 0) {
            return buffer;
        }
        // Handle is two bytes, least significant first: 04 00 gives 4.
        int b1 = (buffer.get() & 0xFF);
        int b2 = (buffer.get() & 0xFF) << 8;
        handle = b1 | b2;

        // Type and flags are read as signed bytes; the type code is mapped by
        // Constants.PStorageType.getType.
        int new_type = buffer.get();
        Constants.PStorageType type = Constants.PStorageType.getType(new_type);

        int flags = buffer.get();

        // Name, description and units are fixed-width fields of 24, 64 and 8 bytes, each cut at
        // its first zero byte.
        byte[] namearray = new byte[24];
        for (int i = 0; i < 24; ++i) {
            namearray[i] = buffer.get();
        }
        String name = nullTerminatedToString(namearray);

        byte[] descripArr = new byte[64];
        for (int i = 0; i < 64; ++i) {
            descripArr[i] = buffer.get();
        }
        String description = nullTerminatedToString(descripArr);

        byte[] unitsArr = new byte[8];
        for (int i = 0; i < 8; ++i) {
            unitsArr[i] = buffer.get();
        }
        String units = nullTerminatedToString(unitsArr);

        // Minimum and maximum are signed 32-bit little-endian ints.
        b1 = (buffer.get() & 0xFF);
        b2 = (buffer.get() & 0xFF) << 8;
        int b3 = (buffer.get() & 0xFF) << 16;
        int b4 = (buffer.get() & 0xFF) << 24;
        int minval = b1 | b2 | b3 | b4;

        b1 = (buffer.get() & 0xFF);
        b2 = (buffer.get() & 0xFF) << 8;
        b3 = (buffer.get() & 0xFF) << 16;
        b4 = (buffer.get() & 0xFF) << 24;
        int maxval = b1 | b2 | b3 | b4;

        // The value's width depends on the type: 4 bytes for an int, 12 for three ints, 32 for a
        // string. An integer reply thus takes 1 + 2 + 1 + 1 + 24 + 64 + 8 + 4 + 4 + 4 = 113 bytes.
        switch (type) {
            case PSTORAGE_TYPE_INT: {
                b1 = (buffer.get() & 0xFF);
                b2 = (buffer.get() & 0xFF) << 8;
                b3 = (buffer.get() & 0xFF) << 16;
                b4 = (buffer.get() & 0xFF) << 24;
                int intVal = b1 | b2 | b3 | b4;

                PStorageRecordDescription<IntegerValue> ivd = new PStorageRecordDescription<>(handle, type, flags, name, description, units, minval, maxval, new IntegerValue(intVal));
                die.valueDescriptions.put(handle, ivd);
                break;
            }
            case PSTORAGE_TYPE_VEC3D: {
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

                PStorageRecordDescription<Vector3Value> vvd = new PStorageRecordDescription<>(handle, type, flags, name, description, units, minval, maxval, new Vector3Value(v));
                die.valueDescriptions.put(handle, vvd);
                break;
            }
            case PSTORAGE_TYPE_STR32: {
                byte[] strArr = new byte[32];

                for (int i = 0; i < 32; ++i) {
                    strArr[i] = buffer.get();
                }

                PStorageRecordDescription<String32Value> svd = new PStorageRecordDescription<>(handle, type, flags, name, description, units, minval, maxval, new String32Value(nullTerminatedToString(strArr)));
                die.valueDescriptions.put(handle, svd);
                break;
            }
            default:
                // Any other type code stops parsing with InvalidPacketException, and nothing is
                // stored for that handle.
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
