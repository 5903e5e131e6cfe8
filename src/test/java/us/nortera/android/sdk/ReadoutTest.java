/*
 * Checks each sensor and state readout of the SDK end to end against the StandInDie: a request
 * goes out through DiceController.sendPacket, the StandInDie answers over the socket, and the
 * SDK's callback lands in the Recorder, where await claims it. Subscriptions are checked through
 * onSubscriptionChangeStatus and the StandInDie's subscribed set, configuration writes through its
 * written map, and single reads through the status that leads each reply. Tests that need a die
 * lacking a UUID remove it from uuids before connecting.
 */
package us.nortera.android.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.basic.DataPacket;
import us.nortera.android.sdk.protocol.basic.NotifyRequest;
import us.nortera.android.sdk.protocol.basic.ReadRequest;
import us.nortera.android.sdk.protocol.basic.WriteRequest;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.constants.Constants.DataSource;
import us.nortera.android.sdk.protocol.constants.UUIDs;
import us.nortera.android.sdk.protocol.payload.config.AccelerometerConfigurationPacket;
import us.nortera.android.sdk.protocol.payload.config.MagnetometerConfigurationPacket;
import us.nortera.android.sdk.protocol.payload.config.OrientationConfigurationPacket;
import us.nortera.android.sdk.protocol.payload.config.ProximityConfigurationPacket;
import us.nortera.android.sdk.responsedata.DiceStatisticsData;
import us.nortera.android.sdk.responsedata.RollData;
import us.nortera.android.sdk.responsedata.TemperatureData;

import static us.nortera.android.sdk.standin.StandInDie.le;

public class ReadoutTest extends StandInTestCase {

    /**
     * Keeps the low eight bits of each int, so values above 127 such as 0xB0 or 235 can be written
     * unsigned; 235 becomes the byte -21.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    // UUID, its data source, a payload of its layout, and the callback that reports it
    private static final Object[][] SOURCES = {
            {UUIDs.RollStatus, DataSource.DATA_SOURCE_ROLL, bytes(1, 0, 0, 0, 0xB0, 4, 4, 5), "onRoll"},
            {UUIDs.FaceChanged, DataSource.DATA_SOURCE_FACE, bytes(1, 0, 0, 0, 3), "onFaceReadout"},
            {UUIDs.Tap, DataSource.DATA_SOURCE_TAP, bytes(1, 0, 0, 0, 1, 0, 2, 0, 3, 0), "onTapReadout"},
            {UUIDs.SensorOrientation, DataSource.DATA_SOURCE_ORIENTATION, bytes(1, 0, 0, 0, 1, 0, 2, 0, 3, 0), "onOrientationReadout"},
            {UUIDs.SensorAccelerometer, DataSource.DATA_SOURCE_ACCELEROMETER, bytes(1, 0, 0, 0, 1, 1, 0, 2, 0, 3, 0), "onAccelerometerReadout"},
            {UUIDs.SensorMagnetometer, DataSource.DATA_SOURCE_MAGNETOMETER, bytes(1, 0, 0, 0, 1, 1, 0, 2, 0, 3, 0), "onMagnetometerReadout"},
            {UUIDs.SensorThermometer, DataSource.DATA_SOURCE_TEMPERATURE, bytes(1, 0, 0, 0, 235, 0), "onTemperatureReadout"},
            {UUIDs.SensorProximityTouch, DataSource.DATA_SOURCE_TOUCH, le(1, 5, 4), "onTouchReadout"},
            {UUIDs.SensorProximity, DataSource.DATA_SOURCE_CAPACITIVE, bytes(1, 0, 0, 0, 1, 2, 3, 4, 5, 6), "onProximityReadout"},
            {UUIDs.BatteryState, DataSource.DATA_SOURCE_BATTERY_LEVEL, bytes(1, 90), "onBatteryState"},
            {UUIDs.PowerMode, DataSource.DATA_SOURCE_POWER_MODE, bytes(1, 0, 0, 0, 2), "onPowerMode"},
            {UUIDs.Led, DataSource.DATA_SOURCE_LED_STATE, le(1, 7, 63, 4), "onLedState"},
            {UUIDs.DiceStats, DataSource.DATA_SOURCE_STATISTICS, le(1, 2, 3, 4, 5, 6, 10, 21, 7, 8, 9, 10, 11, 12), "onDiceStatistics"},
    };

    /**
     * Each SOURCES row holds a UUID, its DataSource, a payload and a callback name. The
     * confirmation must be awaited before notify, because the StandInDie adds the UUID to
     * subscribed before it sends its answer, and notify sends nothing and returns false for a UUID
     * not yet there.
     */
    @Test
    public void everyDataSourceNotifiesWhileSubscribed() throws Exception {
        Die die = connectStandIn();
        Map<String, Object> readouts = new HashMap<>();
        for (Object[] source : SOURCES) {
            int uuid = (Integer) source[0];
            DiceController.sendPacket(new NotifyRequest(uuid, true), die);
            Object[] status = recorder.await("onSubscriptionChangeStatus");
            assertEquals(source[1], status[0]);
            assertNull(status[1]);
            assertTrue(standIn.notify(uuid, (byte[]) source[2]));
            // The first argument is the data (for onBatteryState, the BatteryState) and the last
            // is the exception, which the test expects to be null.
            Object[] readout = recorder.await((String) source[3]);
            assertNotNull(source[3] + " carries its data", readout[0]);
            assertNull(readout[readout.length - 1]);
            readouts.put((String) source[3], readout[0]);
        }
        // The roll row parses to face 5 and duration 1200, the thermometer row's 235 to 23.5, and
        // the statistics row to six per-face counts and a total of 21.
        assertEquals(5, ((RollData) readouts.get("onRoll")).face);
        assertEquals(1200, ((RollData) readouts.get("onRoll")).duration);
        assertEquals(23.5f, ((TemperatureData) readouts.get("onTemperatureReadout")).temperature, 0.001f);
        DiceStatisticsData stats = (DiceStatisticsData) readouts.get("onDiceStatistics");
        assertEquals(6, stats.rolls.length);
        assertEquals(21, stats.totalRolls);

        // The StandInDie drops the UUID from subscribed before it answers, so once the status
        // arrives, notify finds no subscription and returns false.
        DiceController.sendPacket(new NotifyRequest(UUIDs.RollStatus, false), die);
        recorder.await("onSubscriptionChangeStatus");
        assertFalse(standIn.notify(UUIDs.RollStatus, (byte[]) SOURCES[0][2]));
    }

