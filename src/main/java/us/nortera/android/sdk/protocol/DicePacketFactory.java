/*
 * Generic factory contract: one method turns the bytes of a received frame into a typed packet for
 * the die that read it.
 */
package us.nortera.android.sdk.protocol;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.basic.DicePacket;

/**
 * Builds a whole packet, header included, from one received frame. The readers are chosen by the
 * frame's opcode.
 */
public interface DicePacketFactory<T extends DicePacket> {
    public T readPacket(Die caller, byte[] data);
}
