/*
 * Holds one status record decoded from a 9-byte, high-byte-first block: a subdevice, a status
 * type, a message id and two data words, plus a text description. Fill decodes the bytes. For ids
 * outside the manufacturer-specific range, Fill also builds the description from a fixed table in
 * GetMessageString, using RDMMsgThread slot labels and status-type constants.
 * Manufacturer-specific ids keep whatever description was already there until SetDescription
 * supplies one. ArePacketsEqual and compareTo look only at the five decoded fields and ignore the
 * description, so a sorted set treats records that differ only in text as one.
 */
import java.io.Serializable;

public class RdmStatusPacket implements Serializable, Comparable<RdmStatusPacket> {

	private static final long serialVersionUID = -15706863454738737L;

	/**
	 * Length of one record: a 2-byte subdevice, a 1-byte type, a 2-byte message id and two 2-byte
	 * data words. Fill reads up to index 8, so its array needs at least this many bytes.
	 */
	public static final int kStatusPacketSize = 9;
	
	/**
	 * Byte offsets within a record. Each two-byte field is read high byte first, from its offset
	 * and the byte after it.
	 */
	private static final int kSubDeviceIDIdx = 0;
	private static final int kStatusTypeIdx = 2;
	private static final int kStatusMsgIDIdx = 3;
	private static final int kDataValue1Idx = 5;
	private static final int kDataValue2Idx = 7;
	
	// Status IDs
	// Lamp
	private static final int kStsCalFail = 1; // status message IDs
	private static final int kStsSensorNotFound = 2;
	private static final int kStsSensorAlwaysOn = 3;
	private static final int kStsFeedbackError = 4;
	private static final int kStsIndexError = 5;
	private static final int kStsLampDoused = 17;
	private static final int kStsLampStrike = 18;
	private static final int kStsLampAccessOpen = 19;
	private static final int kStsLampAlwaysOn = 20;
	
	// power
	private static final int kStsOverTemp = 33;
	private static final int kStsUnderTemp = 34;
	private static final int kStsSensorOutOfRange = 35;
	private static final int kStsOvervoltagePhase = 49;
	private static final int kStsUndervoltagePhase = 50;
	private static final int kStsOverCurrent = 51;
	private static final int kStsUnderCurrent = 52;
	private static final int kStsPhase = 53;
	private static final int kStsAmps = 55;
	private static final int kStsVolts = 56;
	
	// DMX Dimmer Gen III packet
	private static final int kStsDimSlotOccupied = 65;
	private static final int kStsBreakerTrip = 66;
	private static final int kStsWatts = 67;
	private static final int kStsDimFailure = 68;
	private static final int kStsDimPanic = 69;
	private static final int kStsLoadFailure = 70;
	
	// Strobe packets
	private static final int kStsReady = 80;
	private static final int kStsNotReady = 81;
	private static final int kStsLowFluid = 82;
	
	// Hardware
	private static final int kStsEepromError = 96;
	private static final int kStsRamError = 97;
	private static final int kStsFpgaError = 98;
	
	// Broadcast Packets
	private static final int kStsProxyBroadcastDropped = 112;
	private static final int kStsASCRxOk = 113;
	private static final int kStsASCDropped = 114;
	
	// Miscellaneous
	private static final int kStsDmxNSCNone = 128;
	private static final int kStsDmxNSCLoss = 129;
	private static final int kStsDmxNSCError = 130;
	private static final int kStsDmxNSCOk = 131;
	
	/**
	 * The decoded fields hold unsigned 16-bit values from 0 to 65535, except the status type,
	 * which stays a signed byte.
	 */
	private int mSubDevice;
	private byte mStatusType;
	private int mMsgId;
	private int mData1;
	private int mData2;
	/**
	 * Empty after the default constructor. Null for a manufacturer-specific packet built from
	 * bytes, until SetDescription runs; HasDescription tells these cases apart.
	 */
	private String mDescription;
	
