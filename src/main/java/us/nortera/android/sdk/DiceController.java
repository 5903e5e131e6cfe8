/*
 * Coordinates each die's connection. connect builds a DieControlUnit and a DieConnectorThread
 * guarded by a one-shot timer; once the socket opens, it starts the unit and reads the challenge
 * that begins authentication. dieControlUnits is the registry that sendPacket, addReceivedPacket
 * and kill consult, so traffic for a die without a unit is dropped silently. authenticatingDice
 * keeps, for each die, the send time of its latest authentication packet. A periodic timer is
 * created on the first entry and stopped once the map empties, and it fails dice that stay silent
 * too long.
 */
package us.nortera.android.sdk;

import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import us.nortera.android.sdk.exception.AuthenticationException;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.DicePacketFactory;
import us.nortera.android.sdk.protocol.basic.DicePacket;
import us.nortera.android.sdk.protocol.basic.Notification;
import us.nortera.android.sdk.protocol.basic.NotifyResponse;
import us.nortera.android.sdk.protocol.basic.ReadRequest;
import us.nortera.android.sdk.protocol.basic.ReadResponse;
import us.nortera.android.sdk.protocol.basic.WriteResponse;
import us.nortera.android.sdk.protocol.constants.Opcodes;
import us.nortera.android.sdk.protocol.constants.UUIDs;
import us.nortera.android.sdk.protocol.payload.auth.AuthenticateChallengePacket;
import us.nortera.android.sdk.protocol.payload.auth.AuthenticateKeyPacket;
import us.nortera.android.sdk.protocol.payload.auth.AuthenticateStatusPacket;
import us.nortera.android.sdk.protocol.payload.auth.info.SystemInformationPacket;
import us.nortera.android.sdk.protocol.payload.config.AccelerometerConfigurationPacket;
import us.nortera.android.sdk.protocol.payload.config.MagnetometerConfigurationPacket;
import us.nortera.android.sdk.protocol.payload.config.ModeConfigurationPacket;
import us.nortera.android.sdk.protocol.payload.config.OrientationConfigurationPacket;
import us.nortera.android.sdk.protocol.payload.config.ProximityConfigurationPacket;
import us.nortera.android.sdk.protocol.payload.notifiable.AccelerometerPacket;
import us.nortera.android.sdk.protocol.payload.notifiable.BatteryStatePacket;
import us.nortera.android.sdk.protocol.payload.notifiable.CapacitySensorPacket;
import us.nortera.android.sdk.protocol.payload.notifiable.DiceStatisticsPacket;
import us.nortera.android.sdk.protocol.payload.notifiable.FacePacket;
import us.nortera.android.sdk.protocol.payload.notifiable.MagnetometerPacket;
import us.nortera.android.sdk.protocol.payload.notifiable.OrientationPacket;
import us.nortera.android.sdk.protocol.payload.notifiable.PowerModePacket;
import us.nortera.android.sdk.protocol.payload.notifiable.RollPacket;
import us.nortera.android.sdk.protocol.payload.notifiable.TapPacket;
import us.nortera.android.sdk.protocol.payload.notifiable.TemperaturePacket;
import us.nortera.android.sdk.protocol.payload.notifiable.TouchPacket;
import us.nortera.android.sdk.protocol.payload.storage.StorageRequestPacket;
import us.nortera.android.sdk.protocol.payload.writeonly.SleepPacket;
import us.nortera.android.sdk.protocol.payload.writeonly.animation.NLedAnimationPacket;
import us.nortera.android.sdk.responsedata.SoftwareVersion;
import us.nortera.android.sdk.threads.ConnectionResultCallback;
import us.nortera.android.sdk.threads.DieConnectorThread;
import us.nortera.android.sdk.timers.TimeoutListener;
import us.nortera.android.sdk.timers.TimerOneShot;
import us.nortera.android.sdk.timers.TimerPeriodic;

/**
 * The SDK's entry point: scans for dice, connects and authenticates them, and sends them packets.
 * Call {@link #initiate(Context)} first and register listeners with {@link DiceControllerNotifier}.
 */
public class DiceController {

    private static final String TAG = DiceController.class.getSimpleName();

