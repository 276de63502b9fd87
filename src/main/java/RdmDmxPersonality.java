/*
 * Holds one DMX personality of an RDM device: its number, its DMX slot count and its description.
 * It is built either from a number alone or by parsing an Art-Net RDM message. Fill reads the slot
 * count from the parameter data and takes the description from a personality-description message
 * copied from the same message. Instances sort by number, then slot count, then description.
 */
import java.io.Serializable;

public class RdmDmxPersonality implements Serializable, Comparable<RdmDmxPersonality>
{
	private static final long serialVersionUID = -4074774899299767462L;

	public final static int kMaxDataSize = 35;
	public static final byte kNumBytesSlotNumber = 2;
	
	public static final byte kPersonalityNumIdx = 0;
	public static final byte kSlotCountIdx = kPersonalityNumIdx + 1;
	/**
	 * The description starts at offset 3, after the one-byte number and the two-byte slot count.
	 */
	public static final byte kDescriptionIdx = kSlotCountIdx + 2;
	
	
	private byte 	mPersonalityNumber;
	private short 	mDmxSlotCount;
	private String	mDescription;
	
	//=================================================================
	public RdmDmxPersonality(byte iNumber)
	{
		mPersonalityNumber = iNumber;
		mDmxSlotCount = 0;
		// An empty description rather than null lets compareTo call String.compareTo on it.
		mDescription = new String();
	}
	
	//=================================================================
	public RdmDmxPersonality(ArtnetRdmMessage iMsg)
	{
		Fill(iMsg);
	}
	
	public void Fill(ArtnetRdmMessage iMsg)
	{
		
		mPersonalityNumber = iMsg.GetParamDataByte();
		byte [] persData = new byte[RdmDmxPersonality.kMaxDataSize]; // temp buffer to hold msg data 
		persData = iMsg.GetParamDataBytes(RdmDmxPersonality.kMaxDataSize);
		
		// Big-endian: bytes 0x01 and 0x2C give (1 << 8) + 44 = 300; the 0xFF masks stop negative
		// bytes from sign-extending.
		mDmxSlotCount = (short) (((persData[RdmDmxPersonality.kSlotCountIdx] & 0xFF) << 8) + 
		(persData[RdmDmxPersonality.kSlotCountIdx+1] & 0xFF));

		
		RdmPersonalityDescrMessage pMsg = new RdmPersonalityDescrMessage();
		pMsg.Copy(iMsg);
		
		mDescription = pMsg.GetPersonalityDescription();
	}
	
	//=================================================================
	public byte GetPersonalityNumber()
	{
		return mPersonalityNumber;
	}
	//=================================================================
	public short GetSlotCount()
	{
		return mDmxSlotCount;
	}
	//=================================================================
	public String GetDescription()
	{
		return mDescription;
	}
	
	//=================================================================
	public boolean ArePersonalitiesEqual(RdmDmxPersonality iPersonality) 
	{
		// Objects.equals treats two null descriptions as equal and does not throw on a null.
		if ((iPersonality.GetPersonalityNumber() == this.GetPersonalityNumber()) &&
				(iPersonality.GetSlotCount() == this.GetSlotCount()) &&
				java.util.Objects.equals(iPersonality.GetDescription(), this.GetDescription()))
		{
			return true;
		}else{
			return false;
		}
	}
	//=================================================================
	@Override
	public int compareTo(RdmDmxPersonality iPersonality) 
	{

		if (iPersonality.GetPersonalityNumber() == this.GetPersonalityNumber()) {
			//then check if the slot(channel) count is different
			//if it is, sort in ascending order
			if (iPersonality.GetSlotCount() == this.GetSlotCount()) {				
				//if it is, then compare the description strings
				//again, sort by ascending order
				if(iPersonality.GetDescription().compareTo(this.GetDescription()) < 0){
					// When the argument's description sorts before this one, this instance sorts
					// after it, so descriptions end up in ascending order.
					return 1;
				}else if(iPersonality.GetDescription().compareTo(this.GetDescription()) > 0){
					return -1;
				}else {
					return 0;
				}
				
			}else {
				if(iPersonality.GetSlotCount() > this.GetSlotCount()){
					return -1;
				}else{
					return 1;
				}
					
			}
		}else { 
			// Numbers are compared as signed bytes, so values of 128 and above sort before 1.
			if(iPersonality.GetPersonalityNumber() > this.GetPersonalityNumber()){
				return -1;
			}else{
				return 1;
			}
		}

		
	}
}
