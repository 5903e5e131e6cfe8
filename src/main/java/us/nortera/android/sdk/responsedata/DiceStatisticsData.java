/*
 * Holds statistics reported by the die: per-face roll counts in rolls, roll totals, timing
 * counters and authorization, wake-up and charging counts.
 */
package us.nortera.android.sdk.responsedata;

/**
 * Corresponds to PARAM_DICE_STATISTICS_DATA received from remote die.
 */
public class DiceStatisticsData {
	public long[] rolls;
	public long validRolls;
	public long totalRolls;
	public long chargingTime;
	public long rollTime;
	public long connectedTime;
	public long wakeupCount;
	public long timesAuthorized;
	public long chargingCycles;
}
