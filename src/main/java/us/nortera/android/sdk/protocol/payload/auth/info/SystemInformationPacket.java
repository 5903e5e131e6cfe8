/*
 * Decodes the die's system-information reply and uses its software major version to decide whether
 * the die passes authentication. The factory's readPacket fills a fresh packet through fromBytes,
 * and handleReadResponse then copies every decoded field onto the Die before acting, so decoding
 * must come first. If the status is zero and the major version is supported, the die is marked
 * authenticated and listeners are told the connection is established. Any other outcome marks the
 * die failed, kills it and reports a failure with an exception. Both paths stop the authentication
 * timer through disableAuthTimerConditionally.
 */
package us.nortera.android.sdk.protocol.payload.auth.info;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.AuthenticationException;
import us.nortera.android.sdk.exception.UnsupportedSoftwareVersion;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;
import us.nortera.android.sdk.responsedata.HardwareVersion;
import us.nortera.android.sdk.responsedata.SoftwareVersion;

public class SystemInformationPacket extends DataPacket {

	/**
	 * Each flag is a distinct power of two, so flags can be combined with bitwise OR; for example
	 * LED | BLUETOOTH gives 72.
	 */
	public class Module {
		//modules:  1 - BATTERY
		//          2 - CAPACITY
		//          4 - I2C
		//          8 - LED
		//         16 - ACCELEROMETER
		//         32 - MAGNETOMETER
		//         64 - BLUETOOTH
		//        128 - RADIO
		public static final int BATTERY = 1;
		public static final int CAPACITY = 2;
		public static final int I2C = 4;
		public static final int LED = 8;
		public static final int ACCELEROMETER = 16;
		public static final int MAGNETOMETER = 32;
		public static final int BLUETOOTH = 64;
		public static final int RADIO = 128;
	}

	@SuppressWarnings("unused")
	private static final String TAG = SystemInformationPacket.class.getSimpleName();

	private int[] uid = new int[3];
	private int dieStatus;
	private long model;
	private SoftwareVersion softwareVersion;
	private HardwareVersion hardwareVersion;
	private int ledCount;
	private int faceCount;
	private int anim_fps;	

	public SystemInformationPacket() {
	}

	@Override
	public ByteBuffer fromBytes(Die die, byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data);

		// Every multi-byte field is read little-endian, with the first byte lowest. The 0xff mask
		// stops sign extension; for example, bytes 0x01,0x00,0x00,0x80 give 0x80000001, which is
		// negative as an int. The fixed layout is 12 UID bytes, then 4 status bytes, 4
		// software-version bytes, 2 hardware-version bytes and 3 single bytes, 25 in all.
		this.uid[0] = (buffer.get() & 0xff) | (buffer.get() & 0xff) << 8
				| (buffer.get() & 0xff) << 16 | (buffer.get() & 0xff) << 24;
		this.uid[1] = (buffer.get() & 0xff) | (buffer.get() & 0xff) << 8
				| (buffer.get() & 0xff) << 16 | (buffer.get() & 0xff) << 24;
		this.uid[2] = (buffer.get() & 0xff) | (buffer.get() & 0xff) << 8
				| (buffer.get() & 0xff) << 16 | (buffer.get() & 0xff) << 24;

		this.dieStatus = (buffer.get() & 0xff) | (buffer.get() & 0xff) << 8
				| (buffer.get() & 0xff) << 16 | (buffer.get() & 0xff) << 24;

		// Java evaluates arguments left to right, so the two signed bytes and then the 16-bit
		// little-endian value are taken in wire order.
		this.softwareVersion = new SoftwareVersion(buffer.get(), buffer.get(),
				(buffer.get() & 0xff) | (buffer.get() & 0xff) << 8);
		this.hardwareVersion = new HardwareVersion(buffer.get(), buffer.get());

		// Counts and frame rate are unsigned single bytes in the range 0 to 255.
		this.ledCount = buffer.get() & 0xff;
		this.faceCount = buffer.get() & 0xff;
		this.anim_fps = buffer.get() & 0xff;
		
		// older firmware may omit the model number; default to model 1
		try{
			// If the payload stops at 25 bytes, or ends anywhere within the last four, a get
			// throws BufferUnderflowException and the catch applies the default. A payload shorter
			// than 25 bytes fails earlier and is not caught here.
			this.model = (buffer.get() & 0xff) | (buffer.get() & 0xff) << 8
					| (buffer.get() & 0xff) << 16 | (buffer.get() & 0xff) << 24;
		} catch (Exception ex) {
			this.model = 1;
		}

		// The position is 29 when the model bytes were present.
		return buffer;
	}

	@Override
	public void handleReadResponse(Die die, int status) {
		// Zero is the only status treated as a successful read.
		if (status == 0) { // update Die info
			die.setLedCount(this.ledCount);
			die.setSoftwareVersion(this.softwareVersion);
			die.setHardwareVersion(this.hardwareVersion);
			die.setFaceCount(this.faceCount);
			die.setAnimFps(this.anim_fps);
			die.setUID(this.uid);
			die.setStatus(this.dieStatus);
			die.setModelNumber(this.model);

			// WARNING - SDK will be fully initialized if the die successfully
			// authenticated.
			//
			boolean svmatch = (DiceController.getMaxSupportedMajorSoftwareVersion()
					.getMajor() >= softwareVersion.getMajor()); 
			// Only major numbers are compared, and the die passes when its major is at most the
			// supported maximum. For example, a maximum of 2 accepts majors 0 to 2 and rejects 3,
			// whatever the minor is.
			if (svmatch) {
				DiceController.markDieAsAuthenticated(die);
				DiceController.disableAuthTimerConditionally();
				DiceControllerNotifier.notifyConnectionListenersConnectionEstablished(die);
			} else {
				// On failure the die is marked failed and killed, and the timer is stopped, before
				// listeners are notified.
				DiceController.markDieAsFailure(die);
				DiceController.kill(die);
				DiceController.disableAuthTimerConditionally();
				DiceControllerNotifier.notifyConnectionListenersConnectionFailed(die,
						new UnsupportedSoftwareVersion(die, this.softwareVersion));
			}
		} else {
			// A nonzero read status runs the same failure sequence but reports the status code
			// inside an AuthenticationException.
			DiceController.markDieAsFailure(die);
			DiceController.kill(die);
			DiceController.disableAuthTimerConditionally();
			DiceControllerNotifier.notifyConnectionListenersConnectionFailed(
							die,
							new AuthenticationException("Die " + die.getAddress()
									+ "has failed to authenticate: Status: " + status));            
		}
	}

	/**
	 * getInstance returns an empty packet whose versions are null and whose UID entries are zero
	 * until fromBytes runs.
	 */
	public static final DataPacketFactory<SystemInformationPacket> CREATOR = new DataPacketFactory<SystemInformationPacket>() {

		@Override
		public SystemInformationPacket readPacket(Die die, byte[] data) {
			SystemInformationPacket ret = new SystemInformationPacket();
			ret.fromBytes(die, data);
			return ret;
		}

		@Override
		public SystemInformationPacket getInstance() {
			return new SystemInformationPacket();
		}
		
	};

}
