/**
 * Gives named access to the sensor fields of an RDM message buffer inherited from
 * ArtnetRdmMessage. Every field sits at a fixed offset after the sensor number at byte 47, and the
 * two layouts overlap. A sensor-definition reply puts type, unit, prefix, four 16-bit limits, a
 * record-support flag and a description there, while a sensor-value reply puts four 16-bit values
 * in the same bytes. Callers must use the getters that match the reply type, because the
 * fixed-offset getters do no length or type checks. Constructors size the buffer and can seed the
 * sensor number or copy another message.
 */
public class RdmSensorMessage extends ArtnetRdmMessage {
	private static final long serialVersionUID = -4770827262230672246L;
	/**
	 * The 13 bytes are the fixed part of a definition: number, type, unit and prefix (4), four
	 * 16-bit limits (8) and the record-support byte (1); a description of up to 32 bytes follows,
	 * which gives the 45 of kMaxSensorDefinitionPacketSize.
	 */
	private static final int kMinSensorDefinitionSize = 13 ;
	/**
	 * 9 bytes: the sensor number plus four 16-bit values.
	 */
	public static final int kSensorValueSize = 9 ;
	public static final int kMaxSensorDefinitionPacketSize = kMinSensorDefinitionSize + 32 ;
	/**
	 * This is offset 47 in the full buffer; with the sums below, definition fields run from 48 to
	 * 59 with the description starting at 60, and value fields run from 48 to 55.
	 */
	private static final int kSensorNumberIdx = 47 ;
	public static final int kSensorTypeIdx = kSensorNumberIdx + 1 ; // type = u8
	private static final int kSensorUnitIdx = kSensorTypeIdx + 1 ; // unit = u8
	private static final int kSensorPrefixIdx = kSensorUnitIdx + 1 ; // Prefix = u8
	private static final int kSensorRangeMinIdx = kSensorPrefixIdx + 1 ; // Range Min = u16
	private static final int kSensorRangeMaxIdx = kSensorRangeMinIdx + 2 ; // Range Max = u16
	private static final int kSensorNormalMinIdx = kSensorRangeMaxIdx + 2 ; // Normal Min = u16
	private static final int kSensorNormalMaxIdx = kSensorNormalMinIdx + 2 ; // Normal Max = u16
	private static final int kSensorRecordedValueSupportIdx = kSensorNormalMaxIdx + 2 ; // Recorded value support = u8
	private static final int kSensorDescriptionIdx = kSensorRecordedValueSupportIdx + 1 ; // Description = string[32]
	/**
	 * The value offsets reuse the bytes just after the sensor number, overlapping the definition
	 * offsets above.
	 */
	public static final int kSensorPresentValueIdx = kSensorNumberIdx + 1 ; // Present Value = u16	
	public static final int kSensorLowestValueIdx = kSensorPresentValueIdx + 2 ; // Lowest Value = u16
	public static final int kSensorHighestValueIdx = kSensorLowestValueIdx + 2 ; // Highest Value = u16
	public static final int kSensorRecordedValueIdx = kSensorHighestValueIdx + 2 ; // Recorded value = u16
	
//============================================================================================
	public RdmSensorMessage() {
		// Passes 45 straight to the base constructor, whereas the sized constructors add
		// kRdmPacketHdrSize to the parameter size they are given.
		super(kMaxSensorDefinitionPacketSize);
	} // end RdmSensorMessage
    
//============================================================================================
	public RdmSensorMessage(int iSize) {
		super(iSize+kRdmPacketHdrSize);
	} // end RdmSensorMessage
	
//============================================================================================
	public RdmSensorMessage(int iSize, byte iSensorNumber) {
		// Sizes the buffer the same way as the constructor above, then writes the sensor number at
		// offset 47.
		super(iSize+kRdmPacketHdrSize);
		SetNumber(iSensorNumber) ;
	} // end RdmSensorMessage
	
//============================================================================================
    public RdmSensorMessage(ArtnetRdmMessage iMsg) {
    	// Sizes the buffer to the source's mMsgSize before Copy fills it.
    	super(iMsg.mMsgSize) ;
    	Copy(iMsg);
	} // end RdmSensorMessage

  //============================================================================================
    public byte GetNumber() {
		return mMsgBuffer[kSensorNumberIdx];
	} // end GetNumber
	
  //============================================================================================
	private void SetNumber(byte iSensorNumber) {
		mMsgBuffer[kSensorNumberIdx] = iSensorNumber ;
	} // end SetNumber
	
  //============================================================================================
	public byte GetType() {
		return mMsgBuffer[kSensorTypeIdx];
	} // end GetType
	
