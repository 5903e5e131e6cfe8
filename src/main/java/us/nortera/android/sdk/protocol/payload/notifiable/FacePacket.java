/*
 * Decodes a five-byte face payload into a FaceData readout: a four-byte little-endian timestamp
 * and one unsigned face byte. CREATOR.readPacket parses through fromBytes. The read and
 * notification handlers send the stored readout to DiceControllerNotifier, adding an exception
 * when a read fails. handleNotifyResponse reports only a status tagged with the face data source.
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
import us.nortera.android.sdk.responsedata.FaceData;

@SuppressWarnings("unused")
public class FacePacket extends DataPacket {
	private static final String TAG = FacePacket.class.getSimpleName();

	private FaceData results;

	@Override
	public ByteBuffer fromBytes(Die die, byte[] data) {
		ByteBuffer temp = ByteBuffer.wrap(data);
		FaceData readout = new FaceData();
		// Least significant byte first. Widening the last byte to long keeps bytes 00 00 00 FF at
		// 4278190080 rather than a negative number.
		readout.timestamp = (temp.get() & 0xFF) + ((temp.get() & 0xFF) << 8)
				+ ((temp.get() & 0xFF) << 16) + ((long) (temp.get() & 0xFF) << 24);

		// Masked so the face ranges from 0 to 255.
		readout.face = (temp.get() & 0xFF);
		results = readout;
		return temp;
	}

	@Override
	public void handleNotification(Die die) {
		DiceControllerNotifier.notifyFaceReadout(die, results, null);
	}

	@Override
	public void handleReadResponse(Die die, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			DiceControllerNotifier.notifyFaceReadout(die, results, null);
		} else {
			// The readout is still sent with the exception, so a listener can receive both a value
			// and an error.
			DiceControllerNotifier.notifyFaceReadout(die, results,
					new DieCommunicationException("Read failed", status));
		}
	}

	@Override
	public void handleNotifyResponse(Die die, int status) {
		DiceControllerNotifier
				.notifyDiceResponseListenersEventControlStatus(die, status,
						Constants.DataSource.DATA_SOURCE_FACE);
	}

	public static final DataPacketFactory<FacePacket> CREATOR = new DataPacketFactory<FacePacket>() {
		@Override
		public FacePacket readPacket(Die die, byte[] data) {
			FacePacket packet = new FacePacket();
			packet.fromBytes(die, data);
			return packet;
		}

		// Unparsed instance: results stays null until fromBytes runs.
		public FacePacket getInstance() {
			return new FacePacket();
		}
	};

}
