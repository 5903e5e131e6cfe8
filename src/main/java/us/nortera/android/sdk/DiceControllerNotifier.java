/*
 * Keeps three listener registries and passes each event to their listeners in registration order.
 * Registering skips a listener that is already present, so each listener hears an event once. The
 * notify methods are plain synchronous loops: a listener that blocks or throws delays or cuts off
 * the listeners after it, and that block or exception reaches the caller. Configuration reads are
 * only logged, because the listener interface has no callback for them. Battery state,
 * subscription status and storage failures are converted before they are passed on.
 */
package us.nortera.android.sdk;

import java.util.concurrent.LinkedBlockingQueue;

import us.nortera.android.sdk.exception.DieCommunicationException;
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
 * Holds the app's listeners and passes every scan, connection and response event on to them.
 * Events of a connected die are delivered on that die's packet parser thread, not the main thread.
 */
public class DiceControllerNotifier {

    private static final String TAG = DiceControllerNotifier.class.getSimpleName();

    private DiceControllerNotifier() {
    }

    /**
     * Iteration over these queues is weakly consistent, so registering or removing during a
     * notification does not throw.
     */
    private static final LinkedBlockingQueue<DiceScanningListener> scanningListeners = new LinkedBlockingQueue<>();
    private static final LinkedBlockingQueue<DiceConnectionListener> connectionListeners = new LinkedBlockingQueue<>();
    private static final LinkedBlockingQueue<DiceResponseListener> responseListeners = new LinkedBlockingQueue<>();

    public static void registerDiceScanningListener(DiceScanningListener listener) {
        // contains compares with equals, so a listener counts as a duplicate by equality, not
        // identity.
        if (!scanningListeners.contains(listener))
            scanningListeners.add(listener);
    }

    public static void unregisterDiceScanningListener(DiceScanningListener listener) {
        // Since registration keeps at most one copy, a single remove clears it; removing a
        // listener that was never registered does nothing.
        scanningListeners.remove(listener);
    }

    public static void registerDiceConnectionListener(DiceConnectionListener listener) {
        if (!connectionListeners.contains(listener))
            connectionListeners.add(listener);
    }

