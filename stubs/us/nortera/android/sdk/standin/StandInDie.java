/*
 * STAND-IN: this file stands in for a die, a device these machines lack, and for the radio's
 * discovery broadcasts. It is not part of the SDK; it is compiled with the tests and runs under
 * Robolectric, serving the RFCOMM socket that the SDK opens. Everything it answers is computed
 * from what it receives and what it holds.
 */
package us.nortera.android.sdk.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.InternalDieConnectionListener;
import us.nortera.android.sdk.InternalDieConnectionNotifier;
import us.nortera.android.sdk.protocol.DicePacketFactory;
import us.nortera.android.sdk.protocol.SLIPInputStream;
import us.nortera.android.sdk.protocol.SLIPOutputStream;
import us.nortera.android.sdk.protocol.basic.DicePacket;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.constants.Opcodes;
import us.nortera.android.sdk.protocol.constants.PSConstants;
import us.nortera.android.sdk.protocol.constants.UUIDs;
import us.nortera.android.sdk.protocol.payload.storage.record.IntegerValue;
import us.nortera.android.sdk.protocol.payload.storage.record.PStorageRecordDescription;
import us.nortera.android.sdk.protocol.payload.storage.record.PStorageRecordDescription.Flags;
import us.nortera.android.sdk.protocol.payload.storage.record.String32Value;
import us.nortera.android.sdk.protocol.payload.storage.record.Vector3Value;

/**
 * A die at one Bluetooth address. It learns of the SDK's connection through
 * InternalDieConnectionNotifier, then reads the requests that the SDK writes to the socket and
 * answers them by opcode and UUID, in the layouts that the SDK's packet classes parse.
 */
public class StandInDie implements InternalDieConnectionListener {

    private static final Map<Byte, DicePacketFactory<?>> RAW_FRAMES = Collections.emptyMap();
    private static final byte[] GONE = new byte[0];
    private static final byte[] HANG_UP = new byte[0];
    private static final int OK = Constants.Status.STATUS_OK.index();
    private static final int UNKNOWN_UUID = Constants.Status.STATUS_UNKNOWN_UUID.index();
    private static final int DENIED = Constants.Status.STATUS_PERMISSION_DENIED.index();
    private static final int PS_FAILED = 1;

    public final String address;
    public final short rssi;

    // what the system-information read reports
    public final int[] uid = {0x11223344, 0x55667788, 0x99aabbcc};
    public int status = 0;
    public int softwareMajor = 1, softwareMinor = 4, softwareBuild = 513;
    public int hardwareMajor = 2, hardwareMinor = 1;
    public int ledCount = 6, faceCount = 6, fps = 30;
    public long model = 3;

    /** A die of another key generation expects each key byte offset by this; 0 is the SDK's rule. */
    public int keyOffset = 0;
    /** A hung die reads requests and answers none. */
    public volatile boolean silent = false;
    /** The UUIDs this die has; a request for any other gets STATUS_UNKNOWN_UUID. */
    public final Set<Integer> uuids = new HashSet<>(Arrays.asList(UUIDs.RollStatus,
            UUIDs.SensorMagnetometer, UUIDs.SensorAccelerometer, UUIDs.SensorThermometer,
            UUIDs.SensorProximityTouch, UUIDs.SensorProximity, UUIDs.SensorOrientation, UUIDs.Tap,
            UUIDs.FaceChanged, UUIDs.Led, UUIDs.DiceStats, UUIDs.SystemInformation, UUIDs.Sleep,
            UUIDs.PowerMode, UUIDs.BatteryState, UUIDs.SetMode, UUIDs.PersistentStorage,
            UUIDs.SensorMagnetometerConfig, UUIDs.SensorAccelerometerConfig,
            UUIDs.SensorProximityConfig, UUIDs.SensorOrientationConfig, UUIDs.Challenge, UUIDs.Key,
            UUIDs.ChallengeStatus));
    private static final Set<Integer> WRITABLE = new HashSet<>(Arrays.asList(UUIDs.Led,
            UUIDs.SetMode, UUIDs.Sleep, UUIDs.SensorMagnetometerConfig,
            UUIDs.SensorAccelerometerConfig, UUIDs.SensorProximityConfig,
            UUIDs.SensorOrientationConfig));

