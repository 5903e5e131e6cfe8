/*
 * Maps the integer codes exchanged with a die to Java enums and bit-flag constants. Each enum
 * keeps its wire code in a final index field. index() returns that code for encoding, and a static
 * getType or getMode turns a received code back into a constant, returning null for any code it
 * does not know. The bit-flag holders use distinct powers of two, so several flags combine into
 * one int mask. Status has no reverse lookup, so callers compare a received status against
 * index(), as the authentication packets do.
 */
package us.nortera.android.sdk.protocol.constants;

public class Constants {

    /**
     * The codes are not contiguous: 8 and 12 have no constant, so a die reporting either one maps
     * to null in getType.
     */
    public enum DataSource {
        DATA_SOURCE_ROLL(1),
        DATA_SOURCE_MAGNETOMETER(2),
        DATA_SOURCE_ACCELEROMETER(3),
        DATA_SOURCE_TEMPERATURE(4),
        DATA_SOURCE_TOUCH(5),
        DATA_SOURCE_CAPACITIVE(6),
        DATA_SOURCE_RSSI(7),
        DATA_SOURCE_ORIENTATION(9),
        DATA_SOURCE_LED_STATE(10),
        DATA_SOURCE_POWER_MODE(11),
        DATA_SOURCE_BATTERY_LEVEL(13),
        DATA_SOURCE_STATISTICS(14),
        DATA_SOURCE_FACE(15),
        DATA_SOURCE_TAP(16);

        private final int index;

        DataSource( int index )
        {
            this.index = index;
        }

        public int index() { return this.index; }

        /**
         * Scans values() linearly, and values() builds a fresh array on each call. For example,
         * getType(9) returns DATA_SOURCE_ORIENTATION after skipping the eight entries before it,
         * while getType(0) falls through to null, so callers must check the result for null.
         */
        public static DataSource getType( int index )
        {
            for( int i = 0; i < DataSource.values().length; i ++ )
            {
                if( index == DataSource.values()[i].index )
                    return DataSource.values()[i];
            }
            // unknown index
            return null;
        }
    };

    /**
     * The readout kinds are powers of two, so they can be ORed into one mask; RAW | HIGH_PASS
     * gives 5.
     */
    public class AccelerometerReadoutType {
        public final static int ACCELEROMETER_READOUT_RAW = 1;
        public final static int ACCELEROMETER_READOUT_LOW_PASS = 1 << 1;
        public final static int ACCELEROMETER_READOUT_HIGH_PASS = 1 << 2;
    };

    public class MagnetometerReadoutType {
        public final static int MAGNETOMETER_READOUT_RAW = 1;
        public final static int MAGNETOMETER_READOUT_LOW_PASS = 1 << 1;
    };

    public enum BatteryState {
        BATTERY_STATE_DISCHARGING(0),
        BATTERY_STATE_CHARGING(1);

        BatteryState( int index )
        {
            this.index = index;
        }

        private final int index;

        public int index() {
            return this.index;
        }

        /**
         * Only 0 and 1 are known; any other code yields null rather than an exception.
         */
        public static BatteryState getType( int index )
        {
            switch( index )
            {
                case 0:
                    return BatteryState.BATTERY_STATE_DISCHARGING;
                case 1:
                    return BatteryState.BATTERY_STATE_CHARGING;
            }
            // unknown index
            return null;
        }
    };

    public enum PowerMode {
        POWER_MODE_NORMAL(0),
        POWER_MODE_SHUTDOWN(1),
        POWER_MODE_SLEEP(2);

        PowerMode( int index )
        {
            this.index = index;
        }

        private final int index;

        public int index() {
            return this.index;
        }

        /**
         * Codes 0 to 2 map in declaration order; anything else yields null.
         */
        public static PowerMode getType( int index )
        {
            switch( index )
            {
                case 0:
                    return PowerMode.POWER_MODE_NORMAL;
                case 1:
                    return PowerMode.POWER_MODE_SHUTDOWN;
                case 2:
                    return PowerMode.POWER_MODE_SLEEP;
            }
            // unknown index
            return null;
        }
    };

