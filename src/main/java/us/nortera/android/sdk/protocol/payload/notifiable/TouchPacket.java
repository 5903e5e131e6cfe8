/*
 * Decodes a touch readout, made of a timestamp and two 32-bit bit masks, and passes it to
 * DiceControllerNotifier as capacitive status. fromBytes stores the TouchData in results, which
 * each handle method reports, so parsing must come before them. A notification or a read with code
 * 0 reports no error, while any other read code adds a DieCommunicationException. A notify
 * response reports only its code, tagged with the touch data source.
 */
package us.nortera.android.sdk.protocol.payload.notifiable;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.responsedata.TouchData;

public class TouchPacket extends DataPacket {
    private static final String TAG = TouchPacket.class.getSimpleName();
    private TouchData results;

    /**
     * readPacket parses at once; getInstance returns a packet whose results stay null until
     * fromBytes runs.
     */
    public static final DataPacketFactory<TouchPacket> CREATOR = new DataPacketFactory<TouchPacket>() {
        @Override
        public TouchPacket readPacket(Die die, byte[] data) {
            TouchPacket packet = new TouchPacket();
            packet.fromBytes(die, data);
            return packet;
        }

        @Override
        public TouchPacket getInstance() {
            return new TouchPacket();
        }
    };

    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        TouchData readout = new TouchData();

        // Every field is little-endian, least significant byte first: bytes 01 02 00 00 give 1 |
        // 0x200 = 513.
        int tb1 = buffer.get() & 0xFF;
        int tb2 = (buffer.get() & 0xFF) << 8;
        int tb3 = (buffer.get() & 0xFF) << 16;
        // A top byte of 0x80 or more gives a negative int, so the timestamp is masked to unsigned.
        int tb4 = (buffer.get() & 0xFF) << 24;

        readout.timestamp = (tb1 | tb2 | tb3 | tb4) & 0xFFFFFFFFL;

        // Unlike the timestamp, the masks stay signed ints, so a mask with bit 31 set reads as a
        // negative number even though its bit tests still work.
        int current_state_mask_b1 = (buffer.get() & 0xFF);
        int current_state_mask_b2 = (buffer.get() & 0xFF) << 8;
        int current_state_mask_b3 = (buffer.get() & 0xFF) << 16;
        int current_state_mask_b4 = (buffer.get() & 0xFF) << 24;

        readout.current_state_mask = current_state_mask_b1 |
                current_state_mask_b2 |
                current_state_mask_b3 |
                current_state_mask_b4;

        // Twelve bytes are read in all; a shorter array throws BufferUnderflowException before
        // results is set.
        int change_mask_b1 = (buffer.get() & 0xFF);
        int change_mask_b2 = (buffer.get() & 0xFF) << 8;
        int change_mask_b3 = (buffer.get() & 0xFF) << 16;
        int change_mask_b4 = (buffer.get() & 0xFF) << 24;

        readout.change_mask = change_mask_b1 | change_mask_b2 |
                change_mask_b3 |
                change_mask_b4;
        results = readout;
        return buffer;
    }

    @Override
    public void handleNotification(Die die) {
        DiceControllerNotifier.notifyDiceResponseListenersCapacitiveStatus(die, results, null);
    }

    @Override
    public void handleReadResponse(Die die, int responseCode) {
        if (responseCode == 0) {
            DiceControllerNotifier.notifyDiceResponseListenersCapacitiveStatus(die, results, null);
        } else {
            DiceControllerNotifier.notifyDiceResponseListenersCapacitiveStatus(die, results,
                    new DieCommunicationException("Read failed", responseCode));
        }
    }

    @Override
    public void handleNotifyResponse(Die die, int responseCode) {
        DiceControllerNotifier.notifyDiceResponseListenersEventControlStatus(die, responseCode,
                Constants.DataSource.DATA_SOURCE_TOUCH);
    }
}
