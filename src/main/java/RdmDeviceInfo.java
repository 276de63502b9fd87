/*
 * Wraps an RDM device-info reply held in the inherited message buffer, reading and writing each
 * field in place at a fixed byte offset with the high byte first. Getters mask each byte with 0xff
 * before shifting so sign extension cannot spill into higher bits, and setters split a value into
 * bytes at the same offsets. A personality tracker is kept beside the buffer to collect
 * personality descriptions, which do not live in mMsgBuffer. The constructor sizes the buffer
 * through the superclass, and every accessor indexes mMsgBuffer directly.
 */
import javax.swing.DefaultListModel;

public class RdmDeviceInfo extends ArtnetRdmMessage 
{
	private static final long serialVersionUID = -5893059427520715019L;
	
	public static final int kDeviceInfoSize = 19;

	protected static final int kDevInfoPacketSize = 42;
	
	/**
	 * Absolute offsets into mMsgBuffer. The gaps between them give each field's width: two bytes
	 * for protocol, model, category, footprint, start address and sub-device count, four for the
	 * software version, and one each for current personality, personality count and sensor count.
	 */
	private static final int kRdmProtocolIdx = 47;
	private static final int kDeviceModelIdx = 49;
	private static final int kProductCategoryIdx = 51;
	private static final int kSoftwareVersionIdIdx = 53;
	private static final int kDmxFootprintIdx = 57;
	private static final int kCurrentDmxPersonalityIdx = 59;
	private static final int kDmxPersonalityCountIdx = 60;
	private static final int kDmxStartAddrIdx = 61;
	private static final int kSubDeviceCountIdx = 63;
	private static final int kSensorCountIdx = 65;

	public static final int kDeviceInfoUnrequested = 600;
	public static final int kDeviceInfoNotReceived = 601;
	
	/**
	 * Holds personality descriptions that arrive in their own messages, apart from the fixed
	 * fields in mMsgBuffer.
	 */
	private RdmPersonalityTracker mPersonalityTracker;
	
	
    public RdmDeviceInfo()
    {
        super(kDevInfoPacketSize);
        
        mPersonalityTracker = new RdmPersonalityTracker();
    }
    
    
   // getters and setters

	public int GetManufacturerId()
	{
		int manufId;
		
		// Reads two bytes at the inherited source-address index, not at a device-info offset, high
		// byte first. Bytes 0x12 and 0x34 give 0x1234, and because the result is an int it stays
		// within 0..65535.
		manufId = ((mMsgBuffer[kSourceAddrIdx] & 0xff)) << 8;
		manufId += ((mMsgBuffer[kSourceAddrIdx + 1] & 0xff));
			
		return (manufId); 
	}
	
	public byte[] GetDeviceType()
	{
		// Returns a fresh two-byte copy of the product category, so changing the array leaves the
		// buffer untouched.
		byte[] type = new byte[2];
		type[0] = mMsgBuffer[kProductCategoryIdx];
		type[1] = mMsgBuffer[kProductCategoryIdx + 1];
		return(type); 
	}
	
	public void SetDeviceType(short iValue)
	{
		mMsgBuffer[kProductCategoryIdx] = (byte)( (iValue & 0xff00)>>8 ); 
		mMsgBuffer[kProductCategoryIdx + 1] = (byte)(iValue & 0xff);
	}
	
	
	public short GetDmxStartAddress()
	{
		// Combines the two bytes high byte first into a signed short. Bytes 0x01 and 0x02 give
		// 258, while 0xFF and 0xFF give -1, so a caller wanting 0..65535 has to mask with 0xffff.
		short value = (short)((0xff & mMsgBuffer[kDmxStartAddrIdx]) << 8);
		value |= (short)(0xff & mMsgBuffer[kDmxStartAddrIdx+1]);
			
		return (value); 
	}
	
	public void SetDmxStartAddress(short iAddr)
	{
		mMsgBuffer[kDmxStartAddrIdx] = (byte)( (iAddr & 0xff00)>>8 ); 
		mMsgBuffer[kDmxStartAddrIdx + 1] = (byte)(iAddr & 0xff);
	}
	
	
	public short GetProtocolVersion()
	{
		short value = (short)((0xff & mMsgBuffer[kRdmProtocolIdx]) << 8);
		value |= (short)(0xff & mMsgBuffer[kRdmProtocolIdx+1]);

		return (value); 
	}
	
	public void SetProtocolVersion(short iValue)
	{
		mMsgBuffer[kRdmProtocolIdx] = (byte)( (iValue & 0xff00)>>8 ); 
		mMsgBuffer[kRdmProtocolIdx + 1] = (byte)(iValue & 0xff);
	}
	
	public short GetModelID()
	{
		short value = (short)((0xff & mMsgBuffer[kDeviceModelIdx]) << 8);
		value |= (short)(0xff & mMsgBuffer[kDeviceModelIdx+1]);
		
		return (value); 
	}
	
