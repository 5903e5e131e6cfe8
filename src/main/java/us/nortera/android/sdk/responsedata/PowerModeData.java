package us.nortera.android.sdk.responsedata;

import us.nortera.android.sdk.protocol.constants.Constants;

/**
 * Corresponds to PARAM_POWER_MODE_DATA received from remote die.
 */
public class PowerModeData {
	public long timestamp;

	/**
	 * Null until assigned; switching on a null enum throws NullPointerException.
	 */
	public Constants.PowerMode mode;

}
