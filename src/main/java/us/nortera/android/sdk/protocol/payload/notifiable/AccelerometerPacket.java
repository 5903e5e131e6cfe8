/*
 * Decodes an accelerometer payload from a die into one or more readouts and hands each one to
 * DiceControllerNotifier. CREATOR.readPacket builds a packet and runs fromBytes, which fills the
 * results field. handleNotification and handleReadResponse then read that field, so parsing must
 * come first. The payload holds one shared little-endian timestamp, then a flag byte with one bit
 * per readout, then six bytes of x, y and z for each set bit. handleNotifyResponse needs no parsed
 * data and only reports a status.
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
import us.nortera.android.sdk.responsedata.AccelerometerData;

@SuppressWarnings("unused")
public class AccelerometerPacket extends DataPacket {
    private static final String TAG = AccelerometerPacket.class.getSimpleName();

    /**
     * Filled by fromBytes in flag-bit order, lowest bit first. It stays null on an instance from
     * getInstance until fromBytes runs.
     */
    private AccelerometerData[] results;

    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer temp = ByteBuffer.wrap(data);
        // Four bytes, least significant first. The top byte is widened to long before the shift,
        // so a value of 0x80 or more there cannot make the int negative. Example: bytes 01 00 00
        // 80 give 2147483649.
        long timestamp = ((temp.get() & 0xFF) + ((temp.get() & 0xFF) << 8)
                + ((temp.get() & 0xFF) << 16) + ((long) (temp.get() & 0xFF) << 24) );
        // Read without masking, so bit 7 sign-extends. Only bits 0 to 7 are tested below, so the
        // count is unaffected.
        int flags = temp.get();
        int result_count = 0;
        // Counts the set bits to size the array. Flags 0b00000101 give two readouts.
        for(int bit = 0; bit < 8; bit++) {
            result_count += ((flags >> bit) & 1);
        }
        AccelerometerData[] readouts = new AccelerometerData[result_count];
        result_count = 0;
        // This second pass walks the same bits in the same order, so each readout lines up with
        // its own six bytes. If the data is too short, ByteBuffer.get throws
        // BufferUnderflowException.
        for(int bit = 0; bit < 8; bit++) {
            if((flags & (1 << bit)) != 0) {
                AccelerometerData readout = readouts[result_count] =
                    new AccelerometerData();
                // Keeps only this readout's bit, for example 4 for bit 2.
                readout.flags = (flags & (1 << bit));
                readout.timestamp = timestamp;
                int x = ((temp.get() & 0xFF) + ((temp.get() & 0xFF) << 8));
                int y = ((temp.get() & 0xFF) + ((temp.get() & 0xFF) << 8));
                int z = ((temp.get() & 0xFF) + ((temp.get() & 0xFF) << 8));
                // Maintain signedness
                readout.x = x >= 32768 ? -(65536 - x) : x;
                // Example: 65535 becomes -1, 32768 becomes -32768, and 32767 is unchanged.
                readout.y = y >= 32768 ? -(65536 - y) : y;
                readout.z = z >= 32768 ? -(65536 - z) : z;
                result_count++;
            }
        }

        results = readouts;
        // Returned positioned just after the last readout, leaving any trailing bytes unread.
        return temp;
    }

    @Override
    public void handleNotification(Die die) {
        // Makes one listener call per readout, and none when the flag byte was zero.
        for(int i = 0; i < results.length; i++) {
            DiceControllerNotifier.notifyAccelerometerReadout(die,
                    results[i], null);
        }
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            for(int i = 0; i < results.length; i++) {
                DiceControllerNotifier.notifyAccelerometerReadout(die,
                        results[i], null);
            }
        } else {
            // On failure, one call carries a null readout and the exception instead of the parsed
            // readouts.
            DiceControllerNotifier.notifyAccelerometerReadout(die, null,
                    new DieCommunicationException("Read failed", status));
        }
    }

    @Override
    public void handleNotifyResponse(Die die, int status) {
        DiceControllerNotifier.notifyDiceResponseListenersEventControlStatus(
                die, status,
                Constants.DataSource.DATA_SOURCE_ACCELEROMETER);
    }

    public static final DataPacketFactory<AccelerometerPacket> CREATOR =
            new DataPacketFactory<AccelerometerPacket>() {
                @Override
                public AccelerometerPacket readPacket (Die die, byte[] data) {
                    AccelerometerPacket packet = new AccelerometerPacket();
                    packet.fromBytes(die, data);
                    return packet;
                }

                public AccelerometerPacket getInstance() {
                    return new AccelerometerPacket();
                }
            };

}
