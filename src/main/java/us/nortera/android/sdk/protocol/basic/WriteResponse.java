/*
 * Parses the acknowledgement of a write: the opcode, a two-byte little-endian UUID and one status
 * byte. handle sends that status to handleWriteResponse on a fresh instance from the reader
 * DiceController returns for the UUID, unless parsing failed.
 */
package us.nortera.android.sdk.protocol.basic;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.DicePacketFactory;

public class WriteResponse extends DicePacket {
    private static String TAG = WriteResponse.class.getSimpleName();

    int status = 0;

    @Override
    public ByteBuffer fromBytes(Die caller, byte[] data) {
        ByteBuffer buffer = super.fromBytes(caller, data);
        status = buffer.get();
        return buffer;
    }

    @Override
    public void handle(Die caller)
    {
        if(!invalid)
            DiceController.getDataReaders(getUUID()).getInstance().handleWriteResponse(caller, status);
    }

    // DicePacketFactory part of the class
    public static final DicePacketFactory<WriteResponse> CREATOR = new DicePacketFactory<WriteResponse>() {
        public WriteResponse readPacket(Die caller, byte[] data) {
            WriteResponse result = new WriteResponse();
            // Every exception from fromBytes is caught, so a short or malformed frame yields an
            // invalid packet instead of an exception reaching SLIPInputStream.readPacket.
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
