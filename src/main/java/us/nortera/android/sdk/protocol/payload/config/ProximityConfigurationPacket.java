/*
 * Carries the proximity readout frequency as a two-byte little-endian payload, with no type byte.
 * getData encodes the constructor's frequency for a write, and fromBytes decodes a read reply that
 * handleReadResponse reports to listeners. A successful write is followed by a request to enable
 * proximity notifications. Failed writes and reads are reported with the capacitive data source.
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

public class ProximityConfigurationPacket extends DataPacket {

	private static final String TAG = ProximityConfigurationPacket.class.getSimpleName();

	/**
	 * Constructor for an empty packet, i.e. undefined freq until it is
	 * filled from data received from the die. Use the parametrized
	 * constructor "ProximityConfigurationPacket(int freq)" for setting the
	 * readout freq.
	 */
	public ProximityConfigurationPacket() {
	}

	/**
	 * Parametrized constructor that creates a packet with the given
	 * frequency.
	 */
	public ProximityConfigurationPacket(int freq) {
		this.freq = freq;
	}

	/**
	 * freq is zero until the parametrized constructor or fromBytes sets it.
	 */
	private int freq;

	@Override
	public ByteBuffer fromBytes(Die die, byte[] data) {
		ByteBuffer bb = ByteBuffer.wrap(data);

		// The low byte comes first; for example, bytes 0xF4, 0x01 give freq 500. The result is
		// always between 0 and 65535.
		this.freq = (bb.get() & 0xff) | (bb.get() & 0xff) << 8;

		return bb;
	}

	@Override
	public ByteBuffer getData() {
		// Bits of freq above 16 are dropped; freq 70000 goes out as 0x70, 0x11.
		ByteBuffer buffer = ByteBuffer.allocate(2);

		buffer.put((byte) (freq & 0xff));
		buffer.put((byte) ((freq & 0xff00) >> 8));

		return buffer;
	}

	@Override
	public void handleWriteResponse(Die die, int status) {
		if (status == 0) {
			// enable proximity notifications
			NotifyRequest packet = new NotifyRequest(UUIDs.SensorProximity, true);
			DiceController.sendPacket(packet, die);
		} else {
			// Failures here are tagged with the capacitive data source.
			DiceControllerNotifier.notifyDiceResponseListenersEventConfigUpdated(die, status,
					Constants.DataSource.DATA_SOURCE_CAPACITIVE);
		}
	}

	@Override
	public void handleReadResponse(Die die, int status) {
		if (status == 0) {
			DiceControllerNotifier.notifyDiceResponseListenersProximityConfig(
					die, freq);
		} else {
			DiceControllerNotifier.notifyDiceResponseListenersConfigurationFailedRead(die, status,
					Constants.DataSource.DATA_SOURCE_CAPACITIVE);
		}
	}

	public static final DataPacketFactory<ProximityConfigurationPacket> CREATOR = new DataPacketFactory<ProximityConfigurationPacket>() {

		@Override
		public ProximityConfigurationPacket readPacket(Die die, byte[] data) {
			// The packet is filled from data before being returned, while getInstance gives an
			// empty one.
			ProximityConfigurationPacket ret = new ProximityConfigurationPacket();
			ret.fromBytes(die, data);
			return ret;
		}

		@Override
		public ProximityConfigurationPacket getInstance() {
			return new ProximityConfigurationPacket();
		}
		
	};

}
