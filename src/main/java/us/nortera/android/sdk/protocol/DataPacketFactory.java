/*
 * Contract for turning raw bytes received for a Die into a DataPacket subtype, or for producing a
 * blank instance without parsing.
 */
package us.nortera.android.sdk.protocol;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.basic.DataPacket;

public interface DataPacketFactory<DataType extends DataPacket> {
    public DataType readPacket(Die caller, byte[] data);
    public DataType getInstance();
}
