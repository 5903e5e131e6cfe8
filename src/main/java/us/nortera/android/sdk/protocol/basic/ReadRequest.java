/*
 * Header-only request built with DicePacket's opcode and UUID setters; for example, a UUID whose
 * bytes are 1, 3 gives the frame 3, 1, 3.
 */
package us.nortera.android.sdk.protocol.basic;

import us.nortera.android.sdk.protocol.constants.Opcodes;

/**
 * Layout: opcode 3, UUID low byte first, and nothing more.
 */
public class ReadRequest extends DicePacket {

    public ReadRequest(int UUID) {
        setOpcode(Opcodes.CMD_READ_REQ);
        setUUID(UUID);
    }
}
