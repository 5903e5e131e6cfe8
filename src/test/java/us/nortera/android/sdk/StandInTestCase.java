/*
 * Prepares each Robolectric test and supplies the shared path to a connected die: scan runs a
 * discovery that reports a StandInDie, connectStandIn connects the Die it returns and records it,
 * and endClean disconnects every recorded die and unregisters the listeners. idle runs the main
 * looper, which delivers the queued broadcasts.
 */
package us.nortera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import us.nortera.android.sdk.standin.StandInDie;

/**
 * Runs each test with Bluetooth on, the SDK initiated and a Recorder registered, and leaves no die
 * connected and no listener behind, since the SDK's static state lives on between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestCase {

    protected final Recorder recorder = new Recorder();
    protected final StandInDie standIn = new StandInDie("00:11:22:33:44:55", (short) -48);
    /**
     * Filled only by connectStandIn and emptied of connections in endClean.
     */
    private final List<Die> connected = new ArrayList<>();

    @Before
    public void startClean() {
        // Enabled on every run, since a test may switch the adapter off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DiceController.initiate(RuntimeEnvironment.getApplication());
        DiceControllerNotifier.registerDiceScanningListener(recorder);
        DiceControllerNotifier.registerDiceConnectionListener(recorder);
        DiceControllerNotifier.registerDiceResponseListener(recorder);
    }

    @After
    public void endClean() {
        for (Die die : connected) {
            DiceController.disconnectDie(die);
        }
        // Unregisters the StandInDie, so connections in later tests do not reach it.
        standIn.off();
        DiceControllerNotifier.unregisterDiceScanningListener(recorder);
        DiceControllerNotifier.unregisterDiceConnectionListener(recorder);
        DiceControllerNotifier.unregisterDiceResponseListener(recorder);
    }

    /** Scans as the app does and returns the die that the scan reports. */
    protected Die scan(StandInDie die) throws InterruptedException {
        // Must come first: discover sends nothing unless the adapter is already discovering.
        DiceController.startScan();
        StandInDie.discover(die);
        idle();
        return (Die) recorder.await("onNewDie")[0];
    }

    /** Scans for the stand-in, connects it and waits until its connection is established. */
    protected Die connectStandIn() throws InterruptedException {
        Die die = scan(standIn);
        DiceController.connect(die);
        connected.add(die);
        assertEquals(die, recorder.await("onConnectionEstablished")[0]);
        return die;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
