/*
 * Lets each record type give its stored bytes through getData.
 */
package us.nortera.android.sdk.protocol.payload.storage.record;

import java.nio.ByteBuffer;

/**
 * A persistent storage record value, encoded as the die stores it.
 */
public interface Value
{
	public ByteBuffer getData();
}
