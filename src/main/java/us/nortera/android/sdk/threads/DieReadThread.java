/*
 * Reads SLIP-framed packets from a die's input stream on its own thread and passes each decoded
 * packet to DiceController.addReceivedPacket. run() opens the reader, then loops calling
 * readPacket with the opcode-to-factory map. If opening or reading fails, or interrupt() has
 * cleared the reader, run() reports a lost connection to both InternalDieConnectionNotifier and
 * DiceControllerNotifier and ends. interrupt() closes and clears the reader under readerLock, the
 * lock run() takes to fetch it.
 */
package us.nortera.android.sdk.threads;

import java.io.IOException;
import java.util.Map;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.InternalDieConnectionNotifier;
import us.nortera.android.sdk.protocol.DicePacketFactory;
import us.nortera.android.sdk.protocol.SLIPInputStream;
import us.nortera.android.sdk.protocol.basic.DicePacket;

/**
 * Receiving thread
 * @see DieSenderThread
 *
 */
public class DieReadThread extends DieThreadAbstract {

	private static final String TAG = DieReadThread.class.getSimpleName();
	private SLIPInputStream reader = null;
	private boolean reading;
	private Die die;
	private Map<Byte, DicePacketFactory<?>> readers;

	/**
	 * Constructor
	 * @param _die - die we are connected to
	 * @param _readers - map with readers mapped to opcodes
	 */
	public DieReadThread(Die _die, Map<Byte, DicePacketFactory<?>> _readers) {
		super(_die, getThreadName(TAG, _die));
		reading = true;
		die = _die;
		readers = _readers;
	}

	/**
	 * Guards reader, which run() sets and reads while interrupt() closes and clears it from
	 * another thread.
	 */
	private Object readerLock = new Object();

	/**
	 * Thread runs
	 */
	@Override
	public void run() {
		DicePacket packet = null;
		try {
			synchronized(readerLock) {
				reader = new SLIPInputStream(die.getInputStream());
			}
		} catch(Exception e) {
			InternalDieConnectionNotifier.notifyConnectionLost(die);
			DiceControllerNotifier.notifyConnectionListenersConnectionLost(die);
			return;
		}
		while (true) {
			SLIPInputStream currentReader;
			synchronized(readerLock) {
				currentReader = reader;
			}
			// Null after interrupt() closed the stream, also when it came between two reads.
			if (currentReader == null) {
				InternalDieConnectionNotifier.notifyConnectionLost(die);
				DiceControllerNotifier.notifyConnectionListenersConnectionLost(die);
				return;
			}
			try {
				// The read runs outside readerLock, so interrupt() can take the lock and close the
				// stream while a read is blocked.
				packet = currentReader.readPacket(die, readers);
			} catch (Exception exc) {
				InternalDieConnectionNotifier.notifyConnectionLost(die);
				DiceControllerNotifier.notifyConnectionListenersConnectionLost(die);
				return;
			}

			// A null packet ends the thread without any connection-lost notice.
			if (packet == null) {
				return;
			}

			DiceController.addReceivedPacket(die, packet);
		}
	}
	
	/**
	 * Interrupts reading
	 */
	@Override
	public void interrupt() {
		// reading makes the close happen only on the first call; later calls just interrupt the
		// thread.
		if (reading) {
			synchronized(readerLock) {
				if (reader != null) {
					try {
						reader.close();
						reader = null;
					} catch (IOException ioe) {
					}
				}
			}
			reading = false;
		}
		super.interrupt();
	}

	/**
	 * Compares die addresses
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (!(o instanceof DieReadThread))
			return false;
		DieReadThread t = (DieReadThread) o;
		// A null die on either side gives false, so such threads never match.
		return ((die != null) && (t.die != null) && die.getAddress().equals(t.die.getAddress()));
	}
}
