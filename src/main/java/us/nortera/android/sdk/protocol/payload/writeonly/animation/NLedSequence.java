/*
 * Serializes one LED sequence as a 5-byte header followed by each keyframe's 6 bytes in order.
 */
package us.nortera.android.sdk.protocol.payload.writeonly.animation;

import java.nio.ByteBuffer;

public class NLedSequence
{

    /** Led mask */
    public long mask;
    /** Repeat count */
    public int reapet_count;
    /** Animation keyframes. */
    public NLedKeyframe[] kframes;

	public NLedSequence(long mask, NLedKeyframe[] kframes)
	{
		super();
		this.mask = mask;
		this.kframes = kframes;
	}

	public ByteBuffer getData()
	{
		ByteBuffer result = ByteBuffer.allocate(getDataLength());

    	// Header: the mask as four little-endian bytes, then the keyframe count as one byte.
    	result.put((byte) (this.mask & 0x00000000FF));
    	result.put((byte) ((this.mask & 0x000000FF00) >> 8));
    	result.put((byte) ((this.mask & 0x0000FF0000) >> 16));
    	result.put((byte) ((this.mask & 0xFFFFFFFFFF000000L) >> 24));
    	result.put((byte) this.kframes.length);

       for (int i = 0; i < this.kframes.length; ++i)
    	   result.put(this.kframes[i].getData().array());

    	return result;
	}

	public int getDataLength()
	{
		// Size of the header; three keyframes give 5 + 3 × 6 = 23 bytes, which is exactly what
		// getData allocates and fills.
		int byteLength = 5;
        
        for(int i = 0; i < this.kframes.length; i++)
     	   byteLength += this.kframes[i].getDataLength();
        
        return byteLength;
	}
}
