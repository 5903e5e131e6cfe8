/*
 * Describes one storage record: its handle, type, access and limit flags, text fields, integer
 * bounds and a default of the given Value type. Every field is set once by the constructor and
 * afterwards only read. Each is/has method tests one bit of the flags word.
 */
package us.nortera.android.sdk.protocol.payload.storage.record;

import us.nortera.android.sdk.protocol.constants.Constants;

public class PStorageRecordDescription<DataType extends Value>
{
	private int handle;
	private Constants.PStorageType type;
	private int flags;
	private String name;
	private String description;
	private String unit;
	/**
	 * Bounds are plain ints whatever DataType is, and they are stored even when their limit bit in
	 * flags is clear.
	 */
	private int minValue;
	private int maxValue;
	private DataType defValue;
	
	/**
	 * Bits combine with OR, so 0x07 marks a record readable, writable and having a default, while
	 * 0x18 marks both limits.
	 */
	public class Flags
	{

		/// Record is readable.
 		public static final int PS_FLAGS_RD = 0x01;
		/// Record is writable.
		public static final int PS_FLAGS_WR = 0x02;
		/// Record has a default value.
		public static final int PS_FLAGS_DEF = 0x04;
		/// Record has a lower limit.
		public static final int PS_FLAGS_LLIMIT = 0x08;
		/// Record has an upper limit.
		public static final int PS_FLAGS_ULIMIT = 0x10;
	}

	public PStorageRecordDescription(int handle, Constants.PStorageType type, int flags, String name, String description,
            String unit, int minValue, int maxValue, DataType defValue) {
		super();
		this.handle = handle;
		this.type = type;
		this.flags = flags;
		this.name = name;
		this.description = description;
		this.unit = unit;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.defValue = defValue;
	}	
	
	public int getHandle() {
		return handle;
	}
	
	public Constants.PStorageType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getUnit() {
		return unit;
	}

	public int getMinValue() {
		return minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public DataType getDefaultValue() {
		return defValue;
	}
	
	public int getFlags() {
		return flags;
	}
	
	public boolean isWritable()
	{
		// True when bit 0x02 is set, so flags 0x03 is both writable and readable; the other bits
		// do not affect this result.
		return (this.flags & Flags.PS_FLAGS_WR) != 0;
	}
	
	public boolean hasMaxValue()
	{
		return (this.flags & Flags.PS_FLAGS_ULIMIT) != 0;
	}
	
	public boolean hasMinValue()
	{
		return (this.flags & Flags.PS_FLAGS_LLIMIT) != 0;
	}
	
	public boolean isReadable()
	{
		return (this.flags & Flags.PS_FLAGS_RD) != 0;
	}
	
	public boolean hasDefaultValue()
	{
		return (this.flags & Flags.PS_FLAGS_DEF) != 0;
	}
}
