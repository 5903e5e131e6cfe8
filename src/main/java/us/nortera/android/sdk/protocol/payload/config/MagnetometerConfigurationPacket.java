/*
 * Carries the magnetometer readout frequency and type between app and die in three bytes: a 16-bit
 * little-endian frequency, then a one-byte type. A write encodes the constructor's values through
 * getData, and a read reply is decoded by fromBytes before handleReadResponse passes freq and type
 * to listeners. A successful write leads to a request turning on magnetometer notifications.
 * Failures on either path are reported with the magnetometer data source.
 */
package us.nortera.android.sdk.protocol.payload.config;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;
import us.nortera.android.sdk.protocol.basic.NotifyRequest;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.constants.UUIDs;

public class MagnetometerConfigurationPacket extends DataPacket {

	private static final String TAG = MagnetometerConfigurationPacket.class.getSimpleName();
	
	/**
	 * Constructor for an empty packet, i.e. undefined freq and type until
	 * it is filled from received data.
	 */
	public MagnetometerConfigurationPacket() {
	}

	/**
	 * Parametrized constructor that creates a packet and initializes it with
	 * freq and type values.
	 */
	public MagnetometerConfigurationPacket(int freq, int type) {
		this.freq = freq;
		this.type = type;
	}

	/**
	 * Both fields are zero until set by the parametrized constructor or by fromBytes.
	 */
	private int freq;
	private int type;

	@Override
	public ByteBuffer fromBytes(Die die, byte[] data) {
		ByteBuffer bb = ByteBuffer.wrap(data);

		// The low byte comes first; for example, bytes 0x32, 0x00 give freq 50. type keeps its
		// sign, so values above 127 decode as negative.
		this.freq = (bb.get() & 0xff) | (bb.get() & 0xff) << 8;
		this.type = bb.get();

		return bb;
	}

	@Override
	public ByteBuffer getData() {
		// Values are cut to fit the three bytes: freq 70000 (0x11170) would be sent as 0x70, 0x11.
		ByteBuffer buffer = ByteBuffer.allocate(3);

		buffer.put((byte) (freq & 0xff));
		buffer.put((byte) ((freq & 0xff00) >> 8));
		buffer.put((byte) (type & 0xff));

		return buffer;
	}

	@Override
	public void handleWriteResponse(Die die, int status) {
		// Status zero chains a notify request to the same die instead of notifying listeners
		// directly.
		if (status == 0) {
			// enable magnetometer notifications
			NotifyRequest packet = new NotifyRequest(UUIDs.SensorMagnetometer, true);
			DiceController.sendPacket(packet, die);
		} else {
			DiceControllerNotifier.notifyDiceResponseListenersEventConfigUpdated(die, status,
					Constants.DataSource.DATA_SOURCE_MAGNETOMETER);
		}
	}

	@Override
	public void handleReadResponse(Die die, int status) {
		if (status == 0) {
			DiceControllerNotifier.notifyDiceResponseListenersMagnetometerConfig(
					die, freq, type);
		} else {
			DiceControllerNotifier.notifyDiceResponseListenersConfigurationFailedRead(die, status,
					Constants.DataSource.DATA_SOURCE_MAGNETOMETER);
		}
	}

	public static final DataPacketFactory<MagnetometerConfigurationPacket> CREATOR = new DataPacketFactory<MagnetometerConfigurationPacket>() {

		@Override
		public MagnetometerConfigurationPacket readPacket(Die die, byte[] data) {
			// The packet is filled from data before being returned.
			MagnetometerConfigurationPacket ret = new MagnetometerConfigurationPacket();
			ret.fromBytes(die, data);
			return ret;
		}

		@Override
		public MagnetometerConfigurationPacket getInstance() {
			return new MagnetometerConfigurationPacket();
		}
		
	};

}
