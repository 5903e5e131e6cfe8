package us.nortera.android.sdk.responsedata;

/**
 * Corresponds to PARAM_LED_STATE_DATA received from remote die.
 */
public class LedStateData {
	public long timestamp;
	/**
	 * Both numeric fields read zero until assigned; zero is not a marker for unset.
	 */
	public long animation_id;

	/** See {@link us.nortera.android.sdk.protocol.constants.Constants.LedAnimationType} **/
	public int type;

	/** See {@link us.nortera.android.sdk.protocol.constants.Constants.LedFace} **/
	public int mask;
}
