/*
 * Holds a single mode value sent to or decoded from the die as a one-byte payload, and reports the
 * result of a write to listeners. Success and failure go to the same notifier call; the exception
 * argument is null on success.
 */
package us.nortera.android.sdk.protocol.payload.config;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;

public class ModeConfigurationPacket extends DataPacket {

	private static final String TAG = ModeConfigurationPacket.class.getSimpleName();
	private int mode;

	public ModeConfigurationPacket() {
	}

	public ModeConfigurationPacket(int _mode) {
		setMode(_mode);
	}

	public static final DataPacketFactory<ModeConfigurationPacket> CREATOR = new DataPacketFactory<ModeConfigurationPacket>() {

		@Override
		public ModeConfigurationPacket readPacket(Die die, byte[] data) {
			// The returned packet already holds the decoded mode.
			ModeConfigurationPacket mcp = new ModeConfigurationPacket();
			mcp.fromBytes(die, data);
			return mcp;
		}

		@Override
		public ModeConfigurationPacket getInstance() {
			return new ModeConfigurationPacket();
		}
		
	};

	@Override
	public ByteBuffer fromBytes(Die die, byte[] data) {
		ByteBuffer bb = ByteBuffer.wrap(data);
		// The mode is read as unsigned, from 0 to 255.
		mode = bb.get() & 0xff;
		return bb;
	}

	@Override
	public ByteBuffer getData() {
		ByteBuffer buff = ByteBuffer.allocate(1);
		// The cast keeps only the low byte, so mode 256 is sent as 0 and mode 300 as 44.
		buff.put((byte) mode);
		return buff;
	}

	public void setMode(int _mode) {
		mode = _mode;
	}

	public int getMode() {
		return mode;
	}

	@Override
	public void handleWriteResponse(Die die, int status) {
		// exception stays null for status 0, which is how listeners tell success from failure.
		DieCommunicationException exception = null;
		if (status != 0) {
			exception = new DieCommunicationException(
					"Set mode request failed", status);
		}
		
		DiceControllerNotifier.notifyDiceResponseListenersSetMode(die, exception);
	}

}
