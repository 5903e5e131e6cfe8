/*
 * Holds the eight-entry key that answers a die's challenge and serializes it for the write to
 * UUIDs.Key. On the write response it either asks the die for its verdict by reading
 * UUIDs.ChallengeStatus or fails the connection. The entries are filled through setKey, and
 * getData then turns them into bytes.
 */
package us.nortera.android.sdk.protocol.payload.auth;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.AuthenticationException;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;
import us.nortera.android.sdk.protocol.basic.ReadRequest;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.constants.UUIDs;

public class AuthenticateKeyPacket extends DataPacket
{
    // tag
    private static final String TAG = AuthenticateKeyPacket.class.getSimpleName();
    /* fields */
    private int[] key = new int[8];

    /* custom creator */
    public final static DataPacketFactory<AuthenticateKeyPacket> CREATOR = new DataPacketFactory<AuthenticateKeyPacket>()
    {
        @Override
        public AuthenticateKeyPacket readPacket(Die die, byte[] source)
        {
            AuthenticateKeyPacket res = new AuthenticateKeyPacket();
            res.fromBytes( die, source );
            return res; 
        }

        @Override
        public AuthenticateKeyPacket getInstance(){
            return new AuthenticateKeyPacket();
        }
    };

    /* getters & setters */
    public void setKey(int index, int b)
    {
        key[index] = b;
    }

    @Override
    public ByteBuffer getData()
    {
        // One byte per key entry, so eight bytes in all; each int is cast to its low byte, e.g.
        // 0x1A5 is sent as 0xA5.
        ByteBuffer packetsource = ByteBuffer.allocate(key.length);
        for(int k : key)
        {
            packetsource.put((byte)k);
        }
        return packetsource;
    }
	
    @Override
    public void handleWriteResponse(Die die, int status)
    {
        // Only a successful write moves on to reading the verdict; any other status ends the
        // connection and puts the status in the exception message.
        if( status == Constants.Status.STATUS_OK.index() )
        {
            DiceController.sendPacket( new ReadRequest( UUIDs.ChallengeStatus ), die );
        } else {
            DiceController.markDieAsFailure( die );
            DiceController.kill( die );
            DiceController.disableAuthTimerConditionally();
            DiceControllerNotifier.notifyConnectionListenersConnectionFailed( die, new AuthenticationException( "Die " + die.getAddress() + " has failed to write authentication key: Status: " + status ) );
        }
    }
}
