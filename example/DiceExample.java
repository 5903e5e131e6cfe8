/*
 * Drives the SDK end to end under Robolectric. It enables the shadow Bluetooth adapter and scans
 * until the StandInDie is reported, then connects, subscribes to roll notifications, injects a
 * roll, writes an LED animation, queries persistent storage and disconnects. The class registers
 * itself as scanning, connection and response listener, so every answer comes back through one of
 * its own callbacks. Each callback that ends a step releases one permit on answered, and the test
 * thread waits for it in next(). The steps therefore run strictly one after another, and a missing
 * answer fails the test after ten seconds.
 */
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import us.nortera.android.sdk.DiceConnectionListener;
import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.DiceResponseListener;
import us.nortera.android.sdk.DiceScanningListener;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.basic.NotifyRequest;
import us.nortera.android.sdk.protocol.basic.WriteRequest;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.constants.PSConstants;
import us.nortera.android.sdk.protocol.constants.UUIDs;
import us.nortera.android.sdk.protocol.payload.storage.StorageRequestPacket;
import us.nortera.android.sdk.protocol.payload.storage.payload.GetDescriptionPSPacket;
import us.nortera.android.sdk.protocol.payload.storage.payload.GetValuePSPacket;
import us.nortera.android.sdk.protocol.payload.storage.record.PStorageRecordDescription;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3;
import us.nortera.android.sdk.protocol.payload.writeonly.animation.NLedAnimation;
import us.nortera.android.sdk.protocol.payload.writeonly.animation.NLedAnimationPacket;
import us.nortera.android.sdk.protocol.payload.writeonly.animation.NLedKeyframe;
import us.nortera.android.sdk.protocol.payload.writeonly.animation.NLedSequence;
import us.nortera.android.sdk.responsedata.*;
import us.nortera.android.sdk.standin.StandInDie;

/**
 * The app's part, run under Robolectric against the stand-in die: scan, connect, subscribe to
 * rolls, run an LED animation, enumerate the storage records and read one, disconnect.
 * Run it with: mvn -B test -Dtest=DiceExample
 */
@RunWith(RobolectricTestRunner.class)
public class DiceExample implements DiceScanningListener, DiceConnectionListener, DiceResponseListener {

    /**
     * Starts with no permits, and each next() consumes exactly one release. A callback that fires
     * without a matching next() would leave a spare permit, letting a later step pass before its
     * own answer arrives.
     */
    private final Semaphore answered = new Semaphore(0);
    private Die die;

    @Test
    public void run() throws Exception {
        // the user turns Bluetooth on; the stand-in die is in range
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StandInDie standIn = new StandInDie("00:11:22:33:44:55", (short) -52);

        // initiate must come first. It stores the application context that startScan and connect
        // pass on, and registers the internal handler that disconnects a die whose link drops.
        DiceController.initiate(RuntimeEnvironment.getApplication());
        DiceControllerNotifier.registerDiceScanningListener(this);
        DiceControllerNotifier.registerDiceConnectionListener(this);
        DiceControllerNotifier.registerDiceResponseListener(this);

        // startDiscovery checks that the adapter is enabled. Without the setEnabled(true) above,
        // only onScanFailed would fire and die would stay null.
        DiceController.startScan();
        StandInDie.discover(standIn);
        // Broadcasts are delivered on the main looper. Idling it runs the discovery receiver, so
        // onNewDie has set die before connect is called.
        shadowOf(Looper.getMainLooper()).idle();

        // Success is reported only after authentication, so this wait ends in
        // onConnectionEstablished. A failed connection releases nothing and surfaces as next()'s
        // time-out.
        DiceController.connect(die);
        next();

        // Answered by onSubscriptionChangeStatus, which releases on success and on failure alike.
        DiceController.sendPacket(new NotifyRequest(UUIDs.RollStatus, true), die);
        next();
        // the die is rolled: 1.2 s after its clock's 5000 ms it shows face 4
        standIn.notify(UUIDs.RollStatus, new byte[]{(byte) 0x88, 0x13, 0, 0, (byte) 0xB0, 0x04, 0, 4});
        next();

        // One keyframe flagged as both start and end. The animation holds a single sequence that
        // applies it to every LED.
        NLedKeyframe green = new NLedKeyframe(NLedKeyframe.KFRAME_START | NLedKeyframe.KFRAME_END, 0, 255, 0, 500);
        NLedAnimation blink = new NLedAnimation(1, 0, 2,
                new NLedSequence[]{new NLedSequence(NLedAnimationPacket.LED_ALL, new NLedKeyframe[]{green})});
        DiceController.sendPacket(new WriteRequest(UUIDs.Led, new NLedAnimationPacket(blink)), die);
        next();

        // Answered by onPStorageCommunicationInitialized, which prints every description the die's
        // valueDescriptions map then holds.
        DiceController.sendPacket(new WriteRequest(UUIDs.PersistentStorage,
                new StorageRequestPacket(PSConstants.PS_OPC_GETDESCREQ, new GetDescriptionPSPacket(0))), die);
        next();
        // Only the int overload of onPStorageValueRead releases a permit. If record 0 came back as
        // a String or a Vector3, this wait would time out.
        DiceController.sendPacket(new WriteRequest(UUIDs.PersistentStorage,
                new StorageRequestPacket(PSConstants.PS_OPC_GETVALREQ, new GetValuePSPacket(0))), die);
        next();

        // The following wait ends in onConnectionLost, the only callback here that releases after
        // a disconnect.
        DiceController.disconnectDie(die);
        next();
        standIn.off();
    }