  //============================================================================================
	public byte GetUnit() {
		return mMsgBuffer[kSensorUnitIdx];
	} // end GetUnit
	
  //============================================================================================
	public byte GetPrefix() {
		return mMsgBuffer[kSensorPrefixIdx];
	} // end GetPrefix
	
  //============================================================================================
	public short GetRangeMin() {
		short rangeMin = 0 ;
		// This is a big-endian 16-bit read: the high byte is shifted left 8, the low byte is ORed
		// in, and the result is a short. For bytes 0xFF 0x38 this gives 0xFF38, which as a short
		// is -200. The |= narrows back to short implicitly, and the other 16-bit getters use the
		// same steps.
		rangeMin = (short)((mMsgBuffer[kSensorRangeMinIdx] & 0xff) << 8);
		rangeMin |= (mMsgBuffer[kSensorRangeMinIdx+1] & 0xff) ;
		return rangeMin ;
	} // end GetRangeMin
	
  //============================================================================================
	public short GetRangeMax() {
		short rangeMax = 0 ;
		rangeMax = (short)((mMsgBuffer[kSensorRangeMaxIdx] & 0xff) << 8);
		rangeMax |= (mMsgBuffer[kSensorRangeMaxIdx+1] & 0xff) ;
		return rangeMax ;
	} // end GetRangeMax
	
  //============================================================================================
	public short GetNormalMin() {
		short normalMin = 0 ;
		normalMin = (short)((mMsgBuffer[kSensorNormalMinIdx] & 0xff) << 8);
		normalMin |= (mMsgBuffer[kSensorNormalMinIdx+1] & 0xff) ;
		return normalMin ;
	} // end GetNormalMin
	
  //============================================================================================
	public short GetNormalMax() {
		short normalMax = 0 ;
		normalMax = (short)((mMsgBuffer[kSensorNormalMaxIdx] & 0xff) << 8);
		normalMax |= (mMsgBuffer[kSensorNormalMaxIdx+1] & 0xff) ;
		return normalMax ;
	} // end GetNormalMax
	
  //============================================================================================
	public byte GetRecordedValueSupport() {
		return mMsgBuffer[kSensorRecordedValueSupportIdx];
	} // end GetRecordedValueSupport
	
  //============================================================================================
	public String GetDescription() {
		// The description length is the parameter length minus the 13 fixed bytes, clipped to the
		// bytes left in the buffer after offset 60; a parameter length of 20 gives 7 characters.
		int descrLength = GetParamLength() - kMinSensorDefinitionSize ;
		descrLength = Math.min(descrLength, mMsgBuffer.length - kSensorDescriptionIdx) ;
		// A length of zero or less, meaning no description bytes, returns null rather than an
		// empty string.
		if (descrLength > 0) {
			char[] descr = new char[descrLength];
			for (int i = 0; i < descrLength; i++) {
				// Each byte becomes one char by a plain cast, so bytes above 0x7F sign-extend into
				// U+FF80 to U+FFFF.
				descr[i] = (char)mMsgBuffer[kSensorDescriptionIdx+i] ;
			}
			return new String(descr) ;
		}
		return null;
	} // end GetDescription
	
  //============================================================================================
	public short GetPresentValue() {
		short present = 0 ;
		present = (short)((mMsgBuffer[kSensorPresentValueIdx] & 0xff) << 8);
		present |= (mMsgBuffer[kSensorPresentValueIdx+1] & 0xff) ;
		return present ;
	} // end GetPresentValue
	
  //============================================================================================
	public short GetLowestValue() {
		short lowest = 0 ;
		lowest = (short)((mMsgBuffer[kSensorLowestValueIdx] & 0xff) << 8);
		lowest |= (mMsgBuffer[kSensorLowestValueIdx+1] & 0xff) ;
		return lowest ;
	} // end GetLowestValue
	
  //============================================================================================
	public short GetHighestValue() {
		short highest = 0 ;
		highest = (short)((mMsgBuffer[kSensorHighestValueIdx] & 0xff) << 8);
		highest |= (mMsgBuffer[kSensorHighestValueIdx+1] & 0xff) ;
		return highest ;
	} // end GetHighestValue
	
  //============================================================================================
	public short GetRecordedValue() {
		short recorded = 0 ;
		recorded = (short)((mMsgBuffer[kSensorRecordedValueIdx] & 0xff) << 8);
		recorded |= (mMsgBuffer[kSensorRecordedValueIdx+1] & 0xff) ;
		return recorded ;
	} // end GetRecordedValue
	
} // end class RdmSensorMessage
