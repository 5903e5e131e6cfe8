/*
 * Carries the orientation readout frequency as a two-byte little-endian payload, with no type
 * byte. getData encodes the frequency given to the constructor for a write, and fromBytes decodes
 * a read reply that handleReadResponse then reports to listeners. A successful write is followed
 * by a request to enable orientation notifications. A failed write or read is reported with the
 * orientation data source.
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

public class OrientationConfigurationPacket extends DataPacket {

	private static final String TAG = OrientationConfigurationPacket.class.getSimpleName();

	/**
	 * Constructor for an empty packet, i.e. undefined freq until it is
	 * filled from data received from the die. Use the parametrized
	 * constructor "OrientationConfigurationPacket(int freq)" for setting
	 * the readout freq.
	 */
	public OrientationConfigurationPacket() {
	}

	/**
	 * Parametrized constructor that creates a packet with the given
	 * frequency.
	 */
	public OrientationConfigurationPacket(int freq) {
		this.freq = freq;
	}

	/**
	 * freq is zero in an empty packet until fromBytes sets it.
	 */
	private int freq;

	@Override
	public ByteBuffer fromBytes(Die die, byte[] data) {
		ByteBuffer bb = ByteBuffer.wrap(data);

		// The low byte comes first; for example, bytes 0x64, 0x00 give freq 100. The value range
		// is 0 to 65535.
		this.freq = (bb.get() & 0xff) | (bb.get() & 0xff) << 8;

		return bb;
	}
	
	@Override
	public ByteBuffer getData() {
		// Only freq's low 16 bits are written; freq 65536 would go out as 0x00, 0x00.
		ByteBuffer buffer = ByteBuffer.allocate(2);

		buffer.put((byte)(freq & 0xff));
		buffer.put((byte)((freq & 0xff00) >> 8));

		return buffer;
	}

	@Override
	public void handleWriteResponse(Die die, int status) {
		// Success triggers a notify request to the die; listeners hear nothing directly about a
		// good write.
		if (status == 0) {
			// enable orientation notifications
			NotifyRequest packet = new NotifyRequest(UUIDs.SensorOrientation, true);
			DiceController.sendPacket(packet, die);
		} else {
			DiceControllerNotifier.notifyDiceResponseListenersEventConfigUpdated(die, status,
					Constants.DataSource.DATA_SOURCE_ORIENTATION);
		}
	}

	@Override
	public void handleReadResponse(Die die, int status) {
		if (status == 0) {
			DiceControllerNotifier.notifyDiceResponseListenersOrientationConfig(
					die, freq);
		} else {
			DiceControllerNotifier.notifyDiceResponseListenersConfigurationFailedRead(die, status,
					Constants.DataSource.DATA_SOURCE_ORIENTATION);
		}
	}
	
	public static final DataPacketFactory<OrientationConfigurationPacket> CREATOR = new DataPacketFactory<OrientationConfigurationPacket>() {

		@Override
		public OrientationConfigurationPacket readPacket(Die die, byte[] data) {
			// readPacket decodes at once; getInstance leaves freq at zero.
			OrientationConfigurationPacket ret = new OrientationConfigurationPacket();
			ret.fromBytes(die, data);
			return ret;
		}

		@Override
		public OrientationConfigurationPacket getInstance() {
			return new OrientationConfigurationPacket();
		}
		
	};
	

}
