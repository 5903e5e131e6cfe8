package us.nortera.android.sdk.threads;

import android.os.Build;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.basic.DicePacket;

/**
 * This class gives non-blocking access to the OutputStream associated with connection to a die
 */
public class DiePacketSenderThread extends DieSenderThread {
	protected static final String TAG = DiePacketSenderThread.class.getSimpleName();
	/**
	 * At 40 ms per tick, 60 idle ticks send one keep-alive about every 2.4 s.
	 */
	protected static final int intervalBetweenKeepAlivePackets = 60; // in queue check ticks
	
	/**
	 * Constructor
	 * @param _die
	 */
	public DiePacketSenderThread(Die _die, long sendingTimeout) {
		super(_die, sendingTimeout);
	}

	/**
	 * Thread gets running
	 */
	@Override
	public void run() {
		running = true;
		int keepAliveCounter = 0;
		while (running) {
			try {
				boolean isSendingInProg;
				// Read under the lock because onTimeout() may clear currentSendUnit meanwhile.
				synchronized(this) {
					isSendingInProg = isSendingInProgress();
				}
				// if sending in progress
				if (isSendingInProg) {
                    // just wait
					sleep(intervalBetweenQueueCheck);
					continue;
				}
				
				synchronized(this) {
					// if unit not null then quickly remove it and 
					// clean up the timeout timer
					if (currentSendUnit != null) {
						// Stopped once the unit is done so it cannot fire onTimeout() for the next
						// packet.
						if (currentTimer != null) {
							currentTimer.interrupt();
							currentTimer = null;
						}
						// An unsent packet is dropped, not queued again.
						// clean up
						currentSendUnit = null;
					}
				}

				// Only this thread removes from the queue, so take() does not block after a
				// non-null peek.
				DicePacket packet = packetsToSendQueue.peek();
				if (packet != null) {
					// if it's not null take from the queue - blocking
					packet = packetsToSendQueue.take();
					// Any real packet restarts the idle count.
					keepAliveCounter = 0;

					// create a new sending unit
					startSendingPacket(packet);
				// there was nothing on the queue
				} else {
					// waiting for an extra long with no message?
					//  let's send a NOP to keep the connection alive.
					keepAliveCounter++;
					if (keepAliveCounter == intervalBetweenKeepAlivePackets) {
						// The keep-alive is sent as a null packet.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							// keep-alive only on API 18 and above
							startSendingPacket(null);
						}
						keepAliveCounter=0;
					}
					sleep(intervalBetweenQueueCheck);
				}
			} catch(InterruptedException ie) {
				// Interrupting the thread is the only way this loop ends.
				running = false;
				return;
			}
		}
	}

	/**
	 * Called on timeout
	 * <ul>
	 * <li>If sending unit is alive</li>
	 * <ul>
	 * 	<li>Removes timeout timer</li>
	 *	<li>Interrupts the thread</li>
	 * </ul>
	 * </ul>
	 */
	@Override
	synchronized public void onTimeout() {
		// Synchronized with run()'s cleanup, so the unit and timer are each cleared once.
		if (isSendingInProgress()) {
			if (!currentSendUnit.packetSent()) {
				// remove the timer
				if (currentTimer != null) {
					currentTimer.interrupt();
					currentTimer = null;
				}
				// interrupt the unit
				if (currentSendUnit != null) {
					currentSendUnit.interrupt();
					currentSendUnit = null;
				}
			}
		}
	}

	/**
	 * Compares die addresses
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (!(o instanceof DiePacketSenderThread))
			return false;
		DiePacketSenderThread t = (DiePacketSenderThread) o;
		return ((die != null) && (t.die != null) && die.getAddress().equals(t.die.getAddress()));
	}
}
