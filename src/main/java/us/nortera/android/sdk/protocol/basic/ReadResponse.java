/*
 * Parses the reply to a read: the header, a status byte, then on success the value bytes. The
 * reader DiceController returns for the UUID turns those bytes into a data packet. handle passes
 * the status to that packet's handleReadResponse; parse errors mark the packet invalid, and handle
 * then skips it.
 */
package us.nortera.android.sdk.protocol.basic;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.DicePacketFactory;

public class ReadResponse extends DicePacket {
    private static String TAG = ReadResponse.class.getSimpleName();

    public int status = 0;
    public DataPacket packetdata;

    @Override
    public ByteBuffer fromBytes(Die caller, byte[] data) {
        ByteBuffer buffer = super.fromBytes(caller, data);

        status = buffer.get();

        // status 0 means the read succeeded and the payload follows
        if(status == 0) {
            // For example, the bytes 0x05 0x34 0x12 0x00 0x2A give UUID 0x1234, status 0 and the
            // one-byte payload 0x2A.
            byte[] b = new byte[buffer.remaining()];
            buffer.get(b);
            packetdata = DiceController.getDataReaders(getUUID()).readPacket(caller, b);
        }
        else {
            // On a failed read no payload is parsed, but a blank instance still gives handle a
            // packet to report the status to.
            packetdata = DiceController.getDataReaders(getUUID()).getInstance();
        }
        return buffer;
    }

    @Override
    public void handle(Die caller)
    {
        if(!invalid)
            packetdata.handleReadResponse(caller, status);
    }

    // DicePacketFactory part of the class
    public static final DicePacketFactory<ReadResponse> CREATOR = new DicePacketFactory<ReadResponse>() {
        public ReadResponse readPacket(Die caller, byte[] data) {
            ReadResponse result = new ReadResponse();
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
