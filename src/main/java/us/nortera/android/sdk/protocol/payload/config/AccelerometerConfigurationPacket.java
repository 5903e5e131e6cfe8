/*
 * Carries the accelerometer readout frequency and type as a three-byte payload: the frequency as a
 * little-endian 16-bit value, followed by the type as one byte. getData encodes the constructor's
 * values for a write, and fromBytes decodes a read reply whose values handleReadResponse then
 * reports. A successful write is followed by a request to enable accelerometer notifications. A
 * failed write or read is reported to listeners, tagged with the accelerometer data source.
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

public class AccelerometerConfigurationPacket extends DataPacket {

	private static final String TAG = AccelerometerConfigurationPacket.class.getSimpleName();

	/**
	 * Constructor for an empty packet, i.e. undefined freq and type until
	 * it is filled from received data. Use the parametrized constructor
	 * AccelerometerConfigurationPacket(int freq, int readoutType) for setting
	 * readout freq and type.
	 */
	public AccelerometerConfigurationPacket() {
	}

	/**
	 * Parametrized constructor that creates a packet with the given
	 * frequency and readout type.
	 */
	public AccelerometerConfigurationPacket(int freq, int readoutType) {
		this.freq = freq;
		this.type = readoutType;
	}

	/**
	 * freq and type stay zero in a packet made with the empty constructor until fromBytes fills
	 * them.
	 */
	private int freq;
	private int type;

	@Override
	public ByteBuffer fromBytes(Die die, byte[] data) {
		ByteBuffer bb = ByteBuffer.wrap(data);

		// Decoding mirrors getData. type is read as a signed byte, so a stored 200 comes back as
		// -56.
		freq = (bb.get() & 0xff) | (bb.get() & 0xff) << 8;
		type = bb.get();

		return bb;
	}

	@Override
	public ByteBuffer getData() {
		// Only the low 16 bits of freq and the low 8 bits of type are sent. For example, freq 1000
		// becomes bytes 0xE8, 0x03, and a freq above 65535 is truncated.
		ByteBuffer buffer = ByteBuffer.allocate(3);

		buffer.put((byte) (freq & 0xff));
		buffer.put((byte) ((freq & 0xff00) >> 8));
		buffer.put((byte) (type & 0xff));

		return buffer;
	}

	@Override
	public void handleWriteResponse(Die die, int status) {
		// On success no listener is told about the write here; the only follow-up is the notify
		// request sent to the same die.
		if (status == 0) {
			// enable accelerometer notifications
			NotifyRequest packet = new NotifyRequest(UUIDs.SensorAccelerometer, true);
			DiceController.sendPacket(packet, die);
		} else {
			DiceControllerNotifier.notifyDiceResponseListenersEventConfigUpdated(die, status,
					Constants.DataSource.DATA_SOURCE_ACCELEROMETER);
		}
	}

	@Override
	public void handleReadResponse(Die die, int status) {
		if (status == 0) {
			DiceControllerNotifier.notifyDiceResponseListenersAccelerometerConfig(
					die, freq, type);
		} else {
			DiceControllerNotifier.notifyDiceResponseListenersConfigurationFailedRead(die, status,
					Constants.DataSource.DATA_SOURCE_ACCELEROMETER);
		}
	}

	public static final DataPacketFactory<AccelerometerConfigurationPacket> CREATOR = new DataPacketFactory<AccelerometerConfigurationPacket>() {

		@Override
		public AccelerometerConfigurationPacket readPacket(Die die, byte[] data) {
			// readPacket decodes at once, so the returned packet already holds the die's frequency
			// and type.
			AccelerometerConfigurationPacket ret = new AccelerometerConfigurationPacket();
			ret.fromBytes(die, data);
			return ret;
		}

		@Override
		public AccelerometerConfigurationPacket getInstance() {
			return new AccelerometerConfigurationPacket();
		}
		
	};

}
