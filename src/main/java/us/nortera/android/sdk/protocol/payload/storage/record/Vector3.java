/*
 * Mutable three-int record; toString and fromString convert it to and from text.
 */
package us.nortera.android.sdk.protocol.payload.storage.record;

/**
 * Three signed ints. The text form is "x,y,z", e.g. "1,-2,3".
 */
public class Vector3
{
	public int x;
	public int y;
	public int z;

	@Override
	public String toString()
	{
		return x + "," + y + "," + z;
	}

	/**
	 * Returns null for text that is not three decimal ints separated by commas.
	 */
	public static Vector3 fromString(String str)
	{
		if (str == null)
			return null;

		// A trailing comma, as in "1,2,", yields only two parts because split drops trailing empty
		// strings, so the method returns null.
		String[] parts = str.split(",");
		if (parts.length != 3)
			return null;

		try
		{
			Vector3 result = new Vector3();
			// trim lets "1, -2, 3" parse as well, and an out-of-range value ends in the catch and
			// returns null.
			result.x = Integer.parseInt(parts[0].trim());
			result.y = Integer.parseInt(parts[1].trim());
			result.z = Integer.parseInt(parts[2].trim());
			return result;
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}
}