	public void SetModelID(short iValue)
	{
		mMsgBuffer[kDeviceModelIdx] = (byte)( (iValue & 0xff00)>>8 ); 
		mMsgBuffer[kDeviceModelIdx + 1] = (byte)(iValue & 0xff);
	}
	
	public long GetSWVersionId()
	{
		// The top byte is widened to long before the 24-bit shift so a first byte of 0x80 or more
		// stays positive. The middle bytes can stay int because they top out at 0x00FF0000. Bytes
		// 0x01 0x02 0x03 0x04 give 0x01020304, which is 16909060.
		long value = ((long)(0xff & mMsgBuffer[kSoftwareVersionIdIdx]) << 24);
		value |= ((0xff & mMsgBuffer[kSoftwareVersionIdIdx+1]) << 16);
		value |= ((0xff & mMsgBuffer[kSoftwareVersionIdIdx+2]) << 8);
		value |= (long)(0xff & mMsgBuffer[kSoftwareVersionIdIdx+3]);
		
		return (value); 
	}
	
	public void SetSWVersion(long iValue)
	{
		// Only the low 32 bits of iValue are kept, each byte masked and shifted down into its slot
		// high byte first.
		mMsgBuffer[kSoftwareVersionIdIdx] = (byte)( ((iValue  &  0xFF000000L)) >>24 );
		mMsgBuffer[kSoftwareVersionIdIdx + 1] = (byte)( ((iValue  &  0x00FF0000L)) >>16 );
		mMsgBuffer[kSoftwareVersionIdIdx + 2] = (byte)( ((iValue  &  0x0000FF00L)) >>8 );
		mMsgBuffer[kSoftwareVersionIdIdx + 3] = (byte)( iValue  &  0x000000FFL );
	}
	
	public short GetDmxFootprint()
	{
		short value = (short)((0xff & mMsgBuffer[kDmxFootprintIdx]) << 8);
		value |= (short)(0xff & mMsgBuffer[kDmxFootprintIdx+1]);

		return (value); 
	}
	
	public void SetDmxFootprint(short iValue)
	{
		mMsgBuffer[kDmxFootprintIdx] = (byte)( (iValue & 0xff00)>>8 ); 
		mMsgBuffer[kDmxFootprintIdx + 1] = (byte)(iValue & 0xff);
	}
	
	
	public short GetCurrentDmxPersonality()
	{
		return((byte)(0xff & mMsgBuffer[kCurrentDmxPersonalityIdx])); 
	}
	
		
	public short GetDmxPersonalityCount()
	{
		return((byte)(0xff & mMsgBuffer[kDmxPersonalityCountIdx])); 
	}
	
	
	public String GetDmxPersonalityDescr(short iNum)
	{
		return (mPersonalityTracker.GetPersonalityDescription(iNum));
	}

	
	public void SetDmxPersonality(short iValue)
	{
		// Splits one 16-bit value across two one-byte fields: the high byte goes to the
		// current-personality slot and the low byte to the personality-count slot, so 0x0305
		// stores 3 and 5.
		mMsgBuffer[kCurrentDmxPersonalityIdx] = (byte)( (iValue & 0xff00)>>8 ); 
		mMsgBuffer[kDmxPersonalityCountIdx] = (byte)(iValue & 0xff);
	}
	
	
	public short GetSubDeviceCount()
	{
		short value = (short)((0xff & mMsgBuffer[kSubDeviceCountIdx]) << 8);
		value |= (short)(0xff & mMsgBuffer[kSubDeviceCountIdx+1]);

		return (value); 
	}
	
	public void SetSubDeviceCount(short iValue)
	{
		mMsgBuffer[kSubDeviceCountIdx] = (byte)( (iValue & 0xff00)>>8 ); 
		mMsgBuffer[kSubDeviceCountIdx + 1] = (byte)(iValue & 0xff);
	}
	
	
	public byte GetSensorCount()
	{
		// The sensor count is a single byte, unlike the two-byte count fields before it.
		return (byte)(0xff & mMsgBuffer[kSensorCountIdx]); 
	}
	
	public void SetSensorCount(byte iValue)
	{
		mMsgBuffer[kSensorCountIdx] = (byte)( iValue & 0xff );
	}

	
	// methods for dealing with device personality tracker
	public int GetNumPersonalitiesAdded()
	{
		// This and the personality methods below only delegate to mPersonalityTracker and never
		// touch mMsgBuffer.
		return (mPersonalityTracker.GetNumPersonalitiesAdded());
	}
	public void SetMaxNumPersonalities(int iMaxPersonalities)
	{
		mPersonalityTracker.SetMaxNumPersonalities(iMaxPersonalities);
	}
	public int GetMaxNumPersonalities()
	{
		return (mPersonalityTracker.GetMaxNumPersonalities());
	}
	public void AddPersonality(ArtnetRdmMessage iMsg)
	{
		mPersonalityTracker.AddPersonality(iMsg);
	}
	public void DisplayPersonalityList(DefaultListModel iListModel)
	{
		mPersonalityTracker.DisplayList(iListModel);
	}

	
}
