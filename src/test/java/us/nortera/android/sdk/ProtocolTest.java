/*
 * Feeds hand-built byte arrays to the parsers and request builders and compares the results with
 * the expected layouts, with no connection involved. Results reach recorder through
 * DiceControllerNotifier, which is registered before each test and removed after it, or are read
 * back from the Die that the parsers update. Values are little-endian throughout, so each expected
 * array can be traced byte by byte.
 */
package us.nortera.android.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.bluetooth.BluetoothAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;

import us.nortera.android.sdk.protocol.SLIPInputStream;
import us.nortera.android.sdk.protocol.SLIPOutputStream;
import us.nortera.android.sdk.protocol.basic.NotifyRequest;
import us.nortera.android.sdk.protocol.basic.ReadRequest;
import us.nortera.android.sdk.protocol.basic.WriteRequest;
import us.nortera.android.sdk.protocol.constants.Constants.PStorageType;
import us.nortera.android.sdk.protocol.constants.PSConstants;
import us.nortera.android.sdk.protocol.constants.UUIDs;
import us.nortera.android.sdk.protocol.payload.auth.info.SystemInformationPacket;
import us.nortera.android.sdk.protocol.payload.config.ModeConfigurationPacket;
import us.nortera.android.sdk.protocol.payload.notifiable.AccelerometerPacket;
import us.nortera.android.sdk.protocol.payload.notifiable.DiceStatisticsPacket;
import us.nortera.android.sdk.protocol.payload.notifiable.TemperaturePacket;
import us.nortera.android.sdk.protocol.payload.notifiable.TouchPacket;
import us.nortera.android.sdk.protocol.payload.storage.StorageRequestPacket;
import us.nortera.android.sdk.protocol.payload.storage.payload.GetDescriptionPSPacket;
import us.nortera.android.sdk.protocol.payload.storage.payload.SetValuePSPacket;
import us.nortera.android.sdk.protocol.payload.storage.record.IntegerValue;
import us.nortera.android.sdk.responsedata.AccelerometerData;
import us.nortera.android.sdk.responsedata.DiceStatisticsData;
import us.nortera.android.sdk.responsedata.TemperatureData;
import us.nortera.android.sdk.responsedata.TouchData;

