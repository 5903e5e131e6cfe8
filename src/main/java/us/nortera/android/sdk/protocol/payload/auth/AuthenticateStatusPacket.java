/*
 * Receives the die's verdict on the key and ends the authentication handshake. fromBytes keeps the
 * first byte of the raw source as the verdict. handleReadResponse requests UUIDs.SystemInformation
 * when both the read status and the verdict succeed; otherwise it tears the die down and reports
 * both values to connection listeners.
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

public class AuthenticateStatusPacket extends DataPacket
{
    // tag
    private static final String TAG = AuthenticateStatusPacket.class.getSimpleName();

    /* fields */
    private int auth_status = 0;

    /* custom creator */
    public final static DataPacketFactory<AuthenticateStatusPacket> CREATOR = new DataPacketFactory<AuthenticateStatusPacket>()
    {
        @Override
        public AuthenticateStatusPacket readPacket(Die die, byte[] source)
        {
            AuthenticateStatusPacket res = new AuthenticateStatusPacket();
            res.fromBytes( die, source );
            return res; 
        }

        @Override
        public AuthenticateStatusPacket getInstance(){
            return new AuthenticateStatusPacket();
        }
    };
	
    @Override
    public ByteBuffer fromBytes( Die die, byte[] source )
    {
        // Wraps the whole source and reads its first byte, instead of reading from a buffer
        // returned by the base class fromBytes; the 0xff mask keeps the value between 0 and 255.
        ByteBuffer res = ByteBuffer.wrap(source);
		
        auth_status = res.get() & 0xff;
        return res;
    }
	
    @Override
    public void handleReadResponse(Die die, int status)
    {
        // Success needs a verdict of exactly 2 together with an OK read status. For example,
        // status 0 with verdict 1 fails, and so does the initial 0 when no byte was parsed.
        if( status == Constants.Status.STATUS_OK.index() && auth_status == 2 )
        {
            DiceController.sendPacket( new ReadRequest( UUIDs.SystemInformation ), die );
        } else {
            DiceController.markDieAsFailure( die );
            DiceController.kill( die );
            DiceController.disableAuthTimerConditionally();
            DiceControllerNotifier.notifyConnectionListenersConnectionFailed( die, new AuthenticationException( "Die " + die.getAddress() + " has failed to authenticate: Operation status: " + status + " Authentication status: " + auth_status ) );
        }
    }
}
