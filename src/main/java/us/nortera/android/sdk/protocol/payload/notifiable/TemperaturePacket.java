/*
 * Decodes a six-byte temperature readout from a die and passes it to DiceControllerNotifier.
 * fromBytes stores the parsed TemperatureData in results, and every handle method reports that
 * same object, so parsing has to come first. A notification or a read with code 0 reports no
 * error. Any other read code adds a DieCommunicationException. A notify response reports only its
 * code, tagged with the temperature data source.
 */
package us.nortera.android.sdk.protocol.payload.notifiable;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.responsedata.TemperatureData;

public class TemperaturePacket extends DataPacket {
    private static final String TAG = TemperaturePacket.class.getSimpleName();
    private TemperatureData results;

    /**
     * readPacket parses at once; getInstance returns a packet whose results stay null until
     * fromBytes runs.
     */
    public static final DataPacketFactory<TemperaturePacket> CREATOR = new DataPacketFactory<TemperaturePacket>() {
        @Override
        public TemperaturePacket readPacket(Die die, byte[] data) {
            TemperaturePacket packet = new TemperaturePacket();
            packet.fromBytes(die, data);
            return packet;
        }

        @Override
        public TemperaturePacket getInstance() {
            return new TemperaturePacket();
        }
    };

    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        TemperatureData readout = new TemperatureData();

        // Four bytes, least significant first, give an unsigned 32-bit timestamp; the long cast on
        // the top byte keeps a top byte of 0x80 or more from making it negative.
        readout.timestamp = ((buffer.get() & 0xFF)) |
                ((buffer.get() & 0xFF) << 8) |
                ((buffer.get() & 0xFF) << 16) |
                ((long) (buffer.get() & 0xFF) << 24);
        int x = ((buffer.get() & 0xFF)) |
                ((buffer.get() & 0xFF) << 8);
        // Two's complement 16-bit value: bytes F6 FF give 65526, which is 32768 or more, so x
        // becomes 65526 - 65536 = -10.
        if (x >= 32768)
            x = -65536 + x;

        // Stored in tenths: -10 gives -1.0 and 235 gives 23.5.
        readout.temperature = x / 10f;

        results = readout;
        return buffer;
    }

    @Override
    public void handleNotification(Die die) {
        DiceControllerNotifier.notifyThermometerReadout(die, results, null);
    }

    @Override
    public void handleReadResponse(Die die, int responseCode) {
        if (responseCode == 0) {
            DiceControllerNotifier.notifyThermometerReadout(die, results, null);
        } else {
            DiceControllerNotifier.notifyThermometerReadout(die, results,
                    new DieCommunicationException("Read failed", responseCode));
        }
    }

    @Override
    public void handleNotifyResponse(Die die, int responseCode) {
        DiceControllerNotifier.notifyDiceResponseListenersEventControlStatus(die, responseCode,
                Constants.DataSource.DATA_SOURCE_TEMPERATURE);
    }
}