    public enum DieMode {
        DIE_MODE_NORMAL(0),
        DIE_MODE_NO_ROLL_ANIMATIONS(1);

        DieMode( int index )
        {
            this.index = index;
        }

        private final int index;

        public int index() {
            return this.index;
        }

        /**
         * Named getMode, unlike the getType of the sibling enums; unknown codes yield null.
         */
        public static DieMode getMode( int index )
        {
            switch( index )
            {
                case 0:
                    return DieMode.DIE_MODE_NORMAL;
                case 1:
                    return DieMode.DIE_MODE_NO_ROLL_ANIMATIONS;
            }
            // unknown index
            return null;
        };
    };

    /**
     * The wire codes are 0, 4 and 5 only, so getType(1) through getType(3) return null.
     */
    public enum LedAnimationType {
        ANIMATION_CLEAR( 0 ),
        ANIMATION_ROLL_OK( 4 ),
        ANIMATION_ROLL_FAILED( 5 );

        LedAnimationType( int index )
        {
            this.index = index;
        }

        private final int index;

        public int index() {
            return this.index;
        }

        public static LedAnimationType getType( int index )
        {
            switch( index )
            {
                case 0:
                    return LedAnimationType.ANIMATION_CLEAR;
                case 4:
                    return LedAnimationType.ANIMATION_ROLL_OK;
                case 5:
                    return LedAnimationType.ANIMATION_ROLL_FAILED;
            }
            // unknown index
            return null;
        }
    };

    /**
     * Has no getType; a received status int is compared with STATUS_OK.index() directly.
     */
    public enum Status {
        STATUS_OK(0),
        STATUS_UNKNOWN_CMD(1),
        STATUS_UNKNOWN_UUID(2),
        STATUS_PERMISSION_DENIED(3),
        STATUS_UNSUPPORTED_FEATURE(4),
        STATUS_WRONG_PAYLOAD(5);

        Status( int index )
        {
            this.index = index;
        }

        private final int index;

        public int index() {
            return this.index;
        }
    }

    /**
     * One bit per face LED, bits 0 to 5, so LED_1 | LED_3 is 5.
     */
    public class LedFace {
        public final static int LED_1 = 1;
        public final static int LED_2 = 1 << 1;
        public final static int LED_3 = 1 << 2;
        public final static int LED_4 = 1 << 3;
        public final static int LED_5 = 1 << 4;
        public final static int LED_6 = 1 << 5;
        /**
         * 0xFFFFFFFF is -1 as an int: all 32 bits are set, so the mask covers the six face bits
         * and every higher bit too.
         */
        public final static int LED_ALL = 0xFFFFFFFF;
    };

    /**
     * The flags are independent bits, so one roll can carry several; TILT | TOUCH is 5.
     */
    public class RollFlag {
        public final static int ROLL_FLAG_TILT = 1;
        public final static int ROLL_FLAG_TOO_SHORT = 1 << 1;
        public final static int ROLL_FLAG_TOUCH = 1 << 2;
    };

    public enum PStorageType {
        PSTORAGE_TYPE_INT(1),
        PSTORAGE_TYPE_VEC3D(2),
        PSTORAGE_TYPE_STR32(3);

        private final int index;
        /**
         * A default branch returns null for any code other than 1 to 3.
         */
        public static PStorageType getType( int index )
        {
            switch( index )
            {
                case 1:
                    return PSTORAGE_TYPE_INT;
                case 2:
                    return PSTORAGE_TYPE_VEC3D;
                case 3:
                    return PSTORAGE_TYPE_STR32;
                default:
                    return null;
            }
        }

        PStorageType(int index) {
            this.index = index;
        }

        public int index() {
            return index;
        }
    };

};