    /**
     * tryAcquire waits up to ten seconds for one permit. A false result becomes an AssertionError,
     * so a silent die fails the test instead of hanging it.
     */
    private void next() throws InterruptedException {
        if (!answered.tryAcquire(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the die did not answer");
        }
    }

    public void onScanStarted() { System.out.println("scan started"); }
    /**
     * Discovery reports each address once per scan, so with one StandInDie in range this keeps
     * that die.
     */
    public void onNewDie(Die found) {
        System.out.println("found die " + found.getAddress() + " at " + found.getRSSI() + " dBm");
        die = found;
    }
    public void onScanFinished() { System.out.println("scan finished"); }
    public void onScanFailed() { System.out.println("scan failed"); }

    public void onConnectionEstablished(Die die) {
        System.out.println("connected to " + die + ": " + die.getFaceCount() + " faces, " + die.getLedCount()
                + " LEDs, software " + die.getSoftwareVersion() + ", hardware " + die.getHardwareVersion()
                + ", UID " + die.getUID() + ", model " + die.getModelNumber());
        answered.release();
    }
    /**
     * Releases nothing, so the pending next() fails by time-out and this line's output shows the
     * cause.
     */
    public void onConnectionFailed(Die die, Exception e) { System.out.println("connection failed: " + e); }
    public void onConnectionLost(Die die) {
        System.out.println("connection to " + die + " ended");
        answered.release();
    }

    public void onSubscriptionChangeStatus(Die die, Constants.DataSource source, Exception e) {
        System.out.println("subscribed to " + source + (e == null ? "" : " failed: " + e));
        answered.release();
    }
    public void onRoll(Die die, RollData roll, Exception e) {
        System.out.println("rolled " + roll.face + " in " + roll.duration + " ms");
        answered.release();
    }
    public void onRunLedAnimationStatus(Die die, Exception e) {
        System.out.println("LED animation " + (e == null ? "running" : "failed: " + e));
        answered.release();
    }
    public void onPStorageCommunicationInitialized(Die die) {
        for (PStorageRecordDescription<?> record : die.valueDescriptions.values()) {
            System.out.println("record " + record.getHandle() + ": " + record.getName() + " (" + record.getType()
                    + "), default " + record.getDefaultValue());
        }
        answered.release();
    }
    public void onPStorageValueRead(Die die, int addr, int value) {
        System.out.println("record " + addr + " holds " + value);
        answered.release();
    }

    /**
     * These answer requests the test never sends, so they do nothing and release no permit.
     */
    public void onBatteryState(Die die, Constants.BatteryState state, int percentage, boolean isCharging, Exception e) { }
    public void onPowerMode(Die die, PowerModeData data, Exception e) { }
    public void onFaceReadout(Die die, FaceData data, Exception e) { }
    public void onTapReadout(Die die, TapData data, Exception e) { }
    public void onOrientationReadout(Die die, OrientationData data, Exception e) { }
    public void onAccelerometerReadout(Die die, AccelerometerData data, Exception e) { }
    public void onSetModeStatus(Die die, Exception e) { }
    public void onTouchReadout(Die die, TouchData data, Exception e) { }
    public void onMagnetometerReadout(Die die, MagnetometerData data, Exception e) { }
    public void onProximityReadout(Die die, ProximityData data, Exception e) { }
    public void onTemperatureReadout(Die die, TemperatureData data, Exception e) { }
    public void onLedState(Die die, LedStateData data, Exception e) { }
    public void onDiceStatistics(Die die, DiceStatisticsData data, Exception e) { }
    public void onSleepStatus(Die die, Exception e) { }
    public void onPStorageValueWrite(Die die, int addr) { }
    public void onPStorageReset(Die die, Exception e) { }
    public void onPStorageValueRead(Die die, int addr, String value) { }
    public void onPStorageValueRead(Die die, int addr, Vector3 value) { }
    /**
     * Prints the failure but releases nothing, so a storage error also ends in a time-out.
     */
    public void onPStorageOperationFailed(Die die, Exception e) { System.out.println("storage failed: " + e); }
}
