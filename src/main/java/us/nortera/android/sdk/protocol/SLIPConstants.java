/*
 * Byte values used for SLIP framing (the frame delimiter, the escape marker and its two escaped
 * substitutes), plus the end-of-stream read result.
 */
package us.nortera.android.sdk.protocol;

class SLIPConstants {
    static final int SLIP_FRAME = 0xC0;
    static final int ESC = 0xDB;
    static final int ESC_FRAME = ESC + 1; // = 0xDC
    static final int ESC_ESC = ESC + 2; // = 0xDD

    static final int NOTHING_TO_READ = -1;
}
