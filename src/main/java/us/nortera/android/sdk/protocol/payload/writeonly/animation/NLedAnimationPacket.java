/*
 * Carries LED animations in both directions. To send, getData appends the animation's bytes after
 * the base DataPacket bytes. To receive, CREATOR builds an empty packet and fromBytes parses a
 * 13-byte LED state into listLedData. The read-response and notification handlers then pass
 * listLedData to DiceControllerNotifier, so fromBytes must run before them or they report null.
 * Write outcomes are reported separately, either as success or as a DieCommunicationException.
 */
package us.nortera.android.sdk.protocol.payload.writeonly.animation;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.DieCommunicationException;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.responsedata.LedStateData;

public class NLedAnimationPacket extends DataPacket {

	/** Status of action. */
	private int status;
	
	/** Get status of request. */
	public int getStatus()
	{
		return status;
	}
	
	 /** Mask bit of led 1. */
	public static final int LED_1 = 0x001;
	
	 /** Mask bit of led 2. */
	public static final int LED_2 = 0x002;
	
    /** Mask bit of led 3. */
	public static final int LED_3 = 0x004;
	
    /** Mask bit of led 4. */
	public static final int LED_4 = 0x008;
	
    /** Mask bit of led 5. */
	public static final int LED_5 = 0x010;
	
    /** Mask bit of led 6. */
	public static final int LED_6 = 0x020;
	
    /** Mask of all 6 leds. */
    public static final int LED_ALL =  LED_1 + LED_2 + LED_3 + LED_4 + LED_5 + LED_6;
    
	/**
	 * Set only by the one-argument constructor, and getData needs it to be non-null.
	 */
	private NLedAnimation animation;
	/**
	 * Filled by fromBytes and read by the notification and read-response handlers.
	 */
	public LedStateData listLedData;

	public NLedAnimationPacket()
	{
		super();
	}

	public NLedAnimationPacket(NLedAnimation animation)
	{
		super();
		this.animation = animation;  
	}
	
	/**
	 * readPacket parses the data right away, so each packet it returns already carries
	 * listLedData.
	 */
	public final static DataPacketFactory<NLedAnimationPacket> CREATOR = new DataPacketFactory<NLedAnimationPacket>()
	{

		@Override
		public NLedAnimationPacket readPacket(Die die, byte[] data) {
			NLedAnimationPacket packet = new NLedAnimationPacket();
			packet.fromBytes(die, data);
			return packet;
		}

		@Override
		public NLedAnimationPacket getInstance()
		{
			return new NLedAnimationPacket();
		}
	};	

	@Override
	public ByteBuffer getData()
	{
		ByteBuffer parent = super.getData();
		// The result is sized as the parent's capacity plus the animation's length, and both parts
		// are copied whole from their backing arrays.
		parent.rewind();
		
		ByteBuffer result = ByteBuffer.allocate(parent.capacity() + animation.getDataLength());

		result.put(parent.array());
		result.put(animation.getData().array());

		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof NLedAnimationPacket))
			return false;
		
		NLedAnimationPacket lp = (NLedAnimationPacket)o;
		
		// NLedAnimation defines no equals of its own, so two animations match only when they are
		// the same object or both null.
		return ((this.animation == null && lp.animation == null) || (this.animation != null && this.animation.equals(lp.animation)))
				&& this.status == lp.status;
	}

	@Override
	public void handleWriteResponse(Die die, int status) {
		DieCommunicationException error = null;
		// Status 0 means success; any other value is reported as a failure carrying that status.
		if (status != 0)
			error = new DieCommunicationException("Running led animation failed", status);
		
		DiceControllerNotifier.notifyDiceResponseListenersLedAnimationStatus(die, error);
	}

	@Override
	public ByteBuffer fromBytes(Die die,byte[] data) {
		
		ByteBuffer buffer  = ByteBuffer.wrap(data);
		
		LedStateData result  = new LedStateData();
		// Read as four little-endian bytes and masked to an unsigned long, so the bytes FF FF FF
		// FF give 4294967295 rather than -1.
		result.timestamp = (((buffer.get()) & 0xFF)
                | (((buffer.get()) & 0xFF) << 8) 
                | (((buffer.get()) & 0xFF) << 16) 
                | (((buffer.get()) & 0xFF) << 24)) & 0xFFFFFFFFL;
		
		// Unlike the timestamp, animation_id and mask stay signed ints.
		result.animation_id = (((buffer.get()) & 0xFF)
                | (((buffer.get()) & 0xFF) << 8) 
                | (((buffer.get()) & 0xFF) << 16) 
                | (((buffer.get()) & 0xFF) << 24));
		
		result.mask = (((buffer.get()) & 0xFF)
                | (((buffer.get()) & 0xFF) << 8) 
                | (((buffer.get()) & 0xFF) << 16) 
                | (((buffer.get()) & 0xFF) << 24));
		
		// With this final one-byte type the record is 13 bytes long; shorter data makes
		// ByteBuffer.get throw BufferUnderflowException.
		result.type = ((buffer.get()) & 0xFF);
		
		listLedData = result;
		
		// Returned positioned just after the 13 parsed bytes.
		return buffer;
	}

	@Override
	public void handleNotification(Die die) {
		DiceControllerNotifier.notifyAnimationFinished(die, listLedData, null);
	}

	@Override
	public void handleReadResponse(Die die, int status) {
		if (status == 0) {
			DiceControllerNotifier.notifyAnimationFinished(die, listLedData, null);
		} else {
			DiceControllerNotifier.notifyAnimationFinished(die, listLedData, new DieCommunicationException("Read failed", status));
		}		
	}

	@Override
	public void handleNotifyResponse(Die die, int status) {
		DiceControllerNotifier.notifyDiceResponseListenersEventControlStatus(
				die, status, Constants.DataSource.DATA_SOURCE_LED_STATE);
	}

}
