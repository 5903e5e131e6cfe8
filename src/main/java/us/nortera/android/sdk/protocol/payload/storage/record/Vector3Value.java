/*
 * Holds a three-component vector record value, writes it as 12 bytes and parses it from text
 * through Vector3.
 */
package us.nortera.android.sdk.protocol.payload.storage.record;

import java.nio.ByteBuffer;

public class Vector3Value implements Value
{
	private Vector3 vector;
	
	public Vector3Value(Vector3 vector)
	{
		this.vector = vector;
	}
	
	public Vector3 getVector()
	{
		return vector;
	}

	@Override
	public ByteBuffer getData()
	{
		// x, y and z are written one after another as four little-endian bytes each, at offsets 0
		// to 3, 4 to 7 and 8 to 11; for example, x = 1 starts the buffer with 01 00 00 00.
		ByteBuffer result = ByteBuffer.allocate(12);
		
    	result.put((byte) (vector.x & 0x0000000FF));
    	result.put((byte) ((vector.x & 0x00000FF00) >> 8));
    	result.put((byte) ((vector.x & 0x000FF0000) >> 16));
    	result.put((byte) ((vector.x & 0xFF000000) >> 24));
    	
    	result.put((byte) (vector.y & 0x0000000FF));
    	result.put((byte) ((vector.y & 0x00000FF00) >> 8));
    	result.put((byte) ((vector.y & 0x000FF0000) >> 16));
    	result.put((byte) ((vector.y & 0xFF000000) >> 24));
    	
    	result.put((byte) (vector.z & 0x0000000FF));
    	result.put((byte) ((vector.z & 0x00000FF00) >> 8));
    	result.put((byte) ((vector.z & 0x000FF0000) >> 16));
    	result.put((byte) ((vector.z & 0xFF000000) >> 24));
    	
    	return result;
	}
	
	public static Vector3Value fromString(String str)
	{
		// A null from Vector3.fromString is passed on as null instead of being wrapped.
		Vector3 v = Vector3.fromString(str);
		if (v != null)
			return new Vector3Value(v);
		
		return null;
	}
	
	@Override
	public String toString()
	{
		return vector.toString();
	}
}