	//***************************************
	public RdmStatusPacket() {
		
		mSubDevice = 0;
		mStatusType = 0;
		mMsgId = 0;
		mData1 = 0;
		mData2 = 0;
		mDescription = new String();
		
	}
	
	/**
	 * Leaves mDescription null when the decoded id is manufacturer-specific, because Fill assigns
	 * it only for other ids.
	 */
	public RdmStatusPacket(byte[] iData) {
		
		this.Fill( iData );
		
	}
	
	public void Fill( byte[] iData ) {
		
		// Masking with 0xFF stops sign extension. Bytes 0x01, 0x02 give 256 + 2 = 258, and 0xFF,
		// 0xFF give 65535 rather than a negative value.
		mSubDevice = (iData[kSubDeviceIDIdx] & 0xFF) << 8;
		mSubDevice += iData[kSubDeviceIDIdx + 1] & 0xFF;
		
		// Masking and then casting back to byte leaves the raw byte unchanged, so types above 0x7F
		// are stored as negative values.
		mStatusType = (byte) (iData[kStatusTypeIdx] & 0xFF);
		
		mMsgId = ((iData[kStatusMsgIDIdx] & 0xFF) << 8);
		mMsgId += iData[kStatusMsgIDIdx + 1] & 0xFF;
		
		mData1 = (iData[kDataValue1Idx] & 0xFF) << 8;
		mData1 += iData[kDataValue1Idx + 1] & 0xFF;
		
		mData2 = (iData[kDataValue2Idx] & 0xFF) << 8;
		mData2 += iData[kDataValue2Idx + 1] & 0xFF;
		
		// Only standard ids get table text here. A refill with a manufacturer-specific id keeps
		// the previous description.
		if( !IsManufacturerSpecific() )
			mDescription = GetMessageString();
	
	}
	
	public int GetSubDevice() {
		
		return mSubDevice;
		
	}
	
	public byte GetStatusType() {

		return mStatusType;
		
	}
	
	public String GetStatusTypeString() {
		
		// Compares against the status-type constants of RDMMsgThread. Any other value prints as a
		// signed decimal, so a raw 0x80 shows as -128.
		if( mStatusType==RDMMsgThread.kStatusAdvisory )
			return "Advisory";
		else if( mStatusType==RDMMsgThread.kStatusWarning )
			return "Warning";
		else if( mStatusType==RDMMsgThread.kStatusError )
			return "Error";
		else if( mStatusType==RDMMsgThread.kStatusAdvisoryCleared )
			return "Adv Cleared";
		else if( mStatusType==RDMMsgThread.kStatusWarningCleared )
			return "Warn Cleared";
		else if( mStatusType==RDMMsgThread.kStatusErrorCleared )
			return "Err Cleared";
		else
			return String.valueOf(mStatusType);
		
	}
	
	/**
	 * Changing the type changes equality and sort position, so set it before the packet goes into
	 * a sorted collection.
	 */
	public void SetStatusType( byte iType ) {
		
		mStatusType = iType;
		
	}
	
	public int GetMsgId() {
		
		return mMsgId;
		
	}
	
	/**
	 * Selects data word 1 or 2. Any other index returns 0, which cannot be told apart from a real
	 * zero value.
	 */
	public int GetData( int iWhichData ) {
	
		if( iWhichData==1 )
			return mData1;
		else if( iWhichData==2 )
			return mData2;
		else
			return 0;
	
	}
	