/**
 * The wire rules the jobs rest on: SLIP framing, request layouts, readout parsing, system
 * information and storage record descriptions.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /**
     * Receives the callbacks that the parsers trigger; it is registered in listen.
     */
    private final Recorder recorder = new Recorder();
    /**
     * A Die built from a remote device with this address and never connected; the parsers write
     * into it directly.
     */
    private final Die die = new Die(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77"), (short) 0);

    @Before
    public void listen() {
        // Six faces sets how many roll counts DiceStatisticsPacket reads, so its readout is 56
        // bytes. The system-information test later changes the count to 20.
        die.setFaceCount(6);
        DiceControllerNotifier.registerDiceConnectionListener(recorder);
        DiceControllerNotifier.registerDiceResponseListener(recorder);
    }

    @After
    public void stopListening() {
        DiceControllerNotifier.unregisterDiceConnectionListener(recorder);
        DiceControllerNotifier.unregisterDiceResponseListener(recorder);
    }

    /**
     * Narrows each int to a byte, so values such as 0xC0 can be written without casts.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    private static byte[] readFrame(byte[] stream) throws Exception {
        // readPacket is given null and an empty map, and getRawData returns the decoded bytes of
        // the first non-empty frame.
        return new SLIPInputStream(new ByteArrayInputStream(stream)).readPacket(null, Collections.emptyMap()).getRawData();
    }

    // SLIP framing

    @Test
    public void slipEscapesFrameAndEscapeBytesBothWays() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        // Each 0xC0 in the data becomes 0xDB 0xDC, each 0xDB becomes 0xDB 0xDD, and the frame is
        // enclosed by 0xC0 on both sides.
        new SLIPOutputStream(wire).write(bytes(1, 0xC0, 0xDB, 2));
        assertArrayEquals(bytes(0xC0, 1, 0xDB, 0xDC, 0xDB, 0xDD, 2, 0xC0), wire.toByteArray());
        // Decoding the encoded bytes restores the original four bytes.
        assertArrayEquals(bytes(1, 0xC0, 0xDB, 2), readFrame(wire.toByteArray()));
        // any other byte after ESC is dropped with it
        assertArrayEquals(bytes(1, 2), readFrame(bytes(0xC0, 1, 0xDB, 5, 2, 0xC0)));
    }

    @Test
    public void slipSkipsEmptyFramesAndDropsOversizeOnes() throws Exception {
        // Adjacent 0xC0 bytes make empty frames, which are skipped, so the first frame returned is
        // 3, 1, 3.
        assertArrayEquals(bytes(3, 1, 3), readFrame(bytes(0xC0, 0xC0, 0xC0, 3, 1, 3, 0xC0)));
        // a decoded frame must fit the stream's 8192-byte buffer
        ByteBuffer stream = ByteBuffer.allocate(9000);
        // The 8193 zero bytes overflow the buffer, so that frame is dropped and the following
        // frame, 4, 1, 1, 0, is returned.
        stream.put((byte) 0xC0).put(new byte[8193]).put((byte) 0xC0).put(bytes(4, 1, 1, 0, 0xC0));
        // Only the bytes written so far are passed, not the whole 9000-byte array.
        assertArrayEquals(bytes(4, 1, 1, 0), readFrame(Arrays.copyOf(stream.array(), stream.position())));
    }

    // request layouts

    @Test
    public void requestsAreLaidOutWithTheirHeader() {
        // After opcode 3 come the bytes 1, 3: UUIDs.Challenge, low byte first.
        assertArrayEquals(bytes(3, 1, 3), new ReadRequest(UUIDs.Challenge).getData().array());
        // A notify request is opcode 5, then the UUID, then 1 to subscribe or 0 to unsubscribe, as
        // the next line shows.
        assertArrayEquals(bytes(5, 1, 1, 1), new NotifyRequest(UUIDs.RollStatus, true).getData().array());
        assertArrayEquals(bytes(5, 1, 1, 0), new NotifyRequest(UUIDs.RollStatus, false).getData().array());
        // A write request is opcode 1, then the UUID bytes 5, 2, then the payload, which here is
        // mode 1.
        assertArrayEquals(bytes(1, 5, 2, 1), new WriteRequest(UUIDs.SetMode, new ModeConfigurationPacket(1)).getData().array());
        // A storage write nests a storage opcode after the same header. It then has handle 0x1234
        // as 0x34, 0x12 and the int -2 as FE FF FF FF.
        assertArrayEquals(bytes(1, 6, 2, PSConstants.PS_OPC_SETVALREQ, 0x34, 0x12, 0xFE, 0xFF, 0xFF, 0xFF),
                new WriteRequest(UUIDs.PersistentStorage, new StorageRequestPacket(PSConstants.PS_OPC_SETVALREQ,
                        new SetValuePSPacket(0x1234, new IntegerValue(-2)))).getData().array());
    }

    // readouts

    @Test
    public void readoutsKeepSignsAndUnsignedRanges() throws Exception {
        // The first four bytes give timestamp 10000 (0x2710), and 0x05 follows. Then come signed
        // 16-bit values: 0xFC18 is -1000, 0x7FFF is 32767 and 0x8000 is -32768. Two samples are
        // reported, one callback each, with flags 1 and 4, which are the two set bits of 0x05.
        AccelerometerPacket.CREATOR.readPacket(die, bytes(0x10, 0x27, 0, 0, 0x05,
                0x18, 0xFC, 0xFF, 0x7F, 0, 0x80, 1, 0, 2, 0, 3, 0)).handleNotification(die);
        AccelerometerData first = (AccelerometerData) recorder.await("onAccelerometerReadout")[0];
        AccelerometerData second = (AccelerometerData) recorder.await("onAccelerometerReadout")[0];
        assertEquals(10000, first.timestamp);
        assertEquals(1, first.flags);
        assertArrayEquals(new int[]{-1000, 32767, -32768}, new int[]{first.x, first.y, first.z});
        assertEquals(4, second.flags);
        assertEquals(3, second.z);

        TemperaturePacket.CREATOR.readPacket(die, bytes(0, 0, 0, 0, 0xFF, 0xFF)).handleNotification(die);
        // After four leading bytes, 0xFF 0xFF is -1 as a signed 16-bit value, and it is expected
        // as -0.1, so the reading is scaled by a tenth.
        assertEquals(-0.1f, ((TemperatureData) recorder.await("onTemperatureReadout")[0]).temperature, 0.0001f);

        // The first four bytes, 0, 0, 0, 0x80, must read unsigned as 2147483648 and not as a
        // negative value. The next four bytes give mask 5.
        TouchPacket.CREATOR.readPacket(die, bytes(0, 0, 0, 0x80, 5, 0, 0, 0, 1, 0, 0, 0)).handleNotification(die);
        TouchData touch = (TouchData) recorder.await("onTouchReadout")[0];
        assertEquals(2147483648L, touch.timestamp);
        assertEquals(5, touch.current_state_mask);

        // Fourteen ints: six roll counts for the six faces, then the eight totals.
        ByteBuffer stats = ByteBuffer.allocate(56).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 14; i++) {
            // The seventh int, -1, is validRolls and must read as 4294967295. The others equal
            // their index, so rolls[5] is 5, and chargingCycles, the fourteenth int, is 13.
            stats.putInt(i == 6 ? -1 : i);
        }
        DiceStatisticsPacket.CREATOR.readPacket(die, stats.array()).handleNotification(die);
        DiceStatisticsData data = (DiceStatisticsData) recorder.await("onDiceStatistics")[0];
        assertEquals(5, data.rolls[5]);
        assertEquals(4294967295L, data.validRolls);
        assertEquals(13, data.chargingCycles);
    }

    // system information

    private static byte[] systemInformation(boolean withModel) {
        // 16 bytes of ints plus 9 single bytes make 25, and the optional model number adds 4 more
        // for 29.
        ByteBuffer info = ByteBuffer.allocate(withModel ? 29 : 25).order(ByteOrder.LITTLE_ENDIAN);
        // The first three ints appear in hex in the UID, where -1 becomes ffffffff.
        info.putInt(1).putInt(255).putInt(-1).putInt(0);
        // As the assertions trace it: software 1, 2 with build 0x2710 = 10000; hardware 3, 4; LED
        // count 6; face count 20; animation rate 30.
        info.put(bytes(1, 2, 0x10, 0x27, 3, 4, 6, 20, 30));
        if (withModel) {
            info.putInt(7);
        }
        return info.array();
    }

    @Test
    public void systemInformationWithAndWithoutTheModel() throws Exception {
        // A read response with status 0 fills in the die and reports onConnectionEstablished.
        SystemInformationPacket.CREATOR.readPacket(die, systemInformation(true)).handleReadResponse(die, 0);
        recorder.await("onConnectionEstablished");
        assertEquals("00000001-000000ff-ffffffff", die.getUID());
        assertEquals("1.2.10000", die.getSoftwareVersion().toString());
        assertEquals("3.4", die.getHardwareVersion().toString());
        assertEquals(Integer.valueOf(6), die.getLedCount());
        assertEquals(Integer.valueOf(20), die.getFaceCount());
        assertEquals(Integer.valueOf(30), die.getAnimFps());
        assertEquals(Long.valueOf(7), die.getModelNumber());

        // Without the trailing int, the model number falls back to 1.
        SystemInformationPacket.CREATOR.readPacket(die, systemInformation(false)).handleReadResponse(die, 0);
        recorder.await("onConnectionEstablished");
        assertEquals(Long.valueOf(1), die.getModelNumber());
    }

    // storage record descriptions

    private static byte[] description(int handle, int type, byte[] value) {
        // Status 1, handle 2, type 1, a 0x07 byte 1, text fields 24 + 64 + 8, and two ints 4 + 4
        // make 109 bytes before the default value.
        ByteBuffer reply = ByteBuffer.allocate(109 + value.length).order(ByteOrder.LITTLE_ENDIAN);
        reply.put((byte) 0).putShort((short) handle).put((byte) type).put((byte) 0x07);
        // Text fields are zero-padded to fixed widths; the assertions show that the parsed name
        // and description come back without the padding.
        reply.put(Arrays.copyOf("gain".getBytes(), 24)).put(Arrays.copyOf("Sensor gain".getBytes(), 64));
        reply.put(Arrays.copyOf("dB".getBytes(), 8)).putInt(-1).putInt(1000).put(value);
        return reply.array();
    }

    @Test
    public void descriptionsOfEachRecordType() {
        // Type 1 is an int, so -2 takes 4 bytes. Type 2 takes three ints, read back as "1,-2,3".
        // Type 3 takes a 32-byte text padded with zeros.
        GetDescriptionPSPacket.CREATOR.readPacket(die, description(0x1234, 1, bytes(0xFE, 0xFF, 0xFF, 0xFF)));
        GetDescriptionPSPacket.CREATOR.readPacket(die, description(1, 2, bytes(1, 0, 0, 0, 0xFE, 0xFF, 0xFF, 0xFF, 3, 0, 0, 0)));
        GetDescriptionPSPacket.CREATOR.readPacket(die, description(2, 3, Arrays.copyOf("abc".getBytes(), 32)));
        assertEquals(PStorageType.PSTORAGE_TYPE_INT, die.valueDescriptions.get(0x1234).getType());
        assertEquals("-2", die.valueDescriptions.get(0x1234).getDefaultValue().toString());
        assertEquals("gain", die.valueDescriptions.get(0x1234).getName());
        assertEquals("Sensor gain", die.valueDescriptions.get(0x1234).getDescription());
        assertEquals(-1, die.valueDescriptions.get(0x1234).getMinValue());
        assertEquals("1,-2,3", die.valueDescriptions.get(1).getDefaultValue().toString());
        assertEquals("abc", die.valueDescriptions.get(2).getDefaultValue().toString());

        try {
            // Type 9 is not a valid record type, so the parse throws before any description is
            // stored under handle 3.
            GetDescriptionPSPacket.CREATOR.readPacket(die, description(3, 9, new byte[4]));
            fail("an invalid record type is refused");
        } catch (RuntimeException expected) {
            // the reply that carries it is then marked invalid and not handled
            assertFalse(die.valueDescriptions.containsKey(3));
        }
        // Only the three valid descriptions remain.
        assertEquals(3, die.valueDescriptions.size());
    }
}
