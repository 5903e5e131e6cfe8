package us.nortera.android.sdk.responsedata;

/**
 * Corresponds to PARAM_ACCEL_DATA received from remote die.
 */
public class AccelerometerData {
	/**
	 * Plain public fields with no checks, so readers must accept any value stored.
	 */
	public long timestamp;
	public int x;
	public int y;
	public int z;

	/** See {@link us.nortera.android.sdk.protocol.constants.Constants.AccelerometerReadoutType} **/
	public int flags;
}
