/*
 * Decodes a proximity payload whose length depends on the die: a four-byte little-endian timestamp
 * followed by one unsigned byte per face. CREATOR.readPacket runs fromBytes, which needs a
 * non-null die so it can ask for the face count. The handlers then report the stored readout to
 * DiceControllerNotifier, adding an exception when a read fails. handleNotifyResponse reports only
 * a status tagged with the capacitive data source.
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
import us.nortera.android.sdk.responsedata.ProximityData;

@SuppressWarnings("unused")
public class CapacitySensorPacket extends DataPacket {
    private static final String TAG = CapacitySensorPacket.class
            .getSimpleName();

    /**
     * A single readout holding the timestamp and the per-face values. It is null until fromBytes
     * runs.
     */
    private ProximityData results;

    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer temp = ByteBuffer.wrap(data);
        ProximityData readout = new ProximityData();
        // Least significant byte first. The last byte is widened to long so values of 0x80 and up
        // stay positive.
        readout.timestamp = (temp.get() & 0xFF) + ((temp.get() & 0xFF) << 8)
                + ((temp.get() & 0xFF) << 16) + ((long) (temp.get() & 0xFF) << 24);
        // Sets how many bytes follow. A six-face die needs 4 + 6 = 10 bytes, and a shorter array
        // makes get throw BufferUnderflowException.
        int result_count = die.getFaceCount();
        int[] values = new int[result_count];
        for (int i = 0; i < result_count; i++) {
            // Each value ranges from 0 to 255 and is stored in face order.
            int proximity = (temp.get() & 0xFF);
            values[i] = proximity;
        }
        readout.readouts = values;

        results = readout;
        return temp;
    }

    @Override
    public void handleNotification(Die die) {

        DiceControllerNotifier.notifyCapacitiveReadout(die, results, null);

    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            DiceControllerNotifier.notifyCapacitiveReadout(die, results, null);
        } else {
            // On failure the stored readout is still passed, together with the exception.
            DiceControllerNotifier.notifyCapacitiveReadout(die, results,
                    new DieCommunicationException("Read failed", status));
        }

    }

    @Override
    public void handleNotifyResponse(Die die, int status) {
        DiceControllerNotifier
                .notifyDiceResponseListenersEventControlStatus(die, status,
                        Constants.DataSource.DATA_SOURCE_CAPACITIVE);
    }

    public static final DataPacketFactory<CapacitySensorPacket> CREATOR = new DataPacketFactory<CapacitySensorPacket>() {
        @Override
        public CapacitySensorPacket readPacket(Die die, byte[] data) {
            CapacitySensorPacket packet = new CapacitySensorPacket();
            packet.fromBytes(die, data);
            return packet;
        }

        public CapacitySensorPacket getInstance() {
            return new CapacitySensorPacket();
        }
    };

}
