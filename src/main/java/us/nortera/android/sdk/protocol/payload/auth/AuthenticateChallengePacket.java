/*
 * Carries the challenge a die sends and starts the authentication handshake in reply. The factory
 * creates a packet and parses the received bytes into a 32-bit challenge. handleReadResponse then
 * either writes a generated key to UUIDs.Key, recording the send time for the die, or tears the
 * die down and reports a failure to connection listeners. The handshake continues in
 * AuthenticateKeyPacket and then AuthenticateStatusPacket, each step triggered by the response to
 * the one before.
 */
package us.nortera.android.sdk.protocol.payload.auth;

import java.nio.ByteBuffer;

import us.nortera.android.sdk.DiceController;
import us.nortera.android.sdk.DiceControllerNotifier;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.exception.AuthenticationException;
import us.nortera.android.sdk.protocol.DataPacketFactory;
import us.nortera.android.sdk.protocol.basic.DataPacket;
import us.nortera.android.sdk.protocol.basic.WriteRequest;
import us.nortera.android.sdk.protocol.constants.Constants;
import us.nortera.android.sdk.protocol.constants.UUIDs;

public class AuthenticateChallengePacket extends DataPacket
{
    // tag
    private static final String TAG = AuthenticateChallengePacket.class.getSimpleName();

    /* fields */
    private int challenge;

    /* custom creator */
    public final static DataPacketFactory<AuthenticateChallengePacket> CREATOR = new DataPacketFactory<AuthenticateChallengePacket>()
    {
        @Override
        public AuthenticateChallengePacket readPacket(Die die, byte[] source)
        {
            AuthenticateChallengePacket res = new AuthenticateChallengePacket();
            res.fromBytes( die, source );
            return res; 
        }

        @Override
        public AuthenticateChallengePacket getInstance(){
            return new AuthenticateChallengePacket();
        }
    };

    @Override
    public ByteBuffer fromBytes( Die die, byte[] source )
    {
        // The four challenge bytes are read from the buffer the base class returns, least
        // significant byte first.
        ByteBuffer res = super.fromBytes(die, source);
        int b1, b2, b3, b4;
                
        // Masking with 0xff stops sign extension: byte 0x80 would otherwise become 0xFFFFFF80 and
        // overwrite the higher bytes when ORed. Bytes 01 02 03 04 give 0x04030201.
        b1 = res.get() & 0xff;
        b2 = res.get() & 0xff; 
        b3 = res.get() & 0xff; 
        b4 = res.get() & 0xff;
        setChallengeValue(b1 | (b2 << 8) | (b3 << 16) | (b4 << 24));
        return res;
    }

    /* getters & setters */
    private void setChallengeValue(int b)
    {
        this.challenge = b;
    }

    public int getChallengeValue()
    {
        return this.challenge;
    }
    
    @Override
    public void handleReadResponse(Die die, int status)
    {		
        /* check if the die has been killed, in the meantime */
        boolean toBeKilled = die.isKill();
        
        /* on success */
        if( status == Constants.Status.STATUS_OK.index() && !toBeKilled )
        {
            AuthenticateKeyPacket response = DiceController.generateAuthenticationResponsePacket( this.challenge );
            // The send time is recorded for this die just before the key write goes out.
            DiceController.setAuthenticationPacketSentTime( die, System.currentTimeMillis() );
            DiceController.sendPacket( new WriteRequest( UUIDs.Key, response ), die );
        } else {
            DiceController.markDieAsFailure( die );
            DiceController.kill( die );
            DiceController.disableAuthTimerConditionally();
            // The message tells a die that was killed during the handshake apart from one that
            // returned a non-OK status.
            DiceControllerNotifier.notifyConnectionListenersConnectionFailed( die, toBeKilled ? new AuthenticationException( "Die " + die.getAddress() + " has been deauthenticated" ) : new AuthenticationException( "Die " + die.getAddress() + " has failed to authenticate: Status: " + status ) );
        }
    }
}
