package us.nortera.android.sdk.responsedata;

/**
 * Corresponds to PARAM_TEMP_DATA received from remote die.
 */
public class TemperatureData {
	public long timestamp;

	/**
	 * Reads 0.0 until assigned, which looks like a real reading.
	 */
	public float temperature;
}
