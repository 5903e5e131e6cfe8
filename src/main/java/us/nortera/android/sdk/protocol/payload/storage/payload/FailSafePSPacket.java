/*
 * Fallback storage payload that keeps the bytes of a reply and adds no parsing or handling of its
 * own.
 */
package us.nortera.android.sdk.protocol.payload.storage.payload;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.PersistentStoragePacketFactory;
import us.nortera.android.sdk.protocol.payload.storage.StoragePacket;

/**
 * Holds the bytes of a reply whose storage opcode is unknown, and does no more.
 */
public class FailSafePSPacket extends StoragePacket {

    protected byte[] data;

    public static final PersistentStoragePacketFactory<FailSafePSPacket> CREATOR = new PersistentStoragePacketFactory<FailSafePSPacket>() {
        @Override
        public FailSafePSPacket readPacket(Die die, byte[] data) {
            FailSafePSPacket packet = new FailSafePSPacket();
            // The array is stored by reference, not copied, so later changes to it by the caller
            // show through in the packet.
            packet.data = data;
            return packet;
        }
    };
}
