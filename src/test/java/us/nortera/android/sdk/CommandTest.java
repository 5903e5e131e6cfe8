/*
 * Checks, over a connection to standIn, that LED animation, mode and sleep writes reach the die
 * with the expected bytes and that each reply status reaches its callback. A successful write
 * reports null. A write to a UUID that standIn does not offer reports a DieCommunicationException
 * carrying the unknown-UUID status. recorder.await returns the arguments of the named callback,
 * with the exception or null first.
 */
package us.nortera.android.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.basic.WriteRequest;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.constants.UUIDs;
import us.nortera.android.sdk.protocol.payload.config.ModeConfigurationPacket;
import us.nortera.android.sdk.protocol.payload.writeonly.SleepPacket;
import us.nortera.android.sdk.protocol.payload.writeonly.animation.NLedAnimation;
import us.nortera.android.sdk.protocol.payload.writeonly.animation.NLedAnimationPacket;
import us.nortera.android.sdk.protocol.payload.writeonly.animation.NLedKeyframe;
import us.nortera.android.sdk.protocol.payload.writeonly.animation.NLedSequence;

public class CommandTest extends StandInTestCase {

    /**
     * Builds a new packet on each call, so the two tests never share one instance.
     */
    private static NLedAnimationPacket redFlash() {
        NLedKeyframe red = new NLedKeyframe(NLedKeyframe.KFRAME_START | NLedKeyframe.KFRAME_END, 255, 0, 0, 300);
        return new NLedAnimationPacket(new NLedAnimation(9, 1, 0,
                new NLedSequence[]{new NLedSequence(NLedAnimationPacket.LED_1, new NLedKeyframe[]{red})}));
    }

    @Test
    public void ledAnimationModeAndSleepReachTheDie() throws Exception {
        Die die = connectStandIn();
        NLedAnimationPacket animation = redFlash();
        DiceController.sendPacket(new WriteRequest(UUIDs.Led, animation), die);
        assertNull(recorder.await("onRunLedAnimationStatus")[0]);
        // The bytes standIn recorded under UUIDs.Led must equal the packet's own serialisation, so
        // the write passes the payload on unchanged.
        assertArrayEquals(animation.getData().array(), standIn.written.get(UUIDs.Led));

        DiceController.sendPacket(new WriteRequest(UUIDs.SetMode,
                new ModeConfigurationPacket(Constants.DieMode.DIE_MODE_NO_ROLL_ANIMATIONS.index())), die);
        assertNull(recorder.await("onSetModeStatus")[0]);
        // DIE_MODE_NO_ROLL_ANIMATIONS has index 1, and the mode payload is that single byte.
        assertArrayEquals(new byte[]{1}, standIn.written.get(UUIDs.SetMode));

        DiceController.sendPacket(new WriteRequest(UUIDs.Sleep, new SleepPacket()), die);
        assertNull(recorder.await("onSleepStatus")[0]);
        // A sleep write carries no payload, so standIn records an empty array.
        assertEquals(0, standIn.written.get(UUIDs.Sleep).length);
    }

    @Test
    public void refusedWritesCarryTheStatus() throws Exception {
        // Removing these UUIDs before connecting makes standIn answer writes to them with the
        // unknown-UUID status.
        standIn.uuids.remove(UUIDs.Led);
        standIn.uuids.remove(UUIDs.SetMode);
        standIn.uuids.remove(UUIDs.Sleep);
        Die die = connectStandIn();
        int unknown = Constants.Status.STATUS_UNKNOWN_UUID.index();
        DiceController.sendPacket(new WriteRequest(UUIDs.Led, redFlash()), die);
        // The callback's first argument is the exception, and its status must equal the
        // unknown-UUID index.
        assertEquals(unknown, ((DieCommunicationException) recorder.await("onRunLedAnimationStatus")[0]).getStatus());
        DiceController.sendPacket(new WriteRequest(UUIDs.SetMode, new ModeConfigurationPacket(0)), die);
        assertEquals(unknown, ((DieCommunicationException) recorder.await("onSetModeStatus")[0]).getStatus());
        DiceController.sendPacket(new WriteRequest(UUIDs.Sleep, new SleepPacket()), die);
        assertEquals(unknown, ((DieCommunicationException) recorder.await("onSleepStatus")[0]).getStatus());
        // A refused write must leave nothing recorded under UUIDs.Led.
        assertFalse(standIn.written.containsKey(UUIDs.Led));
    }
}
