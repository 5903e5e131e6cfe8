package us.nortera.android.sdk.responsedata;

/**
 * Corresponds to PARAM_FACE_DATA received from remote die.
 */
public class FaceData {
	/**
	 * Zero until assigned, so an unset value looks like a real one.
	 */
	public long timestamp;

	/** See {@link us.nortera.android.sdk.constants.DiceConstants.Face} **/
	public int face;
}
