/*
 * Factory contract for storage payloads; each implementation, such as a CREATOR field, parses the
 * bytes into its own packet type for the given die.
 */
package us.nortera.android.sdk.protocol;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.payload.storage.StoragePacket;

/**
 * Builds a persistent-storage payload from the bytes that follow its storage opcode.
 */
public interface PersistentStoragePacketFactory<T extends StoragePacket> {
    public T readPacket(Die die, byte[] data);
}
