/*
 * Callbacks through which die responses are delivered, one per kind of reply or readout. Every
 * method takes the Die the response concerns as its first parameter. Most also carry an Exception
 * parameter alongside the data, while the storage value write, read and initialization callbacks
 * have none. Implementers must supply every method, including all three read overloads.
 */
package us.nortera.android.sdk;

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

public interface DiceResponseListener {

    void onRoll(Die die, RollData rollData, Exception e);

    /**
     * Battery data arrives as separate values, a state enum, a percentage and a charging flag,
     * rather than as one data object.
     */
    void onBatteryState(Die die, Constants.BatteryState batteryState, int percentage, boolean isCharging,
                        Exception e);

    void onPowerMode(Die die, PowerModeData powerModeData, Exception e);

    void onFaceReadout(Die die, FaceData faceData, Exception e);

    void onTapReadout(Die die, TapData tapData, Exception e);

    void onOrientationReadout(Die die, OrientationData orientationData, Exception e);

    void onAccelerometerReadout(Die die, AccelerometerData accelerometerData, Exception e);

    /**
     * Status callbacks such as this one, set mode and sleep carry no payload, only the die and the
     * exception parameter.
     */
    void onRunLedAnimationStatus(Die die, Exception e);

    void onSetModeStatus(Die die, Exception e);

    void onTouchReadout(Die die, TouchData touchData, Exception e);

    void onMagnetometerReadout(Die die, MagnetometerData magnetometerData, Exception e);

    void onProximityReadout(Die die, ProximityData proximityData, Exception e);

    void onTemperatureReadout(Die die, TemperatureData temperatureData, Exception e);

    void onLedState(Die die, LedStateData ledStateData, Exception e);

    void onDiceStatistics(Die die, DiceStatisticsData perDieStatsData, Exception e);

    /**
     * Names the data source whose subscription changed, so one callback serves every source.
     */
    void onSubscriptionChangeStatus(Die die, Constants.DataSource source, Exception e);

    void onSleepStatus(Die die, Exception e);

    //PStorage related
    void onPStorageValueWrite(Die die, int addr);

    /**
     * Unlike the write, read and initialization callbacks, the storage reset callback takes an
     * exception parameter.
     */
    void onPStorageReset(Die die, Exception e);

    /**
     * Reads are split into overloads by value type: text here, a Vector3 and an int below, each
     * keyed by the same address.
     */
    void onPStorageValueRead(Die die, int addr, String value);

    void onPStorageValueRead(Die die, int addr, Vector3 value);

    void onPStorageValueRead(Die die, int addr, int value);

    void onPStorageCommunicationInitialized(Die die);

    /**
     * Storage failures are reported here with the die and exception, separately from the
     * per-operation storage callbacks.
     */
    void onPStorageOperationFailed(Die die, Exception e);
}
