package us.nortera.android.sdk.protocol.payload.writeonly.animation;

import java.nio.ByteBuffer;

/**
 * One keyframe takes 6 bytes: flags, red, green, blue, then a 2-byte duration, least significant
 * byte first.
 */
public class NLedKeyframe
{
	/** Start of the sequence. */
	public static final int KFRAME_START = 0x01;

	/** End of the sequence. */
	public static final int KFRAME_END = 0x02;

	/** Mask of the mode bits. */

	public static final int KFRAME_MODE = 0x0C;

	/** No interpolation. */
	public static final int KFRAME_NORMAL = 0x00;

	/** RGB interpolation. */
	public static final int KFRAME_INTERPOLATE_RGB = 0x04;

	/** Wait for timeout. */
	public static final int KFRAME_KEEP = 0x08;

	/** Keyframe flags. */
	public int flags;
	/** Red component (0 to 255) */
	public int r;
	/** Green component (0 to 255)*/
	public int g;
	/** Blue component (0 to 255)*/
	public int b;
	/** Timeout */
	public int duration;

	public NLedKeyframe(int flags, int r, int g, int b, int duration) {
		super();
		this.flags = flags;
		this.r = r;
		this.g = g;
		this.b = b;
		this.duration = duration;
	}

	public ByteBuffer getData()
	{
		ByteBuffer result = ByteBuffer.allocate(getDataLength());

		// Only the low 8 bits of each value are sent. Colors of 0 to 255 fit, e.g. 200 is written
		// as 0xC8.
		result.put((byte) this.flags);
		result.put((byte) this.r);
		result.put((byte) this.g);
		result.put((byte) this.b);
		// A duration above 65535 keeps only its low 16 bits.
		result.put((byte) (this.duration & 0x000000FF));
		result.put((byte) ((this.duration & 0x0000FF00) >> 8));

		return result;
	}

	public int getDataLength()
	{
		return 6;
	}
}
