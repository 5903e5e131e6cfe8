/*
 * Decodes a statistics readout into a DiceStatisticsData and hands it to DiceControllerNotifier,
 * whether it arrives as a notification or as a read response. fromBytes must run first, because
 * both handlers pass the stored results. The CREATOR's readPacket does this, while getInstance
 * yields an unparsed packet whose results are null. A change of subscription reports only its
 * status, tagged with the statistics data source, and parses no readout.
 */
package us.nortera.android.sdk.protocol.payload.notifiable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.responsedata.DiceStatisticsData;

/**
 * Parses the die's statistics: one roll count per face, then valid rolls, total rolls, charging
 * time, roll time, connected time, wake-up count, times authorized and charging cycles. Each value
 * is an unsigned 32-bit int, least significant byte first.
 */
public class DiceStatisticsPacket extends DataPacket {

    /**
     * Set by fromBytes and read by the handlers; it stays null until fromBytes completes.
     */
    private DiceStatisticsData results;

    @Override
    public ByteBuffer fromBytes(Die die, byte[] data) {
        // The byte order is little-endian to match the wire, and each getInt takes four bytes.
        // Reading past the end of the array throws BufferUnderflowException.
        ByteBuffer temp = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        DiceStatisticsData readout = new DiceStatisticsData();
        // As in CapacitySensorPacket, the die's face count sizes the array.
        readout.rolls = new long[die.getFaceCount()];
        for (int i = 0; i < readout.rolls.length; i++) {
            // Masking into a long keeps values above 2^31 positive, so the bytes FF FF FF FF give
            // 4294967295 and not -1.
            readout.rolls[i] = temp.getInt() & 0xFFFFFFFFL;
        }
        // With a six-faced die the fields after the rolls start at byte 24, and the whole readout
        // takes 24 + 32 = 56 bytes.
        readout.validRolls = temp.getInt() & 0xFFFFFFFFL;
        readout.totalRolls = temp.getInt() & 0xFFFFFFFFL;
        readout.chargingTime = temp.getInt() & 0xFFFFFFFFL;
        readout.rollTime = temp.getInt() & 0xFFFFFFFFL;
        readout.connectedTime = temp.getInt() & 0xFFFFFFFFL;
        readout.wakeupCount = temp.getInt() & 0xFFFFFFFFL;
        readout.timesAuthorized = temp.getInt() & 0xFFFFFFFFL;
        readout.chargingCycles = temp.getInt() & 0xFFFFFFFFL;
        // Assigned only after every field has been read, so a short array that throws part-way
        // leaves results as it was.
        results = readout;
        // The buffer is positioned after the last field, so any trailing bytes remain for the
        // caller.
        return temp;
    }

    @Override
    public void handleNotification(Die die) {
        DiceControllerNotifier.notifyDiceStatistics(die, results, null);
    }

    @Override
    public void handleReadResponse(Die die, int status) {
        // Zero means success. Any other status adds a DieCommunicationException with message "Read
        // failed" and that status, and the results are passed in either case.
        if (status == 0) {
            DiceControllerNotifier.notifyDiceStatistics(die, results, null);
        } else {
            DiceControllerNotifier.notifyDiceStatistics(die, results,
                    new DieCommunicationException("Read failed", status));
        }
    }

    @Override
    public void handleNotifyResponse(Die die, int status) {
        // Only reports whether the subscription change succeeded; no readout is parsed for this
        // reply.
        DiceControllerNotifier.notifyDiceResponseListenersEventControlStatus(
                die, status, Constants.DataSource.DATA_SOURCE_STATISTICS);
    }

    /**
     * readPacket parses the data at once, whereas getInstance returns a packet that stays empty
     * until fromBytes is called on it.
     */
    public static final DataPacketFactory<DiceStatisticsPacket> CREATOR = new DataPacketFactory<DiceStatisticsPacket>() {
        @Override
        public DiceStatisticsPacket readPacket(Die die, byte[] data) {
            DiceStatisticsPacket packet = new DiceStatisticsPacket();
            packet.fromBytes(die, data);
            return packet;
        }

        @Override
        public DiceStatisticsPacket getInstance() {
            return new DiceStatisticsPacket();
        }
    };
}