    public static void unregisterDiceConnectionListener(DiceConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public static void registerDiceResponseListener(DiceResponseListener listener) {
        if (!responseListeners.contains(listener))
            responseListeners.add(listener);
    }

    public static void unregisterDiceResponseListener(DiceResponseListener listener) {
        responseListeners.remove(listener);
    }

    // scanning

    static void notifyScanStarted() {
        // All four scanning notifications run while BluetoothManipulator holds its class lock. A
        // listener that blocks here therefore stalls the discovery receiver and any startScan or
        // stopScan on other threads.
        for (DiceScanningListener listener : scanningListeners) {
            listener.onScanStarted();
        }
    }

    static void notifyNewDie(Die die) {
        for (DiceScanningListener listener : scanningListeners) {
            // Each reported address arrives as a freshly built Die.
            listener.onNewDie(die);
        }
    }

    static void notifyScanFinished() {
        for (DiceScanningListener listener : scanningListeners) {
            listener.onScanFinished();
        }
    }

    static void notifyScanFailed() {
        for (DiceScanningListener listener : scanningListeners) {
            listener.onScanFailed();
        }
    }

    // connection

    public static void notifyConnectionListenersConnectionEstablished(Die die) {
        for (DiceConnectionListener listener : connectionListeners) {
            listener.onConnectionEstablished(die);
        }
    }

    public static void notifyConnectionListenersConnectionFailed(Die die, Exception e) {
        // Reached from the connector's failure callback and from the authentication time-out; in
        // the time-out case e is an AuthenticationException.
        for (DiceConnectionListener listener : connectionListeners) {
            listener.onConnectionFailed(die, e);
        }
    }

    public static void notifyConnectionListenersConnectionLost(Die die) {
        for (DiceConnectionListener listener : connectionListeners) {
            listener.onConnectionLost(die);
        }
    }

    // readouts

    public static void notifyRoll(Die die, RollData rollData, Exception e) {
        // e is passed through unchanged, so listeners must check it before trusting rollData.
        for (DiceResponseListener listener : responseListeners) {
            listener.onRoll(die, rollData, e);
        }
    }

    public static void notifyFaceReadout(Die die, FaceData faceData, Exception e) {
        for (DiceResponseListener listener : responseListeners) {
            listener.onFaceReadout(die, faceData, e);
        }
    }

    public static void notifyTapReadout(Die die, TapData tapData, Exception e) {
        for (DiceResponseListener listener : responseListeners) {
            listener.onTapReadout(die, tapData, e);
        }
    }

    public static void notifyOrientationReadout(Die die, OrientationData orientationData, Exception e) {
        for (DiceResponseListener listener : responseListeners) {
            listener.onOrientationReadout(die, orientationData, e);
        }
    }

    public static void notifyAccelerometerReadout(Die die, AccelerometerData accelerometerData, Exception e) {
        for (DiceResponseListener listener : responseListeners) {
            listener.onAccelerometerReadout(die, accelerometerData, e);
        }
    }

    public static void notifyMagnetometerReadout(Die die, MagnetometerData magnetometerData, Exception e) {
        for (DiceResponseListener listener : responseListeners) {
            listener.onMagnetometerReadout(die, magnetometerData, e);
        }
    }

    public static void notifyThermometerReadout(Die die, TemperatureData temperatureData, Exception e) {
        for (DiceResponseListener listener : responseListeners) {
            listener.onTemperatureReadout(die, temperatureData, e);
        }
    }

    public static void notifyDiceResponseListenersCapacitiveStatus(Die die, TouchData touchData, Exception e) {
        for (DiceResponseListener listener : responseListeners) {
            listener.onTouchReadout(die, touchData, e);
        }
    }

    public static void notifyCapacitiveReadout(Die die, ProximityData proximityData, Exception e) {
        for (DiceResponseListener listener : responseListeners) {
            listener.onProximityReadout(die, proximityData, e);
        }
    }

    /**
     * The listener's charging flag is the state itself; the packet's low-battery flag is not
     * passed on.
     */
    public static void notifyBatteryState(Die die, Constants.BatteryState state, int level, boolean low, Exception e) {
        for (DiceResponseListener listener : responseListeners) {
            // level is passed as the percentage unchanged. isCharging is true exactly when state
            // is BATTERY_STATE_CHARGING, so any other state gives false whatever the level.
            listener.onBatteryState(die, state, level, state == Constants.BatteryState.BATTERY_STATE_CHARGING, e);
        }
    }

    public static void notifyPowerModeReadout(Die die, PowerModeData powerModeData, Exception e) {
        for (DiceResponseListener listener : responseListeners) {
            listener.onPowerMode(die, powerModeData, e);
        }
    }

    public static void notifyAnimationFinished(Die die, LedStateData ledStateData, Exception e) {
        for (DiceResponseListener listener : responseListeners) {
            listener.onLedState(die, ledStateData, e);
        }
    }

    public static void notifyDiceStatistics(Die die, DiceStatisticsData statisticsData, Exception e) {
        for (DiceResponseListener listener : responseListeners) {
            listener.onDiceStatistics(die, statisticsData, e);
        }
    }

    // subscriptions and configuration

    public static void notifyDiceResponseListenersEventControlStatus(Die die, int status, Constants.DataSource source) {
        DieCommunicationException exception = null;
        // Status 0 means success and leaves exception null. Any other value, for example 3,
        // becomes a DieCommunicationException carrying 3, and every listener receives that same
        // instance.
        if (status != 0) {
            exception = new DieCommunicationException("Subscription change failed", status);
        }
        for (DiceResponseListener listener : responseListeners) {
            listener.onSubscriptionChangeStatus(die, source, exception);
        }
    }

    /**
     * Reached only by a failed configuration write; a successful one asks for notifications, whose
     * answer comes through notifyDiceResponseListenersEventControlStatus.
     */
    public static void notifyDiceResponseListenersEventConfigUpdated(Die die, int status, Constants.DataSource source) {
        // A failed configuration therefore reaches listeners as onSubscriptionChangeStatus with a
        // non-null exception.
        notifyDiceResponseListenersEventControlStatus(die, status, source);
    }

    // DiceResponseListener has no callback for a configuration read, so these only log.

    public static void notifyDiceResponseListenersAccelerometerConfig(Die die, int freq, int type) {
        SDKLog.d(TAG, "[" + die + "] accelerometer configuration: freq " + freq + ", type " + type);
    }

    public static void notifyDiceResponseListenersMagnetometerConfig(Die die, int freq, int type) {
        SDKLog.d(TAG, "[" + die + "] magnetometer configuration: freq " + freq + ", type " + type);
    }

    public static void notifyDiceResponseListenersOrientationConfig(Die die, int freq) {
        SDKLog.d(TAG, "[" + die + "] orientation configuration: freq " + freq);
    }

    public static void notifyDiceResponseListenersProximityConfig(Die die, int freq) {
        SDKLog.d(TAG, "[" + die + "] proximity configuration: freq " + freq);
    }

    public static void notifyDiceResponseListenersConfigurationFailedRead(Die die, int status, Constants.DataSource source) {
        // A failed read is also only logged; no listener hears of it.
        SDKLog.d(TAG, "[" + die + "] reading the configuration of " + source + " failed: Status: " + status);
    }

    // write-only requests

    public static void notifyDiceResponseListenersLedAnimationStatus(Die die, Exception e) {
        for (DiceResponseListener listener : responseListeners) {
            // A null e means the animation was accepted; DiceExample reads it that way.
            listener.onRunLedAnimationStatus(die, e);
        }
    }

    public static void notifyDiceResponseListenersSetMode(Die die, Exception e) {
        for (DiceResponseListener listener : responseListeners) {
            listener.onSetModeStatus(die, e);
        }
    }

    public static void notifySleepStatus(Die die, Exception e) {
        for (DiceResponseListener listener : responseListeners) {
            listener.onSleepStatus(die, e);
        }
    }

    // persistent storage

    public static void notifyDiceResponseListenersPersistentStorageInitialized(Die die) {
        for (DiceResponseListener listener : responseListeners) {
            // No data is passed; listeners read die.valueDescriptions themselves.
            listener.onPStorageCommunicationInitialized(die);
        }
    }

    public static void notifyDiceResponseListenersGotIntValue(Die die, int handle, int value) {
        for (DiceResponseListener listener : responseListeners) {
            // The three onPStorageValueRead overloads are chosen at compile time by the value's
            // type. A listener that wants every record kind must implement all three.
            listener.onPStorageValueRead(die, handle, value);
        }
    }

    public static void notifyDiceResponseListenersGotVector3Value(Die die, int handle, Vector3 value) {
        for (DiceResponseListener listener : responseListeners) {
            listener.onPStorageValueRead(die, handle, value);
        }
    }

    public static void notifyDiceResponseListenersGotStringValue(Die die, int handle, String value) {
        for (DiceResponseListener listener : responseListeners) {
            listener.onPStorageValueRead(die, handle, value);
        }
    }

    public static void notifyDiceResponseListenersValueSet(Die die, int handle) {
        for (DiceResponseListener listener : responseListeners) {
            // A write is acknowledged with the handle only, not the value written.
            listener.onPStorageValueWrite(die, handle);
        }
    }

    public static void notifyDiceResponseListenersPStorageReset(Die die, Exception e) {
        for (DiceResponseListener listener : responseListeners) {
            // A null e means the reset succeeded, in the same way the other status callbacks treat
            // it.
            listener.onPStorageReset(die, e);
        }
    }

    public static void notifyDiceResponseListenersPSFailedOperation(Die die, Exception e) {
        for (DiceResponseListener listener : responseListeners) {
            listener.onPStorageOperationFailed(die, e);
        }
    }

    public static void notifyDiceResponseListenersInvalidPSCommunication(Die die, int status) {
        // The raw status is wrapped in a DieCommunicationException and routed through
        // notifyDiceResponseListenersPSFailedOperation. Invalid communication and failed
        // operations thus reach listeners through the same onPStorageOperationFailed.
        notifyDiceResponseListenersPSFailedOperation(die,
                new DieCommunicationException("PStorage communication failed", status));
    }
}
