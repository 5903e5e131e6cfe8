/*
 * Serializes an LED animation as a 7-byte header followed by the bytes of each sequence in array
 * order.
 */
package us.nortera.android.sdk.protocol.payload.writeonly.animation;

import java.nio.ByteBuffer;

public class NLedAnimation
{
	public long anim_id;
	public int reapet_count;
	public int priority;
	public NLedSequence[] seq;
	
	/**
	 * Arguments come as priority and then repeat count, the reverse of the field order.
	 */
	public NLedAnimation(int animation_id, int priority, int reapet_count,
			NLedSequence[] seq) {
		super();
		this.anim_id = animation_id;
		this.reapet_count = reapet_count;
		this.priority = priority;
		this.seq = seq;
	}

	public ByteBuffer getData()
	{
		ByteBuffer result = ByteBuffer.allocate(getDataLength());
		
    	// Header layout: anim_id as four little-endian bytes, then priority, sequence count and
    	// repeat count as one byte each, keeping only their low 8 bits.
    	result.put((byte) (this.anim_id & 0x00000000FF));
    	result.put((byte) ((this.anim_id & 0x000000FF00) >> 8));
    	result.put((byte) ((this.anim_id & 0x0000FF0000) >> 16));
    	result.put((byte) ((this.anim_id & 0xFFFFFFFFFF000000L) >> 24));
    	result.put((byte) this.priority);
    	result.put((byte) this.seq.length);
    	result.put((byte) this.reapet_count);

        for (int i = 0; i < this.seq.length; ++i)
        	result.put(this.seq[i].getData().array());
    	
    	return result;
	}
	
	public int getDataLength()
	{
		// Size of the header; two sequences of one keyframe each give 7 + 11 + 11 = 25 bytes.
		int byteLength = 7;
        
        for(int i = 0; i < this.seq.length; i++)
     	   byteLength += this.seq[i].getDataLength();
        
        return byteLength;
	}
}
