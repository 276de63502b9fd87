import java.nio.charset.StandardCharsets;

/**
 * Holds one received E1.31 (sACN) packet in a fixed 638-byte buffer and reads fields at fixed
 * offsets. The getters do no validation, so their results mean something only after
 * IsValidsACNPacket returns true.
 */
public class StreamingACNMessage
{
// Default UDP port used for ACN-SDT
public final static int	ksACN_SDT_MULTICAST_PORT = 5568;

// The IANA-assigned IPv4 multicast address for ACN-SDT is 239.255.0.0-239.255.255.255.
public final static long ksACN_MULTICAST_ADDR = 239L * 0x01000000 + 255 * 0x010000 + 0 * 0x0100 + 0;
public final static String ksACN_MulticastAddrString = "239.255.0.";

// Number of ticks before data loss is flagged
private final static int	ksACN_DataLossTimeoutTicks = 500;

// Number of ticks allowed for device to inialize
private final static int	ksACNInitializeTimeTicks = 400;


// Initial ACN RLP packet values
private final static int 	ksACN_RLPPreambleSize = 16;
private final static int 	ksACN_RLPPostambleSize = 0;
/**
 * The identifier fills bytes 4 through 15 and ends where the root flags-and-length field begins at
 * 16.
 */
private final static int 	ksACN_PIDLength = 12;
private final static int 	ksACN_NumCIDBytes = 16;

// ACN Packet Identifier array
private static byte ksACN_PacketID[] = { 'A', 'S', 'C', '-', 'E', '1', '.', '1', '7', 0, 0, 0 };

// The high nibble of the flags field must be the value 0x7.  The high nibble of this value along with the low nibble of the high byte of the length field are combined to form the flags and length field.
private final static int 	ksACN_Flags = 0x7000 ;
/**
 * Root length is counted from the flags-and-length field at 16: 638 - 16 = 622.
 */
private final static int 	ksACN_MaxRLPLength = 622;
/**
 * 16 + 0 + 622 = 638 bytes. That holds a full 512-slot packet, whose last value byte is at 126 +
 * 511 = 637.
 */
private final static int 	ksACNMaxBufferSize = ksACN_RLPPreambleSize + ksACN_RLPPostambleSize + ksACN_MaxRLPLength;
private final static int 	ksACN_RLPVector = 4;

// ACN Packet field indexes
private final static byte	ksACNRootPreambleSizeIdx = 0;
private final static byte	ksACNRootPostambleSizeIdx = 2;
private final static byte	ksACNRootPacketIdentifierIdx = 4;
private final static byte	ksACNRootFlagsAndLengthIdx = 16;
private final static byte	ksACNRootVectorIdx = 18;
private final static byte	ksACNRootCIDIdx = 22;
/**
 * Bytes 36 and 37 are the last two of the 16 CID bytes that start at 22.
 */
private final static byte	ksACNRootCIDPortIdx = 36;

// Initial ACN E1.31 framing layer values
private final static int 	ksACN_E131Vector = 2;
private final static int 	ksACN_NameLength = 64;
private final static int 	ksACN_DefaultPriority = 100;
private final static int 	ksACN_MaxPriority = 200 ;
private final static int 	ksACN_OptionPreviewData = 128 ;
private final static int 	ksACN_OptionStreamTerminated = 64;
private final static int 	ksACN_OptionTerminateCount = 3 ;
private final static int 	ksACN_MaxUniverse = 63999;
/**
 * Framing length is counted from its flags-and-length field at 38: 638 - 38 = 600.
 */
private final static int 	ksACN_MaxFLPLength = 600;

// ACN E1.31 packet positions
private final static byte	ksACNFramingFlagsAndLengthIdx = 38;
private final static byte	ksACNFramingVectorIdx = 40;
/**
 * The source name fills 64 bytes, 44 through 107, and ends where the priority byte starts.
 */
private final static byte	ksACNFramingSourceNameIdx = 44 ;
private final static byte	ksACNFramingPriorityIdx = 108;
private final static byte	ksACNFramingReservedIdx = 109;
private final static byte	ksACNFramingSequenceNumberIdx = 111;
private final static byte	ksACNFramingOptionsIdx = 112;
/**
 * Universe is two bytes, 113 and 114, read big-endian.
 */
private final static byte	ksACNFramingUniverseIdx = 113;

private final static int 	ksACN_DMPVector = 2 ;
private final static int 	ksACN_DMPAddrData = 0xA1 ;
private final static int 	ksACN_DMPFirstPropertyAddr = 0x0000 ;
private final static int 	ksACN_DMPAddrIncrement = 1;
protected final static int 	ksACN_MaxNumValues = 512 ;

/**
 * DMP length is counted from its flags-and-length field at 115: 638 - 115 = 523.
 */
private final static int 	ksACN_MaxDMPLength = 523;

private final static byte	ksACNFDMPFlagsAndLengthIdx = 115;
private final static byte	ksACNFDMPVectorIdx = 117;
private final static byte	ksACNFDMPAddressAndDataIdx = 118;
private final static byte	ksACNFDMPFirstPropertyAddrIdx = 119;
private final static byte	ksACNFDMPAddrIncrementIdx = 121;
private final static byte	ksACNFDMPPropValCountIdx = 123;
/**
 * Byte 125 is the DMX start code, and channel values start at 126.
 */
private final static byte	ksACNFDMPPropValue0Idx = 125;
private final static byte	ksACNFDMPPropValuesIdx = 126;

// Create a socket buffer large enough to regularly handle DMX512 values and not resize the input buffer
protected byte[] mMsgBuffer = new byte[ksACNMaxBufferSize];

/********************************************************************************
/*																				*
/*		Copy - Copy a new values into the buffer.								*
/*																				*
/********************************************************************************/
public void Copy(byte[] iBuffer)
{
// iBuffer must hold at least 638 bytes, or this throws ArrayIndexOutOfBoundsException.
for (int thisIdx = 0; thisIdx < ksACNMaxBufferSize; thisIdx++)
	mMsgBuffer[thisIdx] = iBuffer[thisIdx];
}

/********************************************************************************
/*																				*
/*		Copy - copy message buffer to this class' buffer.						*
/*																				*
/********************************************************************************/
public void Copy(StreamingACNMessage iMsg)
{
// Copies all 638 bytes, whatever the source packet actually filled.
for (int thisIdx = 0; thisIdx < ksACNMaxBufferSize; thisIdx++)
	mMsgBuffer[thisIdx] = iMsg.mMsgBuffer[thisIdx];
}

/********************************************************************************
/*																				*
/*		IsPacketIdentifierValid													*
/*																				*
/********************************************************************************/
private boolean IsPacketIdentifierValid()
{						
// Compares the 12 bytes at offset 4, including the three trailing zeros.
for (int thisIdx = 0; thisIdx < ksACN_PIDLength; thisIdx++)
	{
	if (mMsgBuffer[ksACNRootPacketIdentifierIdx + thisIdx] != ksACN_PacketID[thisIdx])
		return false;
	}
return true;
}

/********************************************************************************
/*																				*
/*		ChecksACNHeader															*
/*																				*
/********************************************************************************/
private boolean ChecksACNHeader()
{						
// Fields are compared as signed bytes, which works only because every expected value here is below
// 128.
boolean	isValid = false;

// DMX start code must be zero.
if (mMsgBuffer[ksACNFDMPPropValue0Idx] == 0
	&& mMsgBuffer[ksACNFDMPVectorIdx] == ksACN_DMPVector					// ACN Message type, 2 = DMP layer
	&& mMsgBuffer[ksACNFramingVectorIdx + 0] == 0 							// Framing layer vector type, 2 = architecture
	&& mMsgBuffer[ksACNFramingVectorIdx + 1] == 0
	&& mMsgBuffer[ksACNFramingVectorIdx + 2] == 0
	&& mMsgBuffer[ksACNFramingVectorIdx + 3] == ksACN_E131Vector
	&& mMsgBuffer[ksACNRootVectorIdx + 0] == 0				// Root layer vector type, 4 = architecture
	&& mMsgBuffer[ksACNRootVectorIdx + 1] == 0				// Root layer vector type, 4 = architecture
	&& mMsgBuffer[ksACNRootVectorIdx + 2] == 0				// Root layer vector type, 4 = architecture
	&& mMsgBuffer[ksACNRootVectorIdx + 3] == ksACN_RLPVector
	&& mMsgBuffer[ksACNRootPreambleSizeIdx + 0] == 0 
	&& mMsgBuffer[ksACNRootPreambleSizeIdx + 1] == ksACN_RLPPreambleSize 
	&& mMsgBuffer[ksACNRootPostambleSizeIdx + 0] == 0 
	&& mMsgBuffer[ksACNRootPostambleSizeIdx + 1] == 0 )
	isValid = true;

return isValid;
}

/********************************************************************************
/*																				*
/*		IsValidsACNPacket - return true if valid.								*
/*																				*
/********************************************************************************/
protected boolean IsValidsACNPacket()
{						
boolean	isValid = false; // default return
		
// The identifier is checked first, and header fields are read only once it matches.
if (IsPacketIdentifierValid())
	{
	isValid = ChecksACNHeader();
	}
	
return isValid;
}

/********************************************************************************
/*																				*
/*		Get Universe	- return universe of the recieved ACN data				*
/*																				*
/********************************************************************************/
public int GetUniverse()
{						
// For example, bytes 0x00 0x01 give universe 1, and 0xF9 0xFF give 63999.
return GetShort(ksACNFramingUniverseIdx);
}

/********************************************************************************
/*																				*
/*		Get FramingPriority	- return priority of the recieved ACN data			*
/*																				*
/********************************************************************************/
public short GetPriority()
{						
return GetByte(ksACNFramingPriorityIdx);
}

/********************************************************************************
/*																				*
/*		Get GetPropertyValueCount	- Get number of data values in the packet.	*
/*																				*
/********************************************************************************/
public int GetPropertyValueCount()
{						
return GetShort(ksACNFDMPPropValCountIdx);
}

/********************************************************************************
/*																				*
/*		GetPort	- Get port of the recieved ACN data								*
/*																				*
/********************************************************************************/
public int GetPort()
{						
return GetShort(ksACNRootCIDPortIdx);
}

/********************************************************************************
/*																				*
/*		GetDMXChannel														*
/*																				*
/********************************************************************************/
public short GetDMXChannel(int iIdx)
{
short lData = 0;
// The property value count includes the start code, so subtract by one.
int lLength = GetPropertyValueCount() - 1;
// An out-of-range index returns 0 instead of throwing.
if (iIdx >= 0 && iIdx < lLength)	
	lData = (short)(mMsgBuffer[ksACNFDMPPropValuesIdx + iIdx] & 0x00FF);
	
return lData;
}		

/********************************************************************************
/*																				*
/*		Get the byte specified by the index.									*
/*																				*
/********************************************************************************/
protected short GetByte(int iIndex)
{
// The mask stops sign extension, so a stored 0xC8 reads as 200 and not -56.
return (short)(mMsgBuffer[iIndex] & 0x00FF);
}

/********************************************************************************
/*																				*
/*		Get data from the network is big endian "MSBF" so it needs swaped.		*
/*																				*
/********************************************************************************/
private int GetShort(int iIndex)
{
int thisValue = 0;
// Network order puts the high byte first: bytes 0x02 0x01 give 0x0201 = 513.
thisValue = (mMsgBuffer[iIndex] & 0x00FF) << 8;
thisValue += (mMsgBuffer[iIndex + 1] & 0x00FF);
return thisValue;
}

/********************************************************************************
/*																				*
/*		Gets the source name of the recived acn message.						*
/*																				*
/********************************************************************************/
protected String GetSourceName()
{
// The String is built from the 64 name bytes alone, which E1.31 fills with UTF-8.
String nameStr = new String(mMsgBuffer, ksACNFramingSourceNameIdx, ksACN_NameLength, StandardCharsets.UTF_8);
// Cuts at the first NUL. If the name starts with NUL (endIdx 0), nothing is cut here. Trim below
// still drops NULs because they sort below space, so an all-NUL name comes back empty.
int endIdx = nameStr.indexOf(0);
if (endIdx > 0)
	nameStr = nameStr.substring(0, endIdx);
nameStr = nameStr.trim();

return nameStr;
}
}
