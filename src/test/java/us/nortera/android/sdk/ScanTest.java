/*
 * Checks that DiceController's scan turns the StandInDie's discovery broadcasts into Recorder
 * callbacks: one onNewDie per address with its RSSI, nothing after stopScan, and onScanFailed with
 * Bluetooth off.
 */
package us.nortera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;

import us.nortera.android.sdk.standin.StandInDie;

public class ScanTest extends StandInTestCase {

    @Test
    public void reportsEachDieOnceWithItsSignal() throws Exception {
        // standIn is passed twice, and only two onNewDie are expected, so a repeated address is
        // reported once; the second die is switched off in finally so its connection listener does
        // not outlive the test.
        StandInDie second = new StandInDie("00:11:22:33:44:66", (short) -71);
        try {
            DiceController.startScan();
            StandInDie.discover(standIn, second, standIn);
            idle();
            recorder.await("onScanStarted");
            Die first = (Die) recorder.await("onNewDie")[0];
            Die other = (Die) recorder.await("onNewDie")[0];
            recorder.await("onScanFinished");
            assertEquals("00:11:22:33:44:55", first.getAddress());
            assertEquals(-48, first.getRSSI());
            assertEquals("00:11:22:33:44:66", other.getAddress());
            assertEquals(-71, other.getRSSI());
            assertFalse(recorder.names().contains("onNewDie"));
        } finally {
            second.off();
        }
    }

    @Test
    public void stopScanEndsItBeforeLaterResults() throws Exception {
        DiceController.startScan();
        StandInDie.discover(standIn);
        // stopScan runs before idle, so the queued broadcasts are delivered after the scan ended,
        // and neither a die nor a second onScanFinished may follow.
        DiceController.stopScan();
        recorder.await("onScanFinished");
        idle();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertFalse(recorder.names().contains("onNewDie"));
        assertFalse(recorder.names().contains("onScanFinished"));
    }

    @Test
    public void failsWithBluetoothOff() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        DiceController.startScan();
        recorder.await("onScanFailed");
    }
}
