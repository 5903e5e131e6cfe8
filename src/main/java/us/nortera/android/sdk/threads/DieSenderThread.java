package us.nortera.android.sdk.threads;

import java.util.concurrent.LinkedBlockingQueue;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.basic.DicePacket;
import us.nortera.android.sdk.timers.TimeoutListener;
import us.nortera.android.sdk.timers.TimerOneShot;

/**
 * Sending thread
 * <p>Waits for packets to send and then creates a new
 * {@link DiePacketSendUnitThread} for each packet.</p>
 */
abstract class DieSenderThread extends DieThreadAbstract implements TimeoutListener {

	/**
	 * Static field hiding means subclass thread names also use this class's TAG.
	 */
	protected static String TAG = DieSenderThread.class.getSimpleName();
	protected String sSendingInProgress, sPacketSent, sGotPacket, sStartSending, sAddPacket;
	
	/**
	 * Constructor
	 * @param _die
	 */
	protected DieSenderThread(Die _die, long sendingTimeout) {
		super(_die, getThreadName(TAG, _die));
		timeout = sendingTimeout;
		sGotPacket = KEY + "Got a packet from the queue.";
		sSendingInProgress = KEY + "sending in progress... sleeping...";
		sPacketSent = KEY + "Packet has been sent.";
		// Calls die.getAddress() here, so die must be non-null.
		sStartSending = KEY + " " + "startSendingPacket(..), starting sending packet to die " + die.getAddress();
		sAddPacket = KEY + " " + "addPacketToSend(..), adding a packet to send to die " + die.getAddress();
	}

	/**
	 * Adds a packet to send to queue
	 * @param packet
	 */
	public synchronized void addPacketToSend(DicePacket packet) {
		// The queue is unbounded, so add() never blocks or rejects.
		packetsToSendQueue.add(packet);
	}

	/**
	 * Packet currently being sent
	 */
	protected DicePacket currentPacket;

	/**
	 * Sending unit
	 */
	protected DiePacketSendUnitThread currentSendUnit;

	/**
	 * Interruptor for sending unit
	 */
	protected TimerOneShot currentTimer;
	/**
	 * Queue of packets to send
	 */
	protected LinkedBlockingQueue<DicePacket> packetsToSendQueue = new LinkedBlockingQueue<DicePacket>();

	/**
	 * Sending timeout in ms
	 */
	private long timeout = 700;
	/**
	 * Sleep between queue checks in ms; also the keep-alive tick length.
	 */
	protected static final long intervalBetweenQueueCheck = 40;
	protected boolean running;

	/**
	 * Checks if there is any sending in progress
	 * @return true if the sending unit is alive
	 */
	protected boolean isSendingInProgress() {
		// A finished unit still referenced counts as not in progress.
		return (((currentSendUnit != null) && currentSendUnit.isAlive()));
	}

	/**
	 * Interrupts all threads currently working (eg. sending unit and its interruptor
	 */
	@Override
	synchronized public void interrupt() {
		// Cleanup happens only while running; Thread.interrupt() is always called.
		if (running) {
			if ((currentTimer != null) && !currentTimer.isInterrupted()) {
				currentTimer.interrupt();
				currentTimer = null;
			}
			if ((currentSendUnit != null) && !currentSendUnit.isInterrupted()) {
				currentSendUnit.interrupt();
				currentSendUnit = null;
			}
			running = false;
		}
		super.interrupt();
	}

	/**
	 * Starts sending packet by creating a sending unit
	 * @param packet to send
	 */
	synchronized protected void startSendingPacket(DicePacket packet) {
		currentPacket = packet;
		// Started before the unit so the timeout covers the unit's whole run.
		currentTimer = new TimerOneShot(timeout, this);

		if (currentTimer != null) {
			currentTimer.start();
		}

		// currentPacket may be null for a keep-alive.
		currentSendUnit = new DiePacketSendUnitThread(die, currentPacket);

		if (currentSendUnit != null) {
			currentSendUnit.start();
		}
	}

	/**
	 * Called when sending a packet takes longer than the timeout
	 */
	@Override
	public abstract void onTimeout();
}