    /**
     * The StandInDie answers STATUS_UNKNOWN_UUID; the SDK still names the magnetometer DataSource
     * and passes that status in a DieCommunicationException.
     */
    @Test
    public void subscribingToASourceTheDieLacksFails() throws Exception {
        standIn.uuids.remove(UUIDs.SensorMagnetometer);
        Die die = connectStandIn();
        DiceController.sendPacket(new NotifyRequest(UUIDs.SensorMagnetometer, true), die);
        Object[] status = recorder.await("onSubscriptionChangeStatus");
        assertEquals(DataSource.DATA_SOURCE_MAGNETOMETER, status[0]);
        assertEquals(Constants.Status.STATUS_UNKNOWN_UUID.index(), ((DieCommunicationException) status[1]).getStatus());
    }

    @Test
    public void aConfiguredSensorIsSubscribed() throws Exception {
        Die die = connectStandIn();
        // Each row: the configuration UUID, the packet written to it, the sensor UUID it
        // configures and the DataSource reported.
        Object[][] configurations = {
                {UUIDs.SensorAccelerometerConfig, new AccelerometerConfigurationPacket(100, 1), UUIDs.SensorAccelerometer, DataSource.DATA_SOURCE_ACCELEROMETER},
                {UUIDs.SensorMagnetometerConfig, new MagnetometerConfigurationPacket(50, 3), UUIDs.SensorMagnetometer, DataSource.DATA_SOURCE_MAGNETOMETER},
                {UUIDs.SensorOrientationConfig, new OrientationConfigurationPacket(1000), UUIDs.SensorOrientation, DataSource.DATA_SOURCE_ORIENTATION},
                {UUIDs.SensorProximityConfig, new ProximityConfigurationPacket(20), UUIDs.SensorProximity, DataSource.DATA_SOURCE_CAPACITIVE},
        };
        for (Object[] configuration : configurations) {
            DataPacket packet = (DataPacket) configuration[1];
            DiceController.sendPacket(new WriteRequest((Integer) configuration[0], packet), die);
            Object[] status = recorder.await("onSubscriptionChangeStatus");
            assertEquals(configuration[3], status[0]);
            assertNull(status[1]);
            assertArrayEquals(packet.getData().array(), standIn.written.get(configuration[0]));
            // subscribed changes only on a NotifyRequest, so by the time the status arrives the
            // SDK has also subscribed to the sensor UUID.
            assertTrue(standIn.subscribed.contains(configuration[2]));
        }
    }

    /**
     * The write gets STATUS_UNKNOWN_UUID, and subscribed, which each connection starts empty,
     * stays empty, so no subscription follows a failed write.
     */
    @Test
    public void aFailedConfigurationWriteIsReported() throws Exception {
        standIn.uuids.remove(UUIDs.SensorOrientationConfig);
        Die die = connectStandIn();
        DiceController.sendPacket(new WriteRequest(UUIDs.SensorOrientationConfig, new OrientationConfigurationPacket(10)), die);
        Object[] status = recorder.await("onSubscriptionChangeStatus");
        assertEquals(DataSource.DATA_SOURCE_ORIENTATION, status[0]);
        assertTrue(status[1] instanceof DieCommunicationException);
        assertTrue(standIn.subscribed.isEmpty());
    }

    /**
     * No value is stored yet for BatteryState, so the reply is STATUS_PERMISSION_DENIED with no
     * payload, which arrives as the fourth argument.
     */
    @Test
    public void readingOnceGivesTheValueOrTheFailure() throws Exception {
        Die die = connectStandIn();
        DiceController.sendPacket(new ReadRequest(UUIDs.BatteryState), die);
        Object[] failed = recorder.await("onBatteryState");
        assertEquals(Constants.Status.STATUS_PERMISSION_DENIED.index(), ((DieCommunicationException) failed[3]).getStatus());

        // notify only stores the payload here, since nothing is subscribed; the next read returns
        // OK followed by 1, 77, reported as charging at 77 percent.
        standIn.notify(UUIDs.BatteryState, bytes(1, 77));
        DiceController.sendPacket(new ReadRequest(UUIDs.BatteryState), die);
        Object[] battery = recorder.await("onBatteryState");
        assertEquals(Constants.BatteryState.BATTERY_STATE_CHARGING, battery[0]);
        assertEquals(77, battery[1]);
        assertEquals(true, battery[2]);
        assertNull(battery[3]);
    }
}
