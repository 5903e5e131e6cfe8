/*
 * Parses a notification frame. After the opcode and two-byte little-endian UUID read by
 * DicePacket.fromBytes, the remaining bytes go to the reader that DiceController returns for that
 * UUID. handle then forwards the parsed data packet's notification to the die. Any exception
 * during parsing only marks the packet invalid, and handle does nothing for an invalid packet.
 */
package us.nortera.android.sdk.protocol.basic;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.DicePacketFactory;

public class Notification extends DicePacket {
    private static String TAG = Notification.class.getSimpleName();

    public DataPacket packetdata;

    @Override
    public ByteBuffer fromBytes(Die caller, byte[] data)
    {
        ByteBuffer buffer = super.fromBytes(caller, data);

        byte[] b = new byte[buffer.remaining()];
        buffer.get(b);
        packetdata = DiceController.getDataReaders(getUUID()).readPacket(caller, b);
        return buffer;
    }

    @Override
    public void handle(Die caller)
    {
        if(!invalid)
            packetdata.handleNotification(caller);
    }

    // DicePacketFactory part of the class
    public static final DicePacketFactory<Notification> CREATOR = new DicePacketFactory<Notification>() {
        public Notification readPacket(Die caller, byte[] data) {
            Notification result = new Notification();
            // Parse failures are swallowed here; the packet is still returned to the caller, with
            // invalid set.
            try {
                result.fromBytes(caller, data);
            } catch (BufferUnderflowException bue) {
                result.invalid = true;
            } catch (InvalidPacketException ipe) {
                result.invalid = true;
            } catch (Exception e) {
                result.invalid = true;
            }
            return result;
        }
    };
}
