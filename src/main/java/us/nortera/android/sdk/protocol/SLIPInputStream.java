package us.nortera.android.sdk.protocol;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Map;

import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.protocol.basic.DicePacket;
import us.nortera.android.sdk.protocol.basic.FailSafePacket;

/**
 * Splits the byte stream into SLIP frames and turns each one into a DicePacket through a factory
 * chosen by its first byte.
 */
public class SLIPInputStream extends BufferedInputStream {

	private static final String TAG = SLIPInputStream.class.getSimpleName();

	/**
	 * A decoded frame must fit the stream's internal buffer size. Longer frames are dropped whole.
	 */
	private ByteBuffer parsedBuffer = ByteBuffer.allocate(buf.length);
	
	public SLIPInputStream(InputStream in) {
		super(in);
	}

	/**
	 * Returns null for empty or one-byte frames, so callers must handle null. The lookup key is
	 * the signed opcode byte, so 0xC5 is keyed as (byte) -59.
	 */
	public DicePacket readPacket(Die caller, Map<Byte, DicePacketFactory<?>> readers) throws IOException {
		DicePacket packet = null;
		byte[] b = readPacket();
        if(b != null && b.length != 1) {

                // valid packet is guaranted - there is an opcode in the beginning
                byte opcode = b[0];
                DicePacketFactory<?> reader = readers.get(opcode);
                if (reader == null) {
                    // Unknown opcodes still produce a packet, which keeps the raw bytes instead of
                    // dropping them.
                    reader = FailSafePacket.CREATOR;
                }
                packet = reader.readPacket(caller, b);
                // Set after parsing, because the factories build packets with the no-raw-bytes
                // constructors.
                packet.setRawData(b);
		}
        return packet;
	}

	/**
	 * Copies out the decoded bytes, then resets the position so the next frame starts at index 0.
	 */
	private byte[] prepareResult() {
		byte[] result = new byte[parsedBuffer.position()];
		parsedBuffer.position(0);
		parsedBuffer.get(result, 0, result.length);

        parsedBuffer.rewind();
		return result;
	}

	/**
	 * Blocks until a non-empty frame ends. Delimiters with nothing before them, such as the
	 * leading delimiter SLIPOutputStream writes, are skipped. Throws EOFException at end of
	 * stream.
	 */
	private byte[] readPacket() throws IOException {
		int c;
		boolean overflow = false;
		while (true) {
			c = read();
			switch (c) {
			case SLIPConstants.NOTHING_TO_READ:
				throw new EOFException("End of stream");
			case SLIPConstants.SLIP_FRAME:
				// The overflow flag stays set until the closing delimiter, so the tail of an
				// oversized frame is never returned as a packet.
				if (overflow) {
					// frame did not fit into the buffer - drop it
					parsedBuffer.clear();
					overflow = false;
					break;
				}
				if (parsedBuffer.position() > 0) {
					return prepareResult();
				}
				break;
			// Only ESC_FRAME and ESC_ESC are valid after ESC. Any other byte drops both bytes.
			case SLIPConstants.ESC:
				c = read();
				switch (c) {
				case SLIPConstants.ESC_FRAME:
					c = SLIPConstants.SLIP_FRAME;
					break;
				case SLIPConstants.ESC_ESC:
					c = SLIPConstants.ESC;
					break;
                default:
                    // invalid packet byte - skip it
                    continue;
				}
			// Decoded escape values fall through to here and are stored like plain bytes.
			default:
				if (!parsedBuffer.hasRemaining()) {
					overflow = true;
				} else {
					parsedBuffer.put((byte) c);
				}
				break;
			}
		}
	}

}
