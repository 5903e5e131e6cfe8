/*
 * Turns every SDK listener callback into an array holding its method name followed by the
 * arguments it keeps, so a test can wait for callbacks that arrive on other threads. The callbacks
 * append through add and the test thread claims them through await; both hold the Recorder's
 * monitor over the one events list, and add's notifyAll wakes a waiting await. Response callbacks
 * drop their Die, while the scanning, connection and onPStorageCommunicationInitialized callbacks
 * keep it as their first recorded argument.
 */
package us.nortera.android.sdk;

import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3;
import us.nortera.android.sdk.responsedata.AccelerometerData;
import us.nortera.android.sdk.responsedata.DiceStatisticsData;
import us.nortera.android.sdk.responsedata.FaceData;
import us.nortera.android.sdk.responsedata.LedStateData;
import us.nortera.android.sdk.responsedata.MagnetometerData;
import us.nortera.android.sdk.responsedata.OrientationData;
import us.nortera.android.sdk.responsedata.PowerModeData;
import us.nortera.android.sdk.responsedata.ProximityData;
import us.nortera.android.sdk.responsedata.RollData;
import us.nortera.android.sdk.responsedata.TapData;
import us.nortera.android.sdk.responsedata.TemperatureData;
import us.nortera.android.sdk.responsedata.TouchData;

/**
 * Records every callback as its method name and arguments; await takes the oldest one of a name,
 * waiting for it up to ten seconds.
 */
class Recorder implements DiceScanningListener, DiceConnectionListener, DiceResponseListener {

    /**
     * Unclaimed callbacks in arrival order; element 0 of each is the callback name.
     */
    private final List<Object[]> events = new ArrayList<>();

    /**
     * notifyAll wakes any await blocked in wait, and it then rescans the whole list.
     */
    private synchronized void add(Object... event) {
        events.add(event);
        notifyAll();
    }

    /** The arguments of the oldest unclaimed callback of this name. */
    synchronized Object[] await(String name) throws InterruptedException {
        // The deadline is fixed once, so wakeups for other names do not stretch the ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Scanning from the front finds the oldest match, so two awaits for one name get two
            // callbacks in arrival order; removing the match leaves the next one for the next
            // await.
            for (Iterator<Object[]> it = events.iterator(); it.hasNext(); ) {
                Object[] event = it.next();
                if (event[0].equals(name)) {
                    it.remove();
                    // Drops the name, so index 0 of the result is the first kept argument, such as
                    // the Die for onNewDie or the RollData for onRoll.
                    Object[] args = new Object[event.length - 1];
                    System.arraycopy(event, 1, args, 0, args.length);
                    return args;
                }
            }
            long left = end - System.currentTimeMillis();
            // Checked before wait because wait(0) would block with no limit; fail throws, ending
            // the loop with the pending names in its message.
            if (left <= 0) {
                fail("no " + name + " among " + names());
            }
            // wait releases the monitor so add can run; a wakeup without a matching event just
            // leads to another scan.
            wait(left);
        }
    }

    /**
     * A copy of the pending names, letting a test assert a callback never came without claiming
     * anything.
     */
    synchronized List<String> names() {
        List<String> names = new ArrayList<>();
        for (Object[] event : events) {
            names.add((String) event[0]);
        }
        return names;
    }

    public void onScanFailed() { add("onScanFailed"); }
    public void onNewDie(Die die) { add("onNewDie", die); }
    public void onScanStarted() { add("onScanStarted"); }
    public void onScanFinished() { add("onScanFinished"); }

    public void onConnectionEstablished(Die die) { add("onConnectionEstablished", die); }
    public void onConnectionFailed(Die die, Exception e) { add("onConnectionFailed", die, e); }
    public void onConnectionLost(Die die) { add("onConnectionLost", die); }

    public void onRoll(Die die, RollData data, Exception e) { add("onRoll", data, e); }
    /**
     * All four values are kept, so await gives state, percentage, charging flag and exception at
     * indexes 0 to 3.
     */
    public void onBatteryState(Die die, Constants.BatteryState state, int percentage, boolean isCharging, Exception e) {
        add("onBatteryState", state, percentage, isCharging, e);
    }
    public void onPowerMode(Die die, PowerModeData data, Exception e) { add("onPowerMode", data, e); }
    public void onFaceReadout(Die die, FaceData data, Exception e) { add("onFaceReadout", data, e); }
    public void onTapReadout(Die die, TapData data, Exception e) { add("onTapReadout", data, e); }
    public void onOrientationReadout(Die die, OrientationData data, Exception e) { add("onOrientationReadout", data, e); }
    public void onAccelerometerReadout(Die die, AccelerometerData data, Exception e) { add("onAccelerometerReadout", data, e); }
    public void onRunLedAnimationStatus(Die die, Exception e) { add("onRunLedAnimationStatus", e); }
    public void onSetModeStatus(Die die, Exception e) { add("onSetModeStatus", e); }
    public void onTouchReadout(Die die, TouchData data, Exception e) { add("onTouchReadout", data, e); }
    public void onMagnetometerReadout(Die die, MagnetometerData data, Exception e) { add("onMagnetometerReadout", data, e); }
    public void onProximityReadout(Die die, ProximityData data, Exception e) { add("onProximityReadout", data, e); }
    public void onTemperatureReadout(Die die, TemperatureData data, Exception e) { add("onTemperatureReadout", data, e); }
    public void onLedState(Die die, LedStateData data, Exception e) { add("onLedState", data, e); }
    public void onDiceStatistics(Die die, DiceStatisticsData data, Exception e) { add("onDiceStatistics", data, e); }
    public void onSubscriptionChangeStatus(Die die, Constants.DataSource source, Exception e) { add("onSubscriptionChangeStatus", source, e); }
    public void onSleepStatus(Die die, Exception e) { add("onSleepStatus", e); }
    /**
     * This callback carries no exception, so a write records only its handle.
     */
    public void onPStorageValueWrite(Die die, int addr) { add("onPStorageValueWrite", addr); }
    public void onPStorageReset(Die die, Exception e) { add("onPStorageReset", e); }
    public void onPStorageValueRead(Die die, int addr, String value) { add("onPStorageValueRead", addr, value); }
    /**
     * The vector is kept as its toString text, so tests compare it with a string such as "1,-2,3".
     */
    public void onPStorageValueRead(Die die, int addr, Vector3 value) { add("onPStorageValueRead", addr, value.toString()); }
    public void onPStorageValueRead(Die die, int addr, int value) { add("onPStorageValueRead", addr, value); }
    public void onPStorageCommunicationInitialized(Die die) { add("onPStorageCommunicationInitialized", die); }
    public void onPStorageOperationFailed(Die die, Exception e) { add("onPStorageOperationFailed", e); }
}
