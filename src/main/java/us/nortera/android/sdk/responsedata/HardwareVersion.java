/*
 * Immutable; the bytes print as signed numbers, so 2 and 1 give "2.1", but 0xFF gives -1.
 */
package us.nortera.android.sdk.responsedata;

/**
 * Hardware version reported by a die as two bytes, printed as major.minor.
 */
public class HardwareVersion {
	private final byte major;
	private final byte minor;

	public HardwareVersion(byte major, byte minor) {
		this.major = major;
		this.minor = minor;
	}

	@Override
	public String toString() {
		return major + "." + minor;
	}
}
