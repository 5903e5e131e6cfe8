/*
 * Decodes a ten-byte tap payload into a TapData readout: a four-byte little-endian timestamp
 * followed by x, y and z as signed 16-bit values. CREATOR.readPacket runs fromBytes to fill the
 * stored readout. The read and notification handlers then forward it to DiceControllerNotifier,
 * adding an exception when a read fails. handleNotifyResponse reports only a status tagged with
 * the tap data source.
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
import us.nortera.android.sdk.responsedata.TapData;

@SuppressWarnings("unused")
public class TapPacket extends DataPacket {
    private static final String TAG = TapPacket.class.getSimpleName();

    /**
     * Null until fromBytes runs.
     */
    private TapData results;

    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer temp = ByteBuffer.wrap(data);
        TapData readout = new TapData();
        // Little-endian. The fourth byte is cast to long so a high value there cannot overflow
        // into a negative int.
        readout.timestamp = (temp.get() & 0xFF) + ((temp.get() & 0xFF) << 8)
                + ((temp.get() & 0xFF) << 16) + ((long) (temp.get() & 0xFF) << 24);
        // Each axis is low byte first and unsigned at this point: bytes 10 00 give 16.
        int x = ((temp.get() & 0xFF) + ((temp.get() & 0xFF) << 8));
        int y = ((temp.get() & 0xFF) + ((temp.get() & 0xFF) << 8));
        int z = ((temp.get() & 0xFF) + ((temp.get() & 0xFF) << 8));

        // Values of 32768 and above wrap to negative: 65520 becomes -16.
        readout.x = x >= 32768 ? -(65536 - x) : x;
        readout.y = y >= 32768 ? -(65536 - y) : y;
        readout.z = z >= 32768 ? -(65536 - z) : z;

        results = readout;
        return temp;
    }

    @Override
    public void handleNotification(Die die) {
        DiceControllerNotifier.notifyTapReadout(die,
                results, null);
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            DiceControllerNotifier.notifyTapReadout(die,
                    results, null);
        } else {
            // The stored readout is still passed alongside the exception.
            DiceControllerNotifier.notifyTapReadout(die, results,
                    new DieCommunicationException("Read failed", status));
        }
    }

    @Override
    public void handleNotifyResponse(Die die, int status) {
        DiceControllerNotifier
                .notifyDiceResponseListenersEventControlStatus(
                        die,
                        status,
                        Constants.DataSource.DATA_SOURCE_TAP);
    }

    public static final DataPacketFactory<TapPacket> CREATOR =
            new DataPacketFactory<TapPacket>() {
                @Override
                public TapPacket readPacket (Die die, byte[] data) {
                    TapPacket packet = new TapPacket();
                    packet.fromBytes(die, data);
                    return packet;
                }

                public TapPacket getInstance() {
                    return new TapPacket();
                }
            };

}
