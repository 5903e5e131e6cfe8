/*
 * Command codes 1 to 6 pair each odd request with its response at the next even value; 7 stands
 * alone as a notification.
 */
package us.nortera.android.sdk.protocol.constants;

public class Opcodes {
    public final static byte CMD_WRITE_REQ = 1;
    public final static byte CMD_WRITE_RES = 2;
    public final static byte CMD_READ_REQ = 3;
    public final static byte CMD_READ_RES = 4;
    public final static byte CMD_NOTIFY_REQ = 5;
    public final static byte CMD_NOTIFY_RES = 6;
    public final static byte CMD_NOTIFICATION = 7;
};
