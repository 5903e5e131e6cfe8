package us.nortera.android.sdk.responsedata;

/**
 * Corresponds to PARAM_PROX_DATA received from remote die.
 */
public class ProximityData {
	public long timestamp;

	/**
	 * Null until assigned; this class does not fix its length.
	 */
	public int[] readouts;
}
