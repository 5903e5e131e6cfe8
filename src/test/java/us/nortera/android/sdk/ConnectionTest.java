/*
 * Drives whole connections to standIn. A good connect fills in the die's system information. A
 * wrong key, an unsupported software major, silence and a socket that will not open each end in
 * onConnectionFailed with their own reason. Other tests end a connection from either side, by a
 * local disconnect or by standIn going away or hanging up. They check that onConnectionLost is
 * reported and that the die's threads stop. One test holds a control unit's lock to place a
 * disconnect between two reads.
 */
package us.nortera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;

import us.nortera.android.sdk.exception.AuthenticationException;
import us.nortera.android.sdk.exception.UnsupportedSoftwareVersion;
import us.nortera.android.sdk.protocol.basic.NotifyRequest;
import us.nortera.android.sdk.protocol.constants.UUIDs;

public class ConnectionTest extends StandInTestCase {

    @Test
    public void connectAuthenticatesAndReadsSystemInformation() throws Exception {
        Die die = connectStandIn();
        // Every value checked here is set by the connect alone, because the test sends nothing
        // else first.
        assertEquals(Integer.valueOf(6), die.getFaceCount());
        assertEquals(Integer.valueOf(6), die.getLedCount());
        assertEquals("1.4.513", die.getSoftwareVersion().toString());
        assertEquals("2.1", die.getHardwareVersion().toString());
        assertEquals("11223344-55667788-99aabbcc", die.getUID());
        assertEquals(Long.valueOf(3), die.getModelNumber());
    }

    /** The reason a connection to the stand-in failed. */
    private Exception failure() throws InterruptedException {
        Die die = scan(standIn);
        DiceController.connect(die);
        // onConnectionFailed passes the die first and the reason second.
        Object[] failed = recorder.await("onConnectionFailed");
        assertEquals(die, failed[0]);
        return (Exception) failed[1];
    }

    @Test
    public void failsOnAWrongKey() throws Exception {
        // With the key offset by 1, the die answers authentication with status 1, and the message
        // must show that status.
        standIn.keyOffset = 1;
        Exception e = failure();
        assertTrue(e instanceof AuthenticationException);
        assertTrue(e.getMessage().contains("Authentication status: 1"));
    }

    @Test
    public void failsOnAnUnsupportedSoftwareMajor() throws Exception {
        // The connect in the first test succeeds with major 1; here major 2 fails, and the
        // exception carries the reported version.
        standIn.softwareMajor = 2;
        Exception e = failure();
        assertEquals(2, ((UnsupportedSoftwareVersion) e).getSoftwareVersion().getMajor());
    }

    @Test
    public void failsWhenTheDieDoesNotAnswerInTime() throws Exception {
        // A silent standIn never answers, so the connect fails with a message that says it timed
        // out.
        standIn.silent = true;
        assertTrue(failure().getMessage().contains("timed out"));
    }

    @Test
    public void failsWhenTheSocketWillNotOpen() throws Exception {
        Die die = scan(standIn);
        // Disabling the adapter through Robolectric's shadow keeps the socket from opening, so the
        // die ends with no socket.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        DiceController.connect(die);
        assertEquals(die, recorder.await("onConnectionFailed")[0]);
        assertNull(die.getSocket());
    }

    /** Whether any of the die's own threads still runs. */
    private static boolean threadsOf(Die die) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The die's threads are found by names that end in "::" followed by its address.
            if (thread.isAlive() && thread.getName().endsWith("::" + die.getAddress())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void disconnectEndsThreadsAndSocket() throws Exception {
        Die die = connectStandIn();
        DiceController.disconnectDie(die);
        recorder.await("onConnectionLost");
        assertFalse(die.getSocket().isConnected());
        // Gives the die's threads time to end after the loss has been reported.
        Thread.sleep(500);
        assertFalse(threadsOf(die));

        // Connecting the same Die again must succeed, so a disconnect leaves the Die reusable.
        DiceController.connect(die);
        assertEquals(die, recorder.await("onConnectionEstablished")[0]);
    }

    @Test
    public void aDisconnectBetweenTwoReadsIsStillReported() throws Exception {
        Die die = connectStandIn();
        // Subscribes to roll status first, so that standIn's later notification is delivered.
        DiceController.sendPacket(new NotifyRequest(UUIDs.RollStatus, true), die);
        recorder.await("onSubscriptionChangeStatus");
        // Reads the static map dieControlUnits through reflection, so the test can lock the unit
        // for this die.
        Field units = DiceController.class.getDeclaredField("dieControlUnits");
        units.setAccessible(true);
        Object unit = ((Map<?, ?>) units.get(null)).get(die);
        // the reading thread waits for the unit with a roll in hand while the die is disconnected
        synchronized (unit) {
            standIn.notify(UUIDs.RollStatus, new byte[]{1, 0, 0, 0, 1, 0, 0, 4});
            // The pause lets the reading thread reach the lock before the disconnect;
            // onConnectionLost must still arrive once the lock is released.
            Thread.sleep(300);
            DiceController.disconnectDie(die);
        }
        assertEquals(die, recorder.await("onConnectionLost")[0]);
    }

    @Test
    public void aDieThatGoesAwayIsLostAndForgotten() throws Exception {
        Die die = connectStandIn();
        // The die's side ends the connection here with no local disconnect, yet the loss must
        // still be reported.
        standIn.goAway();
        assertEquals(die, recorder.await("onConnectionLost")[0]);
        // After the loss, the threads must also end without any call from the test.
        Thread.sleep(500);
        assertFalse(threadsOf(die));
    }

    @Test
    public void aDieThatClosesTheConnectionIsLost() throws Exception {
        Die die = connectStandIn();
        // Hanging up is a second way for the die's side to end the connection, and it must be
        // reported as a loss too.
        standIn.hangUp();
        assertEquals(die, recorder.await("onConnectionLost")[0]);
    }
}
