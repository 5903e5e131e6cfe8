/*
 * Payload with no bytes of its own. The only reply it handles is the write response, whose status
 * becomes the sleep result.
 */
package us.nortera.android.sdk.protocol.payload.writeonly;

import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;

/**
 * Puts the die to sleep: an empty write to UUIDs.Sleep, whose write response carries the status.
 */
public class SleepPacket extends DataPacket {

	public static final DataPacketFactory<SleepPacket> CREATOR = new DataPacketFactory<SleepPacket>() {
		@Override
		public SleepPacket readPacket(Die die, byte[] data) {
			// The reply's bytes are ignored, because the packet has no fields to fill.
			return new SleepPacket();
		}

		@Override
		public SleepPacket getInstance() {
			return new SleepPacket();
		}
	};

	@Override
	public void handleWriteResponse(Die die, int status) {
		DieCommunicationException exception = null;
		// Status 0 reports null. Any other value, such as the unknown-UUID status, reports a
		// DieCommunicationException that holds it.
		if (status != 0) {
			exception = new DieCommunicationException("Sleep request failed", status);
		}
		DiceControllerNotifier.notifySleepStatus(die, exception);
	}
}
