package us.nortera.android.sdk.responsedata;

/**
 * Corresponds to PARAM_TOUCH_DATA received from remote die.
 */
public class TouchData {
	public long timestamp;
	/**
	 * Both masks read zero until assigned; zero is not a marker for unset.
	 */
	public int current_state_mask;
	public int change_mask;
}