    /** What the SDK last wrote to each writable UUID. */
    public final Map<Integer, byte[]> written = new ConcurrentHashMap<>();
    /** The UUIDs whose notifications the SDK has asked for. */
    public final Set<Integer> subscribed = ConcurrentHashMap.newKeySet();
    // the payload last given to each sensor UUID, which a read returns
    private final Map<Integer, byte[]> values = new ConcurrentHashMap<>();

    /** Persistent storage: handle 0 an int, 1 a vector, 2 a string that is not writable. */
    public final PStorageRecordDescription<?>[] records = {
            new PStorageRecordDescription<>(0, Constants.PStorageType.PSTORAGE_TYPE_INT, Flags.PS_FLAGS_RD
                    | Flags.PS_FLAGS_WR | Flags.PS_FLAGS_DEF | Flags.PS_FLAGS_LLIMIT | Flags.PS_FLAGS_ULIMIT,
                    "brightness", "LED brightness", "%", 0, 100, new IntegerValue(80)),
            new PStorageRecordDescription<>(1, Constants.PStorageType.PSTORAGE_TYPE_VEC3D, Flags.PS_FLAGS_RD
                    | Flags.PS_FLAGS_WR | Flags.PS_FLAGS_DEF, "offset", "Accelerometer offset", "mg", 0, 0,
                    Vector3Value.fromString("1,-2,3")),
            new PStorageRecordDescription<>(2, Constants.PStorageType.PSTORAGE_TYPE_STR32, Flags.PS_FLAGS_RD
                    | Flags.PS_FLAGS_DEF, "name", "Name of the die", "", 0, 0, new String32Value("Stand-in"))};
    /** The value of each record, held as the die sends it. */
    public final byte[][] recordValues = new byte[records.length][];
    // the reply to the latest storage write, which the read that follows returns
    private byte[] storageReply;

    private final SecureRandom random = new SecureRandom();
    private int challenge;
    private boolean keyMatched;

    private volatile boolean on;
    private final LinkedBlockingQueue<byte[]> outgoing = new LinkedBlockingQueue<>();

    public StandInDie(String address, short rssi) {
        this.address = address;
        this.rssi = rssi;
        restoreDefaults();
        InternalDieConnectionNotifier.registerConnectionListener(this);
    }

