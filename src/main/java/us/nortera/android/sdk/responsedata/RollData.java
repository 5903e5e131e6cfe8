package us.nortera.android.sdk.responsedata;

/**
 * Corresponds to PARAM_ROLL_DATA received from remote die.
 */
public class RollData {
	public long timestamp;

	/** See {@link us.nortera.android.sdk.constants.DiceConstants.Face} **/
	public int face;

	/**
	 * Zero until assigned; this class fixes no unit for it.
	 */
	public int duration;

	/** See {@link us.nortera.android.sdk.protocol.constants.Constants.RollFlag} **/
	public int flags;
}
