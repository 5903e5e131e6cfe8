/*
 * Decodes an eight-byte roll payload into a RollData readout: a four-byte timestamp, a two-byte
 * duration, a flags byte and a face byte, all little-endian and unsigned. CREATOR.readPacket
 * parses through fromBytes. The handlers send the stored readout to DiceControllerNotifier, adding
 * an exception on a failed read. handleNotifyResponse reports only a status tagged with the roll
 * data source.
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
import us.nortera.android.sdk.responsedata.RollData;

@SuppressWarnings("unused")
public class RollPacket extends DataPacket {
	private static final String TAG = RollPacket.class.getSimpleName();

	/**
	 * Null until fromBytes runs.
	 */
	private RollData rolls;

	@Override
	public ByteBuffer fromBytes(Die die, byte[] data) {
		ByteBuffer temp = ByteBuffer.wrap(data);
		RollData roll = new RollData();
		// Widening the top byte to long keeps timestamps of 0x80000000 and above positive.
		roll.timestamp = (temp.get() & 0xFF) + ((temp.get() & 0xFF) << 8)
				+ ((temp.get() & 0xFF) << 16) + ((long) (temp.get() & 0xFF) << 24);
		// Unsigned 16-bit value, low byte first: bytes E8 03 give 1000.
		roll.duration = (temp.get() & 0xFF) + ((temp.get() & 0xFF) << 8);
		// Flags and face are single bytes masked to 0 to 255.
		roll.flags = (temp.get() & 0xFF);
		roll.face = (temp.get() & 0xFF);

		rolls = roll;

		return temp;
	}

	@Override
	public void handleNotification(Die die) {
		DiceControllerNotifier.notifyRoll(die, rolls, null);
	}

	@Override
	public void handleReadResponse(Die die, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			DiceControllerNotifier.notifyRoll(die, rolls, null);
		} else {
			// On failure the stored roll is still sent, together with the exception.
			DiceControllerNotifier.notifyRoll(die, rolls,
					new DieCommunicationException("Read failed", status));
		}
	}

	@Override
	public void handleNotifyResponse(Die die, int status) {
		DiceControllerNotifier.notifyDiceResponseListenersEventControlStatus(
				die, status, Constants.DataSource.DATA_SOURCE_ROLL);
	}

	public static final DataPacketFactory<RollPacket> CREATOR = new DataPacketFactory<RollPacket>() {
		@Override
		public RollPacket readPacket(Die die, byte[] data) {
			RollPacket packet = new RollPacket();
			packet.fromBytes(die, data);
			return packet;
		}

		public RollPacket getInstance() {
			return new RollPacket();
		}
	};
}
