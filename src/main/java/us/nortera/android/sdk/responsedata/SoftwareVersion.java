/*
 * Immutable triple in which only the major part has a getter; for example, 1, 4 and 513 print as
 * "1.4.513".
 */
package us.nortera.android.sdk.responsedata;

/**
 * Software version reported by a die, printed as major.minor.build.
 */
public class SoftwareVersion {
	private final int major;
	private final int minor;
	private final int build;

	public SoftwareVersion(int major, int minor, int build) {
		this.major = major;
		this.minor = minor;
		this.build = build;
	}

	public int getMajor() {
		return major;
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + build;
	}
}
