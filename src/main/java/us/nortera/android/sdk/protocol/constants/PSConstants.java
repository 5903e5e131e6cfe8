/*
 * Request and response codes for the PS_OPC operations: each request code is odd and its response
 * is the next integer, e.g. PS_OPC_GETVALREQ 5 is answered by PS_OPC_GETVALRES 6.
 */
package us.nortera.android.sdk.protocol.constants;

public class PSConstants {
    public final static int PS_OPC_RESTOREDEFREQ = 1;
    public final static int PS_OPC_RESTOREDEFRES = 2;
    public final static int PS_OPC_GETDESCREQ = 3;
    public final static int PS_OPC_GETDESCRES = 4;
    public final static int PS_OPC_GETVALREQ = 5;
    public final static int PS_OPC_GETVALRES = 6;
    public final static int PS_OPC_SETVALREQ = 7;
    public final static int PS_OPC_SETVALRES = 8;
};
