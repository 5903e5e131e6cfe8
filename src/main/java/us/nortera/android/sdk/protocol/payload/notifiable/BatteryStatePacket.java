/*
 * Decodes a two-byte battery payload into a charge state, a low flag and a charge level, and
 * forwards them to DiceControllerNotifier. CREATOR.readPacket parses through fromBytes, and the
 * handlers then report the stored fields. Those fields carry real values only after parsing has
 * run. handleNotifyResponse reports only a status tagged with the battery-level data source.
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

@SuppressWarnings("unused")
public class BatteryStatePacket extends DataPacket {
    private static final String TAG = BatteryStatePacket.class.getSimpleName();

    /**
     * Null until fromBytes sets it, and it is passed to listeners as it stands.
     */
    private Constants.BatteryState state;
    private boolean low;
    /**
     * Unsigned byte value from 0 to 255. It stays 0 until fromBytes runs.
     */
    private int battery_charge_level = 0;

    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        ByteBuffer temp = ByteBuffer.wrap(data);
        int istate = (temp.get() & 0xFF);
        // Only bit 0 selects the state, bit 1 sets the low flag, and higher bits are ignored.
        // Example: byte 0x03 gives getType(1) with low set to true.
        state = Constants.BatteryState.getType(istate & 1);
        low = (istate & 2) != 0;

        // Second byte, masked so 0xFF reads as 255 rather than -1.
        battery_charge_level = (temp.get() & 0xFF);
        return temp;
    }

    @Override
    public void handleNotification(Die die) {
        DiceControllerNotifier.notifyBatteryState(die, state,
                battery_charge_level, low, null);
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        // On failure the stored fields are still sent, together with the exception.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            DiceControllerNotifier.notifyBatteryState(die, state,
                    battery_charge_level, low, new DieCommunicationException(
                            "Read failed", status));
        } else {
            DiceControllerNotifier.notifyBatteryState(die, state,
                    battery_charge_level, low, null);
        }
    }

    @Override
    public void handleNotifyResponse(Die die, int status) {
        DiceControllerNotifier
                .notifyDiceResponseListenersEventControlStatus(die, status,
                        Constants.DataSource.DATA_SOURCE_BATTERY_LEVEL);
    }

    public static final DataPacketFactory<BatteryStatePacket> CREATOR = new DataPacketFactory<BatteryStatePacket>() {
        @Override
        public BatteryStatePacket readPacket(Die die, byte[] data) {
            BatteryStatePacket packet = new BatteryStatePacket();
            packet.fromBytes(die, data);
            return packet;
        }

        public BatteryStatePacket getInstance() {
            return new BatteryStatePacket();
        }
    };
}