    // how long the connector may take to open the socket, in ms
    private static final long CONNECTION_TIMEOUT = 10000;
    // how long a die may take to answer the latest authentication packet, in ms
    private static final long AUTHENTICATION_TIMEOUT = 3000;
    // how often the authentication timer checks the dice, in ms
    private static final long AUTHENTICATION_CHECK_INTERVAL = 500;

    /**
     * Handed out by getMaxSupportedMajorSoftwareVersion; nothing in this class compares against
     * it.
     */
    private static final SoftwareVersion MAX_SUPPORTED_SOFTWARE_VERSION = new SoftwareVersion(1, 0, 0);

    /**
     * Null until initiate is called. startScan and connect pass it on unchecked.
     */
    private static Context context;

    // the control unit of each die that is connecting or connected
    private static final Map<Die, DieControlUnit> dieControlUnits = new ConcurrentHashMap<>();
    // the dice still authenticating, with the time their latest authentication packet was sent
    private static final Map<Die, Long> authenticatingDice = new ConcurrentHashMap<>();
    /**
     * Null means no timer is running. It is read and written only inside the two synchronized
     * methods, so at most one timer exists at a time.
     */
    private static TimerPeriodic authTimer;

    /**
     * readers is keyed by the opcode byte of a received frame and dataReaders by characteristic
     * UUID. Both are filled once in the static block and never changed afterwards.
     */
    private static final Map<Byte, DicePacketFactory<?>> readers = new HashMap<>();
    private static final Map<Integer, DataPacketFactory<?>> dataReaders = new HashMap<>();

    static {
        readers.put(Opcodes.CMD_WRITE_RES, WriteResponse.CREATOR);
        readers.put(Opcodes.CMD_READ_RES, ReadResponse.CREATOR);
        readers.put(Opcodes.CMD_NOTIFY_RES, NotifyResponse.CREATOR);
        readers.put(Opcodes.CMD_NOTIFICATION, Notification.CREATOR);

        dataReaders.put(UUIDs.RollStatus, RollPacket.CREATOR);
        dataReaders.put(UUIDs.SensorMagnetometer, MagnetometerPacket.CREATOR);
        dataReaders.put(UUIDs.SensorAccelerometer, AccelerometerPacket.CREATOR);
        dataReaders.put(UUIDs.SensorThermometer, TemperaturePacket.CREATOR);
        dataReaders.put(UUIDs.SensorProximityTouch, TouchPacket.CREATOR);
        dataReaders.put(UUIDs.SensorProximity, CapacitySensorPacket.CREATOR);
        dataReaders.put(UUIDs.SensorOrientation, OrientationPacket.CREATOR);
        dataReaders.put(UUIDs.Tap, TapPacket.CREATOR);
        dataReaders.put(UUIDs.FaceChanged, FacePacket.CREATOR);
        dataReaders.put(UUIDs.Led, NLedAnimationPacket.CREATOR);
        dataReaders.put(UUIDs.DiceStats, DiceStatisticsPacket.CREATOR);
        dataReaders.put(UUIDs.SystemInformation, SystemInformationPacket.CREATOR);
        dataReaders.put(UUIDs.Sleep, SleepPacket.CREATOR);
        dataReaders.put(UUIDs.PowerMode, PowerModePacket.CREATOR);
        dataReaders.put(UUIDs.BatteryState, BatteryStatePacket.CREATOR);
        dataReaders.put(UUIDs.SetMode, ModeConfigurationPacket.CREATOR);
        dataReaders.put(UUIDs.PersistentStorage, StorageRequestPacket.CREATOR);
        dataReaders.put(UUIDs.SensorMagnetometerConfig, MagnetometerConfigurationPacket.CREATOR);
        dataReaders.put(UUIDs.SensorAccelerometerConfig, AccelerometerConfigurationPacket.CREATOR);
        dataReaders.put(UUIDs.SensorProximityConfig, ProximityConfigurationPacket.CREATOR);
        dataReaders.put(UUIDs.SensorOrientationConfig, OrientationConfigurationPacket.CREATOR);
        // The three authentication characteristics are included so their answers parse like any
        // other payload.
        dataReaders.put(UUIDs.Challenge, AuthenticateChallengePacket.CREATOR);
        dataReaders.put(UUIDs.Key, AuthenticateKeyPacket.CREATOR);
        dataReaders.put(UUIDs.ChallengeStatus, AuthenticateStatusPacket.CREATOR);
    }

