/*
 * Parses the reply to a notify request: the three-byte header followed by one status byte. handle
 * passes that status, together with the die, to a fresh instance from the reader DiceController
 * returns for the UUID. Parse errors mark the packet invalid instead of throwing, and handle then
 * does nothing.
 */
package us.nortera.android.sdk.protocol.basic;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.DicePacketFactory;

public class NotifyResponse extends DicePacket {
    private static String TAG = NotifyResponse.class.getSimpleName();

    int status = 0;

    @Override
    public ByteBuffer fromBytes(Die caller, byte[] data) {
        ByteBuffer buffer = super.fromBytes(caller, data);
        // The signed byte widens to int, so a status byte of 0xFF is stored as -1. A frame without
        // this byte underflows and the packet becomes invalid.
        status = buffer.get();
        return buffer;
    }

    @Override
    public void handle(Die caller)
    {
        if(!invalid)
            DiceController.getDataReaders(getUUID()).getInstance().handleNotifyResponse(caller, status);
    }

    // DicePacketFactory part of the class
    public static final DicePacketFactory<NotifyResponse> CREATOR = new DicePacketFactory<NotifyResponse>() {
        public NotifyResponse readPacket(Die caller, byte[] data) {
            NotifyResponse result = new NotifyResponse();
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