	private String GetMessageString() {
		
		// For manufacturer-specific ids the text comes from SetDescription, so the current
		// description is returned unchanged.
		if( IsManufacturerSpecific() )
			return mDescription;
		
		// Id 0 yields the no-messages text. Templated entries insert mData1 either as a slot label
		// from RDMMsgThread or as a number, and some also add mData2; the %X entries print hex, so
		// 255 becomes 0xFF. An id that matches no branch falls through to
		// S400_Tools.kUnknownString.
		if( mMsgId==0 )
			return new String("No status messages");
		
		else if( mMsgId==kStsCalFail ) 
			return new String( String.format("%s failed calibration", RDMMsgThread.GetSlotLabel(mData1)) );
		
		else if( mMsgId==kStsSensorNotFound ) 
			return new String( String.format("%s sensor not found", RDMMsgThread.GetSlotLabel(mData1)) );
		
		else if( mMsgId==kStsSensorAlwaysOn ) 
			return new String( String.format("%s sensor always on", RDMMsgThread.GetSlotLabel(mData1)) );
		
		else if( mMsgId==kStsFeedbackError ) 
			return new String( String.format("%s feedback error", RDMMsgThread.GetSlotLabel(mData1)) );
		
		else if( mMsgId==kStsIndexError )
			return new String( String.format("%s index circuit error", RDMMsgThread.GetSlotLabel(mData1)) );
		
		else if( mMsgId==kStsLampDoused ) 
			return new String( "Lamp doused" );
		
		else if( mMsgId==kStsLampStrike ) 
			return new String( "Lamp failed to strike" );
		
		else if( mMsgId==kStsLampAccessOpen ) 
			return new String( "Lamp access open" );
		
		else if( mMsgId==kStsLampAlwaysOn ) 
			return new String( "Lamp on without command" );
		
		
		else if( mMsgId==kStsOverTemp ) 
			return new String( String.format("Sensor %d over temp at %d degrees C", mData1, mData2) );
		
		else if( mMsgId==kStsUnderTemp ) 
			return new String( String.format("Sensor %d under temp at %d degrees C", mData1, mData2) );	
		
		else if( mMsgId==kStsSensorOutOfRange )
			return new String( String.format("Sensor %d out of range", mData1) );
				
		else if( mMsgId==kStsOvervoltagePhase ) 
			return new String( String.format("Phase %d over voltage at %d V", mData1, mData2) );
		
		else if( mMsgId==kStsUndervoltagePhase )
			return new String( String.format("Phase %d under voltage at %d V", mData1, mData2) );
	
		else if( mMsgId==kStsOverCurrent )
			return new String( String.format("Sensor %d over current at %d A", mData1, mData2) );
		
		else if( mMsgId==kStsUnderCurrent )
			return new String( String.format("Sensor %d under current at %d A", mData1, mData2) );
		
		
		else if( mMsgId==kStsPhase )
			return new String( String.format("Phase %d is at %d degrees", mData1, mData2) );
		
		else if( mMsgId==kStsAmps )
			return new String( String.format("%d Amps", mData1) );
		
		else if( mMsgId==kStsVolts )
			return new String( String.format("%d Volts", mData1) );
		
		
		else if( mMsgId==kStsDimSlotOccupied )
			return new String( "No dimmer" );
		
		else if( mMsgId==kStsBreakerTrip )
			return new String( "Tripped breaker" );
		
		else if( mMsgId==kStsWatts )
			return new String( String.format("%d Watts", mData1) );
		
		else if( mMsgId==kStsDimFailure )
			return new String( "Dimmer failure" );
		
		else if( mMsgId==kStsDimPanic )
			return new String( "Panic mode" );
		
		else if( mMsgId==kStsLoadFailure )
			return new String( "Lamp or cable failure" );
		
		
		else if( mMsgId==kStsReady )
			return new String( String.format("%s ready", RDMMsgThread.GetSlotLabel(mData1)) );
		
		else if( mMsgId==kStsNotReady )
			return new String( String.format("%s not ready", RDMMsgThread.GetSlotLabel(mData1)) );
		
		else if( mMsgId==kStsLowFluid )
			return new String( String.format("%s low fluid", RDMMsgThread.GetSlotLabel(mData1)) );
		
		
		else if( mMsgId==kStsEepromError )
			return new String( "EEPROM failure" );
		
		else if( mMsgId==kStsRamError )
			return new String( "RAM failure" );
		
		else if( mMsgId==kStsFpgaError )
			return new String( "FPGA programming error" );		
				
		
		else if( mMsgId==kStsProxyBroadcastDropped )
			return new String( String.format("Proxy drop) PID 0x%X at TN %d", mData1, mData2) );		
				
		else if( mMsgId==kStsASCRxOk )
			return new String( String.format("DMX ASC 0x%X received OK", mData1) );		
		
		else if( mMsgId==kStsASCDropped )
			return new String( String.format("DMX ASC 0x%X now dropped", mData1) );	
		
		
		else if( mMsgId==kStsDmxNSCNone )
			return new String( "DMX NSC never received" );
		
		else if( mMsgId==kStsDmxNSCLoss )
			return new String( "DMX NSC received, now dropped" );	
		
		else if( mMsgId==kStsDmxNSCError )
			return new String( "DMX NSC timing or packet error" );
		
		else if( mMsgId==kStsDmxNSCOk )
			return new String( "DMX NSC received OK" );	
		
		// unknown string
		return S400_Tools.kUnknownString;
		
	}
	
