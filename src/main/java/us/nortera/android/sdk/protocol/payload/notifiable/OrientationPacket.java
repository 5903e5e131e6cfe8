/*
 * Decodes a ten-byte orientation payload into an OrientationData readout: a four-byte
 * little-endian timestamp followed by roll, pitch and yaw as signed 16-bit values.
 * CREATOR.readPacket parses through fromBytes. The read and notification handlers forward the
 * stored readout to DiceControllerNotifier, adding an exception when a read fails.
 * handleNotifyResponse reports only a status tagged with the orientation data source.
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
import us.nortera.android.sdk.responsedata.OrientationData;

@SuppressWarnings("unused")
public class OrientationPacket extends DataPacket {
    private static final String TAG = OrientationPacket.class.getSimpleName();

    private OrientationData results;

    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer temp = ByteBuffer.wrap(data);
        OrientationData readout = new OrientationData();
        // Least significant byte first. The top byte is widened to long so the result is always
        // between 0 and 4294967295.
        readout.timestamp = (temp.get() & 0xFF) + ((temp.get() & 0xFF) << 8)
                + ((temp.get() & 0xFF) << 16) + ((long) (temp.get() & 0xFF) << 24);
        // Each axis is two bytes, low byte first, read as 0 to 65535 and made signed below.
        int x = ((temp.get() & 0xFF) + ((temp.get() & 0xFF) << 8));
        int y = ((temp.get() & 0xFF) + ((temp.get() & 0xFF) << 8));
        int z = ((temp.get() & 0xFF) + ((temp.get() & 0xFF) << 8));

        // Two's-complement conversion: bytes 00 FF give 65280, which becomes -256, while 0x7FFF
        // stays 32767.
        readout.roll = x >= 32768 ? -(65536 - x) : x;
        readout.pitch = y >= 32768 ? -(65536 - y) : y;
        readout.yaw = z >= 32768 ? -(65536 - z) : z;

        results = readout;
        return temp;
    }

    @Override
    public void handleNotification(Die die) {
        DiceControllerNotifier.notifyOrientationReadout(die,
                results, null);
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            DiceControllerNotifier.notifyOrientationReadout(die,
                    results, null);
        } else {
            // A failed read still passes the stored readout along with the exception.
            DiceControllerNotifier.notifyOrientationReadout(die, results,
                    new DieCommunicationException("Read failed", status));
        }
    }

    @Override
    public void handleNotifyResponse(Die die, int status) {
        DiceControllerNotifier
                .notifyDiceResponseListenersEventControlStatus(
                        die,
                        status,
                        Constants.DataSource.DATA_SOURCE_ORIENTATION);
    }

    public static final DataPacketFactory<OrientationPacket> CREATOR =
            new DataPacketFactory<OrientationPacket>() {
        @Override
        public OrientationPacket readPacket (Die die, byte[] data) {
            OrientationPacket packet = new OrientationPacket();
            packet.fromBytes(die, data);
            return packet;
        }

        public OrientationPacket getInstance() {
            return new OrientationPacket();
        }
    };

}
