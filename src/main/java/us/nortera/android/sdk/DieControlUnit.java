package us.nortera.android.sdk;

import java.util.concurrent.LinkedBlockingQueue;

import us.nortera.android.sdk.protocol.basic.DicePacket;
import us.nortera.android.sdk.threads.DieConnectorThread;
import us.nortera.android.sdk.threads.DiePacketSenderThread;
import us.nortera.android.sdk.threads.DieReadThread;

/**
 * Represents a single control unit for a specific Die; It has the role of hosting all the active threads
 * for each Die.
 */
class DieControlUnit {

    private static final String TAG = DieControlUnit.class.getSimpleName();

    // Each die has a thread assigned for parsing data contained in the received packets
    class PacketParser extends Thread {
        @Override
        public void run() {
            // kill() clears alive and interrupts take(); the swallowed interrupt sends the loop
            // back to re-check the flag.
            while (alive) {
                try {
                    DicePacket packet = receivedPackets.take();
                    // Packets are parsed one at a time in arrival order, on this thread rather
                    // than the reader's.
                    DiceController.parseReceivedPacket(die, packet);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    // The threads used for connecting, sending, receiving and parsing
    private DieConnectorThread dieConnectorThread;
    private DieReadThread dieReadThread;
    private DiePacketSenderThread dieSendThread;
    private PacketParser packetParser;

    // The die handled by this control unit
    private Die die;

    // Parsing packets cannot be done in the read thread.
    // So the read thread should push all received packets inside of this fifo queue
    private LinkedBlockingQueue<DicePacket> receivedPackets;

    // define a life/death flag
    private boolean alive = true;

    /**
     * Creates a new die control unit using some given dice.
     *
     * @param die The die to be used
     */
    DieControlUnit(Die die) {
        this.die = die;

        // Keep the received packets in a queue based on received order
        receivedPackets = new LinkedBlockingQueue<>();
        // The parser starts in the constructor, before start(), so packets queued at any time are
        // consumed once it runs.
        packetParser = new PacketParser();
        packetParser.start();
    }

    /**
     * Start the reading and sending threads on this die.
     */
    void start() {
        // start() must follow construction. Until it runs there is no sender thread.
        dieReadThread = new DieReadThread(die, DiceController.getReaders());
        dieReadThread.start();

        dieSendThread = new DiePacketSenderThread(die, 1600L);
        dieSendThread.start();
    }

    /**
     * Adds a connector thread
     *
     * @param connector The connector thread
     */
    void addConnectorThread(DieConnectorThread connector) {
        this.dieConnectorThread = connector;

    }

    /**
     * Add a packet to the packet queue, so that it gets sent.
     *
     * @param packet The packet
     */
    synchronized void addPacketToSend(final DicePacket packet) {
        // Packets offered before start() or after kill() are dropped without notice.
        if (this.dieSendThread != null) {
            dieSendThread.addPacketToSend(packet);
        }
    }

    /**
     * Add a packet to the received queue, so that it gets parsed.
     *
     * @param packet The received packet
     */
    synchronized void addReceivedPacket(final DicePacket packet) {
        // Unbounded queue: add never blocks or fails for capacity, so a slow parser lets the queue
        // grow.
        this.receivedPackets.add(packet);
    }

    /**
     * Checks whether the given thread exists, is alive and not yet interrupted.
     */
    private boolean canActOnThread(final Thread t ) {
        // A thread that has already finished or was interrupted is skipped, and its field is left
        // as it was.
        return t != null && !t.isInterrupted() && t.isAlive();
    }

    /**
     * Kills all sub threads' associated with this die.
     */
    synchronized void kill() {
        // Cleared first so the parser loop stops once its take() is interrupted.
        alive = false;
        if (canActOnThread(dieConnectorThread)) {
            // going to die
            dieConnectorThread.interrupt();
            dieConnectorThread = null;
        }
        // if it has a reader thread attached, kill it as well!
        if (canActOnThread(dieReadThread)) {
            dieReadThread.interrupt();
            dieReadThread = null;
        }

        // if it has a packet sender thread attached, kill it as well!
        if (canActOnThread(dieSendThread)) {
            dieSendThread.interrupt();
            dieSendThread = null;
        }

        // If it has a packet parser assigned, kill it as well!
        if (canActOnThread(packetParser)) {
            packetParser.interrupt();
            packetParser = null;
        }
    }
}