    /**
     * The radio: while the adapter discovers, reports discovery started, each die found with its
     * RSSI, then discovery finished. The broadcasts arrive when the main looper idles.
     */
    public static void discover(StandInDie... dice) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isDiscovering()) {
            return;
        }
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        for (StandInDie die : dice) {
            Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
            found.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(die.address));
            found.putExtra(BluetoothDevice.EXTRA_RSSI, die.rssi);
            context.sendBroadcast(found);
        }
        // Here discovery ends and its finished broadcast is sent as soon as the listed dice are
        // reported; a real adapter keeps discovering through its inquiry period unless cancelled,
        // and sends both the started and finished broadcasts itself.
        adapter.cancelDiscovery();
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    @Override
    public void onDieConnected(Die die) {
        if (!address.equals(die.getAddress())) {
            return;
        }
        BluetoothSocket socket = die.getSocket();
        ShadowBluetoothSocket shadow = shadowOf(socket);
        // a new connection starts with no subscriptions and nothing left to send
        subscribed.clear();
        outgoing.clear();
        on = true;
        new Thread(() -> readRequests(socket, new SLIPInputStream(shadow.getOutputStreamSink())), "StandInDie-read").start();
        new Thread(() -> writeAnswers(new SLIPOutputStream(shadow.getInputStreamFeeder())), "StandInDie-write").start();
    }

    @Override
    public void onDieConnectionLost(Die die) {
        if (address.equals(die.getAddress())) {
            goAway();
        }
    }

    /**
     * The die goes away: its writing thread ends without closing the stream, as a die that is
     * switched off or out of range.
     */
    public void goAway() {
        on = false;
        outgoing.add(GONE);
    }

    /** The die ends the connection: its writing thread closes its end of the stream. */
    public void hangUp() {
        on = false;
        outgoing.add(HANG_UP);
    }

    /** Goes away and stops listening for connections. */
    public void off() {
        InternalDieConnectionNotifier.unregisterConnectionListener(this);
        goAway();
    }

    /**
     * Gives the sensor at this UUID a new payload, which later reads return, and notifies it when
     * the SDK has subscribed to it. Returns whether a notification was sent.
     */
    public boolean notify(int uuid, byte[] payload) {
        values.put(uuid, payload);
        if (on && subscribed.contains(uuid)) {
            send(Opcodes.CMD_NOTIFICATION, uuid, payload);
            return true;
        }
        return false;
    }

    private void readRequests(BluetoothSocket socket, SLIPInputStream in) {
        while (on && socket.isConnected()) {
            DicePacket frame;
            try {
                frame = in.readPacket(null, RAW_FRAMES);
            } catch (IOException e) {
                // The SDK writes each packet from a thread of its own; once that thread has ended
                // the pipe reports it until the next packet comes.
                try {
                    Thread.sleep(5);
                } catch (InterruptedException ie) {
                    return;
                }
                continue;
            }
            if (frame != null && !silent) {
                answer(frame.getRawData());
            }
        }
    }

    private void writeAnswers(SLIPOutputStream out) {
        try {
            byte[] frame;
            while ((frame = outgoing.take()) != GONE && frame != HANG_UP) {
                out.write(frame);
                out.flush();
            }
            if (frame == HANG_UP) {
                out.close();
            }
        } catch (IOException | InterruptedException e) {
            on = false;
        }
    }

    private void send(int opcode, int uuid, byte[] body) {
        ByteBuffer frame = ByteBuffer.allocate(3 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.put((byte) opcode).putShort((short) uuid).put(body);
        outgoing.add(frame.array());
    }

    private synchronized void answer(byte[] frame) {
        int uuid = (frame[1] & 0xFF) | (frame[2] & 0xFF) << 8;
        byte[] payload = Arrays.copyOfRange(frame, 3, frame.length);
        switch (frame[0]) {
            case Opcodes.CMD_WRITE_REQ:
                send(Opcodes.CMD_WRITE_RES, uuid, new byte[]{(byte) write(uuid, payload)});
                break;
            case Opcodes.CMD_READ_REQ:
                send(Opcodes.CMD_READ_RES, uuid, read(uuid));
                break;
            case Opcodes.CMD_NOTIFY_REQ:
                int result = uuids.contains(uuid) ? OK : UNKNOWN_UUID;
                if (result == OK && payload[0] != 0) {
                    subscribed.add(uuid);
                } else {
                    subscribed.remove(uuid);
                }
                send(Opcodes.CMD_NOTIFY_RES, uuid, new byte[]{(byte) result});
                break;
        }
    }

    private int write(int uuid, byte[] payload) {
        if (!uuids.contains(uuid)) {
            return UNKNOWN_UUID;
        }
        if (uuid == UUIDs.Key) {
            keyMatched = Arrays.equals(payload, expectedKey());
            return OK;
        }
        if (uuid == UUIDs.PersistentStorage) {
            storageReply = storage(payload);
            return OK;
        }
        if (!WRITABLE.contains(uuid)) {
            return DENIED;
        }
        written.put(uuid, payload);
        return OK;
    }

    // the status byte, then the payload when the status is 0
    private byte[] read(int uuid) {
        byte[] payload;
        if (!uuids.contains(uuid)) {
            return new byte[]{(byte) UNKNOWN_UUID};
        } else if (uuid == UUIDs.Challenge) {
            challenge = random.nextInt();
            keyMatched = false;
            payload = le(challenge);
        } else if (uuid == UUIDs.ChallengeStatus) {
            payload = new byte[]{(byte) (keyMatched ? 2 : 1)};
        } else if (uuid == UUIDs.SystemInformation) {
            payload = systemInformation();
        } else if (uuid == UUIDs.PersistentStorage) {
            payload = storageReply;
            storageReply = null;
        } else {
            payload = values.get(uuid);
        }
        if (payload == null) {
            return new byte[]{(byte) DENIED};
        }
        return ByteBuffer.allocate(1 + payload.length).put((byte) OK).put(payload).array();
    }

    // the die's own computation of the key that answers its challenge
    private byte[] expectedKey() {
        byte[] key = new byte[8];
        for (int i = 0; i < key.length; i++) {
            int rotated = (challenge << (5 * i + 3)) | (challenge >>> (32 - (5 * i + 3)));
            key[i] = (byte) ((rotated ^ (0xA7 * (i + 1))) + keyOffset);
        }
        return key;
    }

    private byte[] systemInformation() {
        ByteBuffer info = ByteBuffer.allocate(29).order(ByteOrder.LITTLE_ENDIAN);
        info.putInt(uid[0]).putInt(uid[1]).putInt(uid[2]).putInt(status);
        info.put((byte) softwareMajor).put((byte) softwareMinor).putShort((short) softwareBuild);
        info.put((byte) hardwareMajor).put((byte) hardwareMinor);
        info.put((byte) ledCount).put((byte) faceCount).put((byte) fps).putInt((int) model);
        return info.array();
    }

    // the reply to one storage request: the response opcode, the status, then what it carries
    private byte[] storage(byte[] request) {
        ByteBuffer in = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer out = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        int opcode = in.get();
        out.put((byte) (opcode + 1));
        if (opcode == PSConstants.PS_OPC_RESTOREDEFREQ) {
            restoreDefaults();
            out.put((byte) OK);
        } else if (opcode == PSConstants.PS_OPC_GETDESCREQ) {
            int handle = in.getShort() & 0xFFFF;
            if (handle >= records.length) {
                out.put((byte) PS_FAILED);
            } else {
                PStorageRecordDescription<?> r = records[handle];
                out.put((byte) OK).putShort((short) handle).put((byte) r.getType().index()).put((byte) r.getFlags());
                out.put(fixed(r.getName(), 24)).put(fixed(r.getDescription(), 64)).put(fixed(r.getUnit(), 8));
                out.putInt(r.getMinValue()).putInt(r.getMaxValue()).put(r.getDefaultValue().getData().array());
            }
        } else if (opcode == PSConstants.PS_OPC_GETVALREQ) {
            int handle = in.getShort() & 0xFFFF;
            boolean readable = handle < records.length && records[handle].isReadable();
            out.put((byte) (readable ? OK : PS_FAILED)).putShort((short) handle);
            if (readable) {
                out.put(recordValues[handle]);
            }
        } else if (opcode == PSConstants.PS_OPC_SETVALREQ) {
            int handle = in.getShort() & 0xFFFF;
            boolean writable = handle < records.length && records[handle].isWritable()
                    && in.remaining() == recordValues[handle].length;
            if (writable) {
                in.get(recordValues[handle]);
            }
            out.put((byte) (writable ? OK : PS_FAILED)).putShort((short) handle);
        } else {
            out.put((byte) PS_FAILED);
        }
        return Arrays.copyOf(out.array(), out.position());
    }

    private void restoreDefaults() {
        for (int handle = 0; handle < records.length; handle++) {
            recordValues[handle] = records[handle].getDefaultValue().getData().array();
        }
    }

    /** Ints as the die sends them, least significant byte first. */
    public static byte[] le(int... ints) {
        ByteBuffer buffer = ByteBuffer.allocate(4 * ints.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int i : ints) {
            buffer.putInt(i);
        }
        return buffer.array();
    }

    private static byte[] fixed(String text, int length) {
        return Arrays.copyOf(text.getBytes(), length);
    }
}
