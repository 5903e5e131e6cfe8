package us.nortera.android.sdk.threads;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.SLIPOutputStream;
import us.nortera.android.sdk.protocol.basic.DicePacket;

/**
 * Sending unit for central thread {@link DiePacketSenderThread}
 * <p>Sends a single packet and records whether it was sent</p>
 */
class DiePacketSendUnitThread extends DieThreadAbstract {

	private static final String TAG = DiePacketSendUnitThread.class.getSimpleName();

	private DicePacket packet;
	/**
	 * sent becomes true only after writePacket returns without throwing.
	 */
	private boolean sent, isSending;

	/**
	 * Constructor
	 * @param _die - die we are connected to
	 * @param _packet - packet to send
	 */
	DiePacketSendUnitThread(Die _die, DicePacket _packet) {
		super(_die, getThreadName(TAG, _die));
		packet = _packet;
		sent = false;
		isSending = false;
	}

	/**
	 * Sends a packet
	 */
	private void sendPacket() {
		SLIPOutputStream writer = null;
		try {
			// Any failure getting the stream leaves sent false and ends the unit.
			writer = new SLIPOutputStream(die.getOutputStream());
		} catch (Exception exc) {
			sent = false;
		}
		if (writer == null) {
			sent = false;
			return;
		}
		try {
			isSending = true;
			// packet is null for keep-alive sends started by DiePacketSenderThread.
			writer.writePacket(packet);
			sent = true;
		} catch (Exception e) {
			// A failed write leaves sent false; the exception is dropped.
			isSending = false;
			return;
		}
		isSending = false;
	}

	/**
	 * Runs the sending unit
	 */
	@Override
	public void run() {
		sendPacket();
	}
	
	/**
	 * Is this unit trying to send any packet now?
	 * @return boolean isSending
	 */
	boolean isSending() {
		return isSending;
	}
	
	/**
	 * Was packet actually sent?
	 * @return boolean sent
	 */
	boolean packetSent() {
		return sent;
	}
}
