package us.nortera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConnectionTest extends StandInTestCase {

    @Test
    public void connectAuthenticatesAndReadsSystemInformation() throws Exception {
        Die die = connectStandIn();
        assertEquals(Integer.valueOf(6), die.getFaceCount());
        assertEquals(Integer.valueOf(6), die.getLedCount());
        assertEquals("1.4.513", die.getSoftwareVersion().toString());
        assertEquals("2.1", die.getHardwareVersion().toString());
        assertEquals("11223344-55667788-99aabbcc", die.getUID());
        assertEquals(Long.valueOf(3), die.getModelNumber());
    }

    @Test
    public void disconnectEndsTheConnection() throws Exception {
        Die die = connectStandIn();
        DiceController.disconnectDie(die);
        recorder.await("onConnectionLost");
        assertFalse(die.getSocket().isConnected());
    }
}
