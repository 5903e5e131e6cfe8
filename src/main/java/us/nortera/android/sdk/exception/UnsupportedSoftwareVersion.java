/*
 * Checked exception that keeps both the die and the version it reported, so a handler can show
 * both; the message names the die's address and the version in major.minor.build form.
 */
package us.nortera.android.sdk.exception;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.responsedata.SoftwareVersion;

/**
 * A die runs a software major version above the one this SDK supports.
 */
public class UnsupportedSoftwareVersion extends Exception {

    private final Die die;
    private final SoftwareVersion softwareVersion;

    public UnsupportedSoftwareVersion(Die die, SoftwareVersion softwareVersion) {
        // The die must not be null, because its address is read while the message is built.
        super("Die " + die.getAddress() + " runs unsupported software version " + softwareVersion);
        this.die = die;
        this.softwareVersion = softwareVersion;
    }

    public Die getDie() {
        return die;
    }

    public SoftwareVersion getSoftwareVersion() {
        return softwareVersion;
    }
}
