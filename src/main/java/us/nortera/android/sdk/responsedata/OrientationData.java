package us.nortera.android.sdk.responsedata;

/**
 * Corresponds to PARAM_ORIENTATION_DATA received from remote die.
 */
public class OrientationData {
	public long timestamp;
	/**
	 * Stored as ints with no range check by this class.
	 */
	public int pitch;
	public int roll;
	public int yaw;
}
