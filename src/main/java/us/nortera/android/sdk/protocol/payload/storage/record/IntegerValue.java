/*
 * Holds one int record value, writes it as four little-endian bytes and parses it from decimal
 * text.
 */
package us.nortera.android.sdk.protocol.payload.storage.record;

import java.nio.ByteBuffer;

public class IntegerValue implements Value
{
	private int value;
	
	public IntegerValue(int value)
	{
		this.value = value;
	}
	
	public int getValue()
	{
		return value;
	}

	@Override
	public ByteBuffer getData()
	{
		// Lowest byte goes first, so 0x12345678 is written as 78 56 34 12.
		ByteBuffer result = ByteBuffer.allocate(4);
		
		result.put((byte) (value & 0x0000000FF));
		result.put((byte) ((value & 0x00000FF00) >> 8));
		result.put((byte) ((value & 0x000FF0000) >> 16));
		result.put((byte) ((value & 0xFF000000) >> 24));

    	return result;
	}
	
	@Override
	public String toString()
	{
		return Integer.toString(this.value);
	}
	
	/**
	 * Gives null rather than throwing when the text is not a valid int, and also when it is null.
	 */
	public static IntegerValue fromString(String str)
	{
		try
		{
			return new IntegerValue(Integer.parseInt(str));
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}
}
