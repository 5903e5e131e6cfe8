/*
 * Holds a text record value and writes it as a fixed 32-byte field.
 */
package us.nortera.android.sdk.protocol.payload.storage.record;

import java.nio.ByteBuffer;

public class String32Value implements Value
{
	private String str;
	
	public String32Value(String str)
	{
		this.str = str;
	}
	
	public String getString()
	{
		return str;
	}

	@Override
	public ByteBuffer getData()
	{
		// Each char keeps only its low 8 bits. Text longer than 32 chars is cut off, and shorter
		// text is padded with zero bytes, so "abc" yields 3 bytes and then 29 zeros.
		ByteBuffer result = ByteBuffer.allocate(32);
		
		for (int i = 0; i < 32; ++i)
			if (i < this.str.length())
				result.put((byte) this.str.charAt(i));
			else
				result.put((byte) 0);
    	
    	return result;
	}
	
	@Override
	public String toString()
	{
		return this.str;
	}
	
	public static String32Value fromString(String str)
	{
		if (str == null)
			return null;
		
		return new String32Value(str);
	}
}