	public String GetDescription() {
		
		return mDescription;
		
	}
	
	/**
	 * iDescription must be non-null because it is trimmed after assignment. Leading and trailing
	 * whitespace is removed, so " Fan fault " is stored as "Fan fault".
	 */
	public void SetDescription( String iDescription ) {
		
		this.mDescription = iDescription;
		mDescription = mDescription.trim();
		
	}
	
	// check if all data is equal
	public boolean ArePacketsEqual( RdmStatusPacket iPkt ) {
		
		// Compares only the five decoded fields and ignores descriptions, so a packet with text
		// equals the same packet without it.
		if( iPkt.GetSubDevice()==this.mSubDevice && iPkt.GetStatusType()==this.mStatusType
				&& iPkt.GetMsgId()==this.mMsgId && iPkt.GetData(1)==this.mData1 && iPkt.GetData(2)==this.mData2 )
			return true;
		else 
			return false;
	
	}

	/**
	 * Orders by subdevice, then message id, then status type, then data 1, then data 2, and
	 * returns 0 only when ArePacketsEqual holds. The final branch returns 1 because an equal data
	 * 2 would already have matched above. Status types compare as signed bytes, so a raw 0x80
	 * sorts before 0x01. For example, subdevice 1 with id 5 sorts after subdevice 0 with id 900.
	 */
	@Override
	public int compareTo(RdmStatusPacket iPkt) {
		
		// if they are the same, mostly done
		if( this.ArePacketsEqual(iPkt) )
			return 0;
		else {
			
			// check for subdevice
			if( iPkt.GetSubDevice() > this.mSubDevice )
				return -1;
			else if( iPkt.GetSubDevice() < this.mSubDevice )
				return 1;
			else {
				
				// check message id
				if( iPkt.GetMsgId() > this.mMsgId )
					return -1;
				else if( iPkt.GetMsgId() < this.mMsgId )
					return 1;
				else {
					
					// check status type
					if( iPkt.GetStatusType() > this.mStatusType )
						return -1;
					else if( iPkt.GetStatusType() < this.mStatusType )
						return 1;
					else {
						
						// check data 1
						if( iPkt.GetData(1) > this.mData1 )
							return -1;
						else if( iPkt.GetData(1) < this.mData1 )
							return 1;
						else {
							
							// check data 2
							if( iPkt.GetData(2) > this.mData2 )
								return -1;
							else
								return 1;
							
						}
					}
				}
			}
		}
		
	}
	
	// message ids in the manufacturer specific range
	public boolean IsManufacturerSpecific() {
		
		// The range is inclusive, 32768 to 65503 (0x8000 to 0xFFDF). Ids 65504 to 65535 from Fill
		// fall outside it, so they go through the fixed table and reach the unknown text.
		if( this.mMsgId >= 32768 && this.mMsgId <= 65503 )
			return true;
		else
			return false;
		
	}
	
	/**
	 * True whenever the description is non-null, including the empty string from the default
	 * constructor. A byte-built manufacturer-specific packet therefore reports false until
	 * SetDescription runs.
	 */
	public boolean HasDescription() {
		
		// if works OK, messages from manufacturers will have description
		if( this.mDescription != null )
			return true;
		else
			return false;
			
		
	}

}
