/*
 * Holds the two-byte attribute identifiers used in read and write requests, grouped by high byte:
 * 0x01 for die sensors and events, 0x02 for system settings and sensor configuration, and 0x03 for
 * authentication. The authentication packets use Key, ChallengeStatus and SystemInformation to
 * move from one stage of the handshake to the next.
 */
package us.nortera.android.sdk.protocol.constants;

/**
 * This class represents UUIDs used in the communication protocol.
 */
public class UUIDs {
    /* 0x01xx Die related */
    public static final int RollStatus            = 0x0101;
    public static final int SensorMagnetometer    = 0x0102;
    public static final int SensorAccelerometer   = 0x0103;
    public static final int SensorThermometer     = 0x0104;
    public static final int SensorProximityTouch  = 0x0105;
    public static final int SensorProximity       = 0x0106;
    public static final int SensorOrientation     = 0x0107;
    public static final int Tap                   = 0x0108;
    public static final int FaceChanged           = 0x0109;
    public static final int Led                   = 0x010A;
    public static final int DiceStats             = 0x010B;

    /* 0x02xx System related */
    public static final int SystemInformation     = 0x0201;
    public static final int Sleep                 = 0x0202;
    public static final int PowerMode             = 0x0203;
    public static final int BatteryState          = 0x0204;
    public static final int SetMode               = 0x0205;
    public static final int PersistentStorage     = 0x0206;

    /**
     * The sensor configuration ids continue the 0x02xx range after PersistentStorage, from 0x0207
     * to 0x020A.
     */
    public static final int SensorMagnetometerConfig      = 0x0207;
    public static final int SensorAccelerometerConfig      = 0x0208;
    public static final int SensorProximityConfig = 0x0209;
    public static final int SensorOrientationConfig = 0x020A;

    /* 0x03xx Authentication */
    public static final int Challenge             = 0x0301;
    /**
     * Key is written with the response generated from a challenge, and ChallengeStatus is then
     * read back to learn whether the die accepted it.
     */
    public static final int Key                   = 0x0302;
    public static final int ChallengeStatus       = 0x0303;
};
