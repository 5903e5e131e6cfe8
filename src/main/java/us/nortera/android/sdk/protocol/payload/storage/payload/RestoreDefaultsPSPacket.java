/*
 * Reads the one-byte status of a restore-defaults reply and reports it to DiceControllerNotifier
 * as a reset result, adding a DieCommunicationException when the status is non-zero. The CREATOR
 * parses the reply as it creates the packet, so ps_status is set before handleReadResponse runs.
 */
package us.nortera.android.sdk.protocol.payload.storage.payload;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.PersistentStoragePacketFactory;
import us.nortera.android.sdk.protocol.payload.storage.StoragePacket;

/**
 * Restores every record's default value. The request has no payload; the reply is the status
 * alone.
 */
public class RestoreDefaultsPSPacket extends StoragePacket {

    public static final PersistentStoragePacketFactory<RestoreDefaultsPSPacket> CREATOR = new PersistentStoragePacketFactory<RestoreDefaultsPSPacket>() {
        @Override
        public RestoreDefaultsPSPacket readPacket(Die die, byte[] data) {
            RestoreDefaultsPSPacket packet = new RestoreDefaultsPSPacket();
            packet.fromBytes(die, data);
            return packet;
        }
    };

    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        // Only the first byte is read. An empty array throws BufferUnderflowException, and any
        // extra bytes are left unread in the returned buffer.
        ps_status = buffer.get();
        return buffer;
    }

    @Override
    public void handleReadResponse(Die die) {
        DieCommunicationException exception = null;
        // Any non-zero status counts as failure; a null exception is passed when the reset
        // succeeded.
        if (ps_status != 0) {
            exception = new DieCommunicationException("PStorage restore defaults failed", ps_status);
        }
        DiceControllerNotifier.notifyDiceResponseListenersPStorageReset(die, exception);
    }
}
