/*
 * Tests the SDK's persistent storage exchange against the StandInDie's three records. Every
 * storage request is a write of a StorageRequestPacket to the PersistentStorage UUID; the
 * StandInDie computes its reply then and hands it back on the next read. Results come back through
 * onPStorageValueRead, onPStorageValueWrite, onPStorageReset and onPStorageOperationFailed.
 */
package us.nortera.android.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.exception.PStorageReadException;
import us.nortera.android.sdk.exception.PStorageWriteException;
import us.nortera.android.sdk.protocol.basic.WriteRequest;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.constants.PSConstants;
import us.nortera.android.sdk.protocol.constants.UUIDs;
import us.nortera.android.sdk.protocol.payload.storage.StoragePacket;
import us.nortera.android.sdk.protocol.payload.storage.StorageRequestPacket;
import us.nortera.android.sdk.protocol.payload.storage.payload.GetDescriptionPSPacket;
import us.nortera.android.sdk.protocol.payload.storage.payload.GetValuePSPacket;
import us.nortera.android.sdk.protocol.payload.storage.payload.RestoreDefaultsPSPacket;
import us.nortera.android.sdk.protocol.payload.storage.payload.SetValuePSPacket;
import us.nortera.android.sdk.protocol.payload.storage.record.IntegerValue;
import us.nortera.android.sdk.protocol.payload.storage.record.PStorageRecordDescription;
import us.nortera.android.sdk.protocol.payload.storage.record.String32Value;

import static us.nortera.android.sdk.standin.StandInDie.le;

public class StorageTest extends StandInTestCase {

    /**
     * Set by enumerate or by the test; request sends to it, so it must be set first.
     */
    private Die die;

    private void request(int opcode, StoragePacket packet) {
        // The opcode leads the written payload; the StandInDie answers with that opcode plus one,
        // then a status.
        DiceController.sendPacket(new WriteRequest(UUIDs.PersistentStorage, new StorageRequestPacket(opcode, packet)), die);
    }

    /** Connects and enumerates the records, as the values' layouts need their descriptions. */
    private void enumerate() throws InterruptedException {
        die = connectStandIn();
        // Only handle 0 is requested, yet three descriptions are expected: the StandInDie holds
        // three records and fails any handle from 3 up.
        request(PSConstants.PS_OPC_GETDESCREQ, new GetDescriptionPSPacket(0));
        assertEquals(die, recorder.await("onPStorageCommunicationInitialized")[0]);
    }

    @Test
    public void enumeratesAndReadsEachRecordType() throws Exception {
        enumerate();
        // These checks mirror the StandInDie's record 0: writable, limited to 100, unit %; records
        // 1 and 2 are checked by their default values as text.
        assertEquals(3, die.valueDescriptions.size());
        PStorageRecordDescription<?> brightness = die.valueDescriptions.get(0);
        assertEquals("brightness", brightness.getName());
        assertEquals(Constants.PStorageType.PSTORAGE_TYPE_INT, brightness.getType());
        assertTrue(brightness.isWritable() && brightness.hasMaxValue());
        assertEquals(100, brightness.getMaxValue());
        assertEquals("%", brightness.getUnit());
        assertEquals("1,-2,3", die.valueDescriptions.get(1).getDefaultValue().toString());
        assertEquals("Stand-in", die.valueDescriptions.get(2).getDefaultValue().toString());

        // one storage request at a time: the read that follows each write fetches its reply
        Object[][] values = {{0, 80}, {1, "1,-2,3"}, {2, "Stand-in"}};
        // Each row is a handle and the value Recorder keeps for it, so it equals the recorded
        // arguments exactly.
        for (Object[] value : values) {
            request(PSConstants.PS_OPC_GETVALREQ, new GetValuePSPacket((Integer) value[0]));
            assertArrayEquals(value, recorder.await("onPStorageValueRead"));
        }
    }

    @Test
    public void writesAndRestoresDefaults() throws Exception {
        enumerate();
        // The StandInDie stores the four little-endian bytes of -5 as received, since their length
        // matches the int record's default.
        request(PSConstants.PS_OPC_SETVALREQ, new SetValuePSPacket(0, new IntegerValue(-5)));
        assertEquals(0, recorder.await("onPStorageValueWrite")[0]);
        assertArrayEquals(le(-5), standIn.recordValues[0]);

        // Restoring resets every record to its default, so handle 0 holds 80 again.
        request(PSConstants.PS_OPC_RESTOREDEFREQ, new RestoreDefaultsPSPacket());
        assertNull(recorder.await("onPStorageReset")[0]);
        assertArrayEquals(le(80), standIn.recordValues[0]);
    }

    @Test
    public void failedOperationsNameTheRecord() throws Exception {
        enumerate();
        // Handle 2 lacks the writable flag, so the StandInDie fails the write with status 1, and
        // the exception names the handle.
        request(PSConstants.PS_OPC_SETVALREQ, new SetValuePSPacket(2, new String32Value("renamed")));
        PStorageWriteException write = (PStorageWriteException) recorder.await("onPStorageOperationFailed")[0];
        assertEquals(2, write.getHandle());
        assertEquals(1, write.getStatus());

        // Handle 7 lies beyond the three records, so the read fails and names 7.
        request(PSConstants.PS_OPC_GETVALREQ, new GetValuePSPacket(7));
        assertEquals(7, ((PStorageReadException) recorder.await("onPStorageOperationFailed")[0]).getHandle());
    }

    @Test
    public void aDieWithoutStorageRefusesTheRequest() throws Exception {
        // The first storage write gets STATUS_UNKNOWN_UUID, reported through
        // onPStorageOperationFailed, and no description is stored.
        standIn.uuids.remove(UUIDs.PersistentStorage);
        die = connectStandIn();
        request(PSConstants.PS_OPC_GETDESCREQ, new GetDescriptionPSPacket(0));
        DieCommunicationException e = (DieCommunicationException) recorder.await("onPStorageOperationFailed")[0];
        assertEquals(Constants.Status.STATUS_UNKNOWN_UUID.index(), e.getStatus());
        assertTrue(die.valueDescriptions.isEmpty());
    }
}
