/*
 * Frames packets in SLIP form. Every write wraps the bytes between two delimiter bytes and escapes
 * any delimiter or escape byte inside them. The finished frame then goes to the wrapped stream in
 * a single call.
 */
package us.nortera.android.sdk.protocol;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import us.nortera.android.sdk.protocol.basic.DicePacket;

public class SLIPOutputStream extends FilterOutputStream {

	private static final String TAG = SLIPOutputStream.class.getSimpleName();

	public SLIPOutputStream(OutputStream out) {
		super(out);
	}

	public void writePacket(DicePacket packet) throws IOException {
        if(packet != null) {
		    write(packet.getData().array());
		} else {
            // A null packet still produces a frame of just two delimiters, which SLIPInputStream
            // skips as empty.
            write(new byte[] {});
        }
		flush();
	}

	@Override
	public void write(byte[] data) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(1024);
		buffer.put((byte) SLIPConstants.SLIP_FRAME);
		for (byte b : data) {
            // Masks the byte to 0..255 so it can match the unsigned constants; 0xC0 read as a
            // signed byte is -64.
            int c = b & 0xFF;
			switch (c) {
			case SLIPConstants.SLIP_FRAME:
				buffer.put((byte) SLIPConstants.ESC);
				buffer.put((byte) SLIPConstants.ESC_FRAME);
				break;
			case SLIPConstants.ESC:
				buffer.put((byte) SLIPConstants.ESC);
				buffer.put((byte) SLIPConstants.ESC_ESC);
				break;
			default:
				buffer.put(b);
				break;
			}
		}
		buffer.put((byte) SLIPConstants.SLIP_FRAME);

		out.write(buffer.array(), 0, buffer.position());
	}

}