    // a die whose connection is lost is killed and forgotten
    private static final InternalDieConnectionListener connectionLostListener = new InternalDieConnectionListener() {
        @Override
        public void onDieConnected(Die die) {
        }

        @Override
        public void onDieConnectionLost(Die die) {
            // Goes through disconnectDie rather than kill. That way the die is also flagged as
            // killed and dropped from authentication tracking, and the timer can stop.
            disconnectDie(die);
        }
    };

    // fails every die whose latest authentication packet is older than the time-out
    private static final TimeoutListener authTimeoutListener = new TimeoutListener() {
        @Override
        public void onTimeout() {
            // The test is strictly greater than the time-out. A die whose last packet went out at
            // t=1000 survives a check at t=4000 (exactly 3000) and fails at the next check,
            // t=4500.
            long now = System.currentTimeMillis();
            // ConcurrentHashMap iteration tolerates the removals that markDieAsFailure makes
            // during this loop.
            for (Map.Entry<Die, Long> entry : authenticatingDice.entrySet()) {
                Die die = entry.getKey();
                if (now - entry.getValue() > AUTHENTICATION_TIMEOUT) {
                    markDieAsFailure(die);
                    // The die is killed before listeners are told. A listener that reconnects from
                    // onConnectionFailed therefore gets a unit that this kill no longer removes.
                    kill(die);
                    DiceControllerNotifier.notifyConnectionListenersConnectionFailed(die,
                            new AuthenticationException("Die " + die.getAddress() + " has timed out authenticating"));
                }
            }
            // Stops the timer if this pass emptied the map; otherwise it keeps checking every 500
            // ms.
            disableAuthTimerConditionally();
        }
    };

    private DiceController() {
    }

    /**
     * Keeps the application context, which scans and connections need. Call it before anything
     * else.
     */
    public static void initiate(Context ctx) {
        // Only the application context is kept, so the static field never holds an activity.
        context = ctx.getApplicationContext();
        InternalDieConnectionNotifier.registerConnectionListener(connectionLostListener);
    }

    public static void startScan() {
        BluetoothManipulator.startDiscovery(context);
    }

    public static void stopScan() {
        BluetoothManipulator.stopDiscovery();
    }

    /**
     * Opens the die's socket and authenticates it. The connection listeners hear that the
     * connection is established once the die has authenticated, or why it failed.
     */
    public static void connect(Die die) {
        // a die that was disconnected may be connected again
        die.setKill(false);
        final DieControlUnit unit = new DieControlUnit(die);
        DieConnectorThread connector = new DieConnectorThread(die, new ConnectionResultCallback() {
            @Override
            public void dieConnectionOK(Die die) {
                // Order matters here. The unit starts before anything is queued, and the send time
                // is recorded before the challenge read, so the time-out already covers the wait
                // for the challenge.
                unit.start();
                InternalDieConnectionNotifier.notifyDieConnected(die);
                setAuthenticationPacketSentTime(die, System.currentTimeMillis());
                sendPacket(new ReadRequest(UUIDs.Challenge), die);
            }

            @Override
            public void dieConnectionFail(Die die, Exception exception) {
                // The two-argument remove drops the entry only while it still maps to this unit,
                // so a newer connect of the same die is left alone.
                dieControlUnits.remove(die, unit);
                unit.kill();
                DiceControllerNotifier.notifyConnectionListenersConnectionFailed(die, exception);
            }
        }, context);
        // The connector is the timer's target and also keeps the timer, so each can reach the
        // other.
        TimerOneShot timer = new TimerOneShot(CONNECTION_TIMEOUT, connector);
        connector.addSimpleTimer(timer);
        unit.addConnectorThread(connector);
        // Registered before the connector starts, so a quick dieConnectionFail finds the unit to
        // remove.
        dieControlUnits.put(die, unit);
        connector.start();
        timer.start();
    }

    public static void disconnectDie(Die die) {
        // Flags the die, drops it from authentication tracking, kills its unit and socket, and
        // finally stops the timer if no die is still authenticating.
        die.setKill(true);
        markDieAsFailure(die);
        kill(die);
        disableAuthTimerConditionally();
    }

