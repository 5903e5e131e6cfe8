/*
 * Mutable holder with a long timestamp and three public int axes.
 */
package us.nortera.android.sdk.responsedata;

/**
 * Corresponds to PARAM_TAP_DATA received from remote die.
 */
public class TapData {
	public long timestamp;
	public int x;
	public int y;
	public int z;
}
