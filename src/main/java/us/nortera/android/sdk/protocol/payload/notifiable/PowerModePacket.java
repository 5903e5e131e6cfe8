/*
 * Decodes a five-byte power-mode payload into a PowerModeData readout: a four-byte little-endian
 * timestamp and a mode byte. CREATOR.readPacket runs fromBytes, and the read and notification
 * handlers forward the stored readout to DiceControllerNotifier. A failed read adds an exception.
 * handleNotifyResponse reports only a status tagged with the power-mode data source.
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
import us.nortera.android.sdk.responsedata.PowerModeData;

@SuppressWarnings("unused")
public class PowerModePacket extends DataPacket {
    private static final String TAG = PowerModePacket.class.getSimpleName();

    /**
     * Null until fromBytes runs.
     */
    private PowerModeData results;

    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer temp = ByteBuffer.wrap(data);
        PowerModeData readout = new PowerModeData();
        // Low byte first. The last byte is cast to long so a top byte of 0x80 or more does not
        // produce a negative int.
        readout.timestamp = (temp.get() & 0xFF) + ((temp.get() & 0xFF) << 8)
                + ((temp.get() & 0xFF) << 16) + ((long) (temp.get() & 0xFF) << 24);
        // Masked to 0 to 255 before lookup, so 0xFF is passed as 255 rather than -1.
        int x = temp.get() & 0xFF;
        readout.mode = Constants.PowerMode.getType(x);
        results = readout;
        return temp;
    }

    @Override
    public void handleNotification(Die die) {
        DiceControllerNotifier.notifyPowerModeReadout(die,
                results, null);
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            DiceControllerNotifier.notifyPowerModeReadout(die,
                    results, null);
        } else {
            // The stored readout accompanies the exception when the status is not GATT_SUCCESS.
            DiceControllerNotifier.notifyPowerModeReadout(die, results,
                    new DieCommunicationException("Read failed", status));
        }
    }

    @Override
    public void handleNotifyResponse(Die die, int status) {
        DiceControllerNotifier
                .notifyDiceResponseListenersEventControlStatus(
                        die,
                        status,
                        Constants.DataSource.DATA_SOURCE_POWER_MODE);
    }
    public static final DataPacketFactory<PowerModePacket> CREATOR =
            new DataPacketFactory<PowerModePacket>() {
                @Override
                public PowerModePacket readPacket (Die die, byte[] data) {
                    PowerModePacket packet = new PowerModePacket();
                    packet.fromBytes(die, data);
                    return packet;
                }

                public PowerModePacket getInstance() {
                    return new PowerModePacket();
                }
            };
}