    /**
     * Queues a packet for the die. Packets for a die that is not connected are dropped.
     */
    public static void sendPacket(DicePacket packet, Die die) {
        // The look-up is the only gate. A die that never connected, failed or was killed has no
        // unit, and its packet is discarded without notice.
        DieControlUnit unit = dieControlUnits.get(die);
        if (unit != null) {
            unit.addPacketToSend(packet);
        }
    }

    /**
     * Kills the die's threads, closes its socket and forgets it.
     */
    public static void kill(Die die) {
        // The unit is removed before it is killed, so later look-ups miss it. The socket is closed
        // even when there was no unit; a failed close is only logged.
        DieControlUnit unit = dieControlUnits.remove(die);
        if (unit != null) {
            unit.kill();
        }
        BluetoothSocket socket = die.getSocket();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                SDKLog.e(TAG, "Closing the socket of " + die, e);
            }
        }
    }

    static Map<Byte, DicePacketFactory<?>> getReaders() {
        return readers;
    }

    /**
     * The payload reader for a UUID, or null for a UUID the SDK does not know.
     */
    public static DataPacketFactory<?> getDataReaders(int uuid) {
        // The int is boxed to Integer to match the map's keys; an unknown UUID gives null.
        return dataReaders.get(uuid);
    }

    static void parseReceivedPacket(Die die, DicePacket packet) {
        // Each packet type carries its own handling, so the controller dispatches without
        // inspecting the packet.
        packet.handle(die);
    }

    public static void addReceivedPacket(Die die, DicePacket packet) {
        // Like sendPacket, this drops frames for a die without a unit.
        DieControlUnit unit = dieControlUnits.get(die);
        if (unit != null) {
            unit.addReceivedPacket(packet);
        }
    }

    /**
     * The answer to a challenge: eight key bytes derived from the challenge alone, each a
     * differently rotated copy of it mixed with its own index.
     */
    public static AuthenticateKeyPacket generateAuthenticationResponsePacket(int challenge) {
        AuthenticateKeyPacket key = new AuthenticateKeyPacket();
        // Rotation distances run 3, 8, … 38; rotateLeft uses only the low five bits, so 38 acts as
        // 6. The mask comes after the XOR, so only the product's low byte matters: for i=1, 0xA7*2
        // = 0x14E contributes 0x4E. Example: challenge 1, i=0 gives rotateLeft(1,3) = 8, and 8 ^
        // 0xA7 = 0xAF.
        for (int i = 0; i < 8; i++) {
            key.setKey(i, (Integer.rotateLeft(challenge, 5 * i + 3) ^ (0xA7 * (i + 1))) & 0xFF);
        }
        return key;
    }

    /**
     * Records when the die's latest authentication packet was sent, and keeps the authentication
     * timer running while any die authenticates.
     */
    public static synchronized void setAuthenticationPacketSentTime(Die die, long time) {
        // put overwrites the earlier time, so every new authentication packet restarts the die's
        // 3000 ms window.
        authenticatingDice.put(die, time);
        if (authTimer == null) {
            authTimer = new TimerPeriodic(AUTHENTICATION_CHECK_INTERVAL, authTimeoutListener, AUTHENTICATION_CHECK_INTERVAL);
            authTimer.start();
        }
    }

    /**
     * This and markDieAsFailure only stop tracking the die. The timer stops at its next check,
     * when onTimeout calls disableAuthTimerConditionally.
     */
    public static void markDieAsAuthenticated(Die die) {
        authenticatingDice.remove(die);
    }

    public static void markDieAsFailure(Die die) {
        authenticatingDice.remove(die);
    }

    /**
     * Stops the authentication timer once no die is authenticating.
     */
    public static synchronized void disableAuthTimerConditionally() {
        if (authTimer != null && authenticatingDice.isEmpty()) {
            // Stopped by interrupt and then cleared, so the next setAuthenticationPacketSentTime
            // creates a fresh timer.
            authTimer.interrupt();
            authTimer = null;
        }
    }

    public static SoftwareVersion getMaxSupportedMajorSoftwareVersion() {
        return MAX_SUPPORTED_SOFTWARE_VERSION;
    }
}
