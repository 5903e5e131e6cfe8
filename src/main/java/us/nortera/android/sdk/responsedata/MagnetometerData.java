package us.nortera.android.sdk.responsedata;

/**
 * Corresponds to PARAM_MAG_DATA received from remote die.
 */
public class MagnetometerData {
	/**
	 * Plain public fields with no checks, so readers must accept any value stored.
	 */
	public long timestamp;
	public int x;
	public int y;
	public int z;

	/** See {@link us.nortera.android.sdk.protocol.constants.Constants.MagnetometerReadoutType} **/
	public int flags;
}
