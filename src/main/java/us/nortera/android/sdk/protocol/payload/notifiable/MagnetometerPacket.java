/*
 * Decodes a magnetometer payload into one or more readouts and passes each one to
 * DiceControllerNotifier. The layout is a four-byte little-endian timestamp shared by all
 * readouts, a flag byte, and x, y and z for each set flag bit. CREATOR.readPacket runs fromBytes,
 * which stores the array. The notification and read handlers iterate over that array, so they
 * depend on parsing having run. handleNotifyResponse reports only a status tagged with the
 * magnetometer data source.
 */
package us.nortera.android.sdk.protocol.payload.notifiable;

import java.nio.ByteBuffer;

import android.bluetooth.BluetoothGatt;

import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.responsedata.MagnetometerData;

@SuppressWarnings("unused")
public class MagnetometerPacket extends DataPacket {
    /**
     * One entry per set flag bit, lowest bit first. It is null until fromBytes runs.
     */
    private MagnetometerData[] results;

    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer temp = ByteBuffer.wrap(data);
        // Widening the fourth byte to long stops a high byte such as 0x80 from making the sum
        // negative.
        long timestamp = ((temp.get() & 0xFF) + ((temp.get() & 0xFF) << 8)
                + ((temp.get() & 0xFF) << 16) + ((long) (temp.get() & 0xFF) << 24) );
        // Not masked, so bit 7 sign-extends, but only the low eight bits are examined.
        int flags = temp.get();
        int result_count = 0;
        // Counts the set bits: flags 0x81 give two readouts, for bits 0 and 7.
        for(int bit = 0; bit < 8; bit++) {
            result_count += ((flags >> bit) & 1);
        }

        MagnetometerData[] readouts = new MagnetometerData[result_count];
        result_count = 0;
        // Consumes six bytes per set bit in ascending bit order. A payload shorter than 5 + 6 ×
        // count bytes throws BufferUnderflowException from get.
        for(int bit = 0; bit < 8; bit++) {
            if((flags & (1 << bit)) != 0) {
                MagnetometerData readout = readouts[result_count] =
                    new MagnetometerData();
                // Stores just the single bit, so bit 7 gives 128.
                readout.flags = (flags & (1 << bit));
                readout.timestamp = timestamp;
                int x = ((temp.get() & 0xFF) + ((temp.get() & 0xFF) << 8));
                int y = ((temp.get() & 0xFF) + ((temp.get() & 0xFF) << 8));
                int z = ((temp.get() & 0xFF) + ((temp.get() & 0xFF) << 8));
                // Maintain signedness
                readout.x = x >= 32768 ? -(65536 - x) : x;
                // Example: bytes 00 80 give 32768, which maps to -32768.
                readout.y = y >= 32768 ? -(65536 - y) : y;
                readout.z = z >= 32768 ? -(65536 - z) : z;
                result_count++;
            }
        }

        results = readouts;
        return temp;
    }

    @Override
    public void handleNotification(Die die) {
        // Gives one callback per readout. An all-zero flag byte gives none.
        for(int i = 0; i < results.length; i++) {
            DiceControllerNotifier.notifyMagnetometerReadout(die,
                results[i], null);
        }
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            for(int i = 0; i < results.length; i++) {
                DiceControllerNotifier.notifyMagnetometerReadout(die,
                    results[i], null);
            }
        } else {
            // Failure produces a single callback with a null readout and the exception.
            DiceControllerNotifier.notifyMagnetometerReadout(die, null,
                new DieCommunicationException("Read failed", status));
        }
    }

    @Override
    public void handleNotifyResponse(Die die, int status) {
        DiceControllerNotifier.notifyDiceResponseListenersEventControlStatus(
                die, status,
                Constants.DataSource.DATA_SOURCE_MAGNETOMETER);
    }

    public static final DataPacketFactory<MagnetometerPacket> CREATOR =
            new DataPacketFactory<MagnetometerPacket>() {
                @Override
                public MagnetometerPacket readPacket (Die die, byte[] data) {
                    MagnetometerPacket packet = new MagnetometerPacket();
                    packet.fromBytes(die, data);
                    return packet;
                }

                public MagnetometerPacket getInstance() {
                    return new MagnetometerPacket();
                }
            };
}
