/**
 * Builds and reads Art-Net messages that carry an RDM packet, all held in one byte buffer
 * inherited from ArtnetMessage. Each Fill overload writes the Art-Net header, the RDM header, any
 * parameter data and a 16-bit additive checksum at fixed offsets. The transaction number and the
 * last two source UID bytes come from static fields shared by every instance. Copy loads a
 * received message into the buffer, and the getters then decode its fields. GetDataString and the
 * NACK and label helpers turn the parameter data into text.
 */
public class ArtnetRdmMessage extends ArtnetMessage
{
  static final long serialVersionUID = 45064;

  // CONSTANTS
  private static final int kRdmVersionIdx = 12;
  private static final int kSpareIdx = 14;
  private static final int kSpareEndIdx = 21;
  private static final int kCommandIdx = 22;
  private static final int kAddressIdx = 23;
  /**
   * The RDM packet begins at byte 24, right after the Art-Net part; the sized constructors add
   * this offset and the 2 checksum bytes to the requested RDM size.
   */
  protected static final int kRdmPacketIdx = 24;
  private static final int kMaxParamDataSize = 257;
  private static final int kMaxRdmPacket = 281;
  /**
   * 24 + 257 = 281 and 24 + 281 = 305, so the default buffer fits the Art-Net part plus the
   * largest RDM packet with 257 bytes of parameter data.
   */
  public static final int kMaxMsgSize = 305;
  
  // PUBLIC CONSTANTS
  protected static final int kRdmPacketOpCodeSwap = 0x8300; // little endian
  public static final int kRdmVersion = 0x01;
    
  // OpCodes
  private static final int kArtProcess = 0x00;
  
  // START CODE for RDM packet:
  private static final int kRDMStartCode = 0xCC;

  // RDM Packet Field Locations
  // all of these indices start at zero
  private static final int kSubStartCodeIdx = 24;
  /**
   * The length byte sits at offset 25; the start code itself is never stored in the buffer, so
   * CalculateHeaderChecksum adds kRDMStartCode separately.
   */
  public static final int kLengthIdx = 25;
  private static final int kDestAddrIdx = 26;
  protected static final int kSourceAddrIdx = 32;
  private static final int kTransNumIdx = 38;
  private static final int kPortOrResponseIdx = 39; 
  private static final int kMsgCountIdx = 40; 
  private static final int kSubDeviceIdx = 41; // 2 bytes
  private static final int kCommandClassIdx = 43;
  private static final int kParamIDIdx = 44; // 2 bytes
  public static final int kRdmDataLengthIdx = 46;
  /**
   * Parameter data starts at byte 47; the checksum always follows the last data byte, so with no
   * data it lands at bytes 47 and 48.
   */
  protected static final int kRdmDataIdx = 47;

  /**
   * The 23 header bytes run from kSubStartCodeIdx through kRdmDataLengthIdx (24 to 46), the range
   * that CalculateHeaderChecksum sums.
   */
  protected static final int kRdmPacketHdrSize = 23;
  protected static final int kRdmChecksumSize = 2;
  
  // Field Contents
  private static final int kSubStartCode = 0x01;
  protected static final int kManufacturerID = 0x5052;
  private static final int kDeviceS400 = 0x35;
  private static final int kS400_DeviceTools = 0x0A;

  public static final int kRdmBaseHdrSize = 24;
  /**
   * Base value of the length field in the overloads that take iParamLength; for example, 2 data
   * bytes give 24 + 2 = 26.
   */
  public static final int kMsgPDL1 = 24;

  public static final int kMaxLabelSize = 32;

  public static final int kNackReasonUnknownPID = 0x0000;
  public static final int kNackReasonFormatError = 0x0001;
  public static final int kNackReasonHardwareFault = 0x0002;
  public static final int kNackReasonProxyReject = 0x0003;
  public static final int kNackReasonWriteProtect = 0x0004;
  public static final int kNackReasonUnsupportedCommandClass = 0x0005;
  public static final int kNackReasonDataOutOfRange = 0x0006;
  public static final int kNackReasonBufferFull = 0x0007;
  public static final int kNackReasonPacketSizeUnsupported = 0x0008;
  public static final int kNackReasonSubDeviceOutOfRange = 0x0009;
  public static final int kNackReasonProxyBufferFull = 0x000A;
  public static final int kNackReasonMaxDefined = 0x000A;

  /**
   * Shared by all instances; each Fill writes the current value and then increments it, so after
   * 127 the byte wraps to -128, which is sent as 0x80.
   */
  public static byte gRDMTransactionNumber = 0;
  /**
   * Zero means no value has been chosen yet; GetRandomUIDBytes sets a nonzero 16-bit value on
   * first use and reuses it for every later message.
   */
  public static int gMyUID = 0;

  
  public ArtnetRdmMessage()
  {
    super(kRdmPacketOpCodeSwap, kMaxMsgSize);
  }
  
  public ArtnetRdmMessage(int iPacketSize)
  {
    // iPacketSize counts the RDM packet without its checksum; for example, 24 gives 24 + 24 + 2 =
    // 50 bytes, enough for a data-free request whose checksum ends at byte 48.
    super(kRdmPacketOpCodeSwap, (iPacketSize + kRdmPacketIdx + kRdmChecksumSize));
  }

  public ArtnetRdmMessage(int iOpcode, int iPacketSize)
  {
    super(iOpcode, iPacketSize + kRdmPacketIdx + kRdmChecksumSize);
  }

	/**
	 * Copies as many bytes as the smaller of the two buffers holds and zeroes any remaining bytes
	 * of this buffer, so a shorter source leaves no bytes from an earlier message behind.
	 */
	public void Copy(ArtnetMessage iOpMsg)
	{
		int lIdx;
    SetOpcode(iOpMsg.GetOpcode());
		if (mMsgSize < iOpMsg.mMsgSize)
			{
			for (lIdx = 0; lIdx < mMsgSize; lIdx++)
				mMsgBuffer[lIdx] = iOpMsg.mMsgBuffer[lIdx];
			}
		else
			{
			for (lIdx = 0; lIdx < iOpMsg.mMsgSize; lIdx++)
				mMsgBuffer[lIdx] = iOpMsg.mMsgBuffer[lIdx];
			for (lIdx = iOpMsg.mMsgSize; lIdx < mMsgSize; lIdx++)
				mMsgBuffer[lIdx] = 0;
			}
	}

  /**
   * Builds a request with no parameter data: data length 0, length 24, and the checksum written
   * directly at bytes 47 and 48. iDestAddr needs at least 6 bytes.
   */
  public void Fill(byte iUniverse, byte[] iDestAddr, byte iCommandClass, int iParamID)
  {
    SetArtnetHeader(kRdmPacketOpCodeSwap);

    int i = 0;
    // Fields Format:  index: value
    mMsgBuffer[kRdmVersionIdx] = (byte)kRdmVersion; // version
    mMsgBuffer[kCommandIdx] = kArtProcess;
    mMsgBuffer[kAddressIdx] = iUniverse; // port address
    for (i=kSpareIdx;i<=kSpareEndIdx;i++) // spare
      mMsgBuffer[i] = 0;
    mMsgBuffer[kSubStartCodeIdx] = (byte)kSubStartCode; 
    mMsgBuffer[kLengthIdx] = (byte)24; // message length, excluding the checksum
    for (i=0;i<6;i++) // destination address
      mMsgBuffer[(kDestAddrIdx + i)] = iDestAddr[i]; 
    // source address: manufacturer ID, device, random UID bytes
      mMsgBuffer[(kSourceAddrIdx + 0)] = ((byte)(kManufacturerID>>8));
      mMsgBuffer[(kSourceAddrIdx + 1)] = (byte)kManufacturerID;
      mMsgBuffer[(kSourceAddrIdx + 2)] = (byte)kDeviceS400;
      mMsgBuffer[(kSourceAddrIdx + 3)] = (byte)kS400_DeviceTools;
      // Must follow the four fixed source bytes, since it fills source UID bytes 4 and 5.
      GetRandomUIDBytes();

    // transaction number
    mMsgBuffer[kTransNumIdx] = gRDMTransactionNumber++;
    mMsgBuffer[kPortOrResponseIdx] = 0; // response type
    mMsgBuffer[kMsgCountIdx] = 0;       // message count
    mMsgBuffer[kSubDeviceIdx] = 0;        // sub device, MSB then LSB
    mMsgBuffer[(kSubDeviceIdx+1)] = 0;
    mMsgBuffer[kCommandClassIdx] = iCommandClass;
    mMsgBuffer[kParamIDIdx] = (byte)((iParamID & 0xFF00) >> 8);
    mMsgBuffer[kParamIDIdx + 1] = (byte)(iParamID & 0x00FF)  ;
    mMsgBuffer[kRdmDataLengthIdx] = 0; // rdm data length
    // Runs only after every byte from 24 to 46 is written, because it sums exactly that range.
    int cksm = CalculateHeaderChecksum();
    mMsgBuffer[kRdmDataIdx] = (byte)((cksm & 0xFF00) >> 8);
    mMsgBuffer[kRdmDataIdx+1] = (byte)(cksm & 0x00FF);
    }

  /**
   * Same layout as the data-free overload but with one data byte at 47, which shifts the checksum
   * to bytes 48 and 49.
   */
  public void Fill(byte iUniverse, byte[] iDestAddr, byte iCommandClass, int iParamID, byte iParam)
  {
    SetArtnetHeader(kRdmPacketOpCodeSwap);

    int i = 0;
    // Fields Format:  index: value
    mMsgBuffer[kRdmVersionIdx] = (byte)kRdmVersion; // version
    mMsgBuffer[kCommandIdx] = kArtProcess;
    mMsgBuffer[kAddressIdx] = iUniverse; // port address

    for (i=kSpareIdx;i<=kSpareEndIdx;i++) // spare
      mMsgBuffer[i] = 0;
    mMsgBuffer[kSubStartCodeIdx] = (byte)kSubStartCode; 
    mMsgBuffer[kLengthIdx] = (byte)25; // NOT sure how this is measured
    for (i=0;i<6;i++) // destination address
      mMsgBuffer[(kDestAddrIdx + i)] = iDestAddr[i]; 
    // source address
      mMsgBuffer[(kSourceAddrIdx + 0)] = ((byte)(kManufacturerID>>8));
      mMsgBuffer[(kSourceAddrIdx + 1)] = (byte)kManufacturerID;
      mMsgBuffer[(kSourceAddrIdx + 2)] = (byte)kDeviceS400;
      mMsgBuffer[(kSourceAddrIdx + 3)] = (byte)kS400_DeviceTools;
      GetRandomUIDBytes();

    // transaction number
    mMsgBuffer[kTransNumIdx] = gRDMTransactionNumber++;
    mMsgBuffer[kPortOrResponseIdx] = 0; // response type
    mMsgBuffer[kMsgCountIdx] = 0;       // message count
    mMsgBuffer[kSubDeviceIdx] = 0;        // sub device, MSB then LSB
    mMsgBuffer[(kSubDeviceIdx+1)] = 0;
    mMsgBuffer[kCommandClassIdx] = iCommandClass;
    mMsgBuffer[kParamIDIdx] = (byte)((iParamID & 0xFF00) >> 8);
    mMsgBuffer[kParamIDIdx + 1] = (byte)(iParamID & 0x00FF)  ;
    mMsgBuffer[kRdmDataLengthIdx] = 1; // rdm data length
    mMsgBuffer[kRdmDataIdx] = iParam; 
    int cksm = CalculateHeaderChecksum();
    cksm += mMsgBuffer[kRdmDataIdx];
    // The byte is added as signed, so a negative byte gets 256 back; for example, 0xF0 adds -16 +
    // 256 = 240.
    if (mMsgBuffer[kRdmDataIdx] < 0)
      cksm +=  256;  
    mMsgBuffer[kRdmDataIdx+1] = (byte)((cksm & 0xFF00) >> 8);
    mMsgBuffer[kRdmDataIdx+2] = (byte)(cksm & 0x00FF);
    }

  /**
   * Sends up to iParamLength bytes of iParam; the length field is 24 + iParamLength, and the
   * checksum follows the copied data.
   */
  public void Fill(byte iUniverse, byte[] iDestAddr, byte iCommandClass, int iParamID, byte iParamLength, byte[] iParam)
  {
    SetArtnetHeader(kRdmPacketOpCodeSwap);

    int i = 0;
    // Fields Format:  index: value
    mMsgBuffer[kRdmVersionIdx] = (byte)kRdmVersion; // version
    mMsgBuffer[kCommandIdx] = kArtProcess;
    mMsgBuffer[kAddressIdx] = iUniverse; // port address

    for (i=kSpareIdx;i<=kSpareEndIdx;i++) // spare
      mMsgBuffer[i] = 0;
    mMsgBuffer[kSubStartCodeIdx] = (byte)kSubStartCode; 
    mMsgBuffer[kLengthIdx] = (byte)(kMsgPDL1 + iParamLength); // NOT sure how this is measured
    for (i=0;i<6;i++) // destination address
      mMsgBuffer[(kDestAddrIdx + i)] = iDestAddr[i]; 
    // source address
      mMsgBuffer[(kSourceAddrIdx + 0)] = ((byte)(kManufacturerID>>8));
      mMsgBuffer[(kSourceAddrIdx + 1)] = (byte)kManufacturerID;
      mMsgBuffer[(kSourceAddrIdx + 2)] = (byte)kDeviceS400;
      mMsgBuffer[(kSourceAddrIdx + 3)] = (byte)kS400_DeviceTools;
     GetRandomUIDBytes();
    

    // transaction number
    mMsgBuffer[kTransNumIdx] = gRDMTransactionNumber++;
    mMsgBuffer[kPortOrResponseIdx] = 0; // response type
    mMsgBuffer[kMsgCountIdx] = 0;       // message count
    mMsgBuffer[kSubDeviceIdx] = 0;        // sub device, MSB then LSB
    mMsgBuffer[(kSubDeviceIdx+1)] = 0;
    mMsgBuffer[kCommandClassIdx] = iCommandClass;
    mMsgBuffer[kParamIDIdx] = (byte)((iParamID & 0xFF00) >> 8);
    mMsgBuffer[kParamIDIdx + 1] = (byte)(iParamID & 0x00FF);
    mMsgBuffer[kRdmDataLengthIdx] = iParamLength; // rdm data length
    // The data-length byte written above keeps the caller's value; this clamp only limits how many
    // bytes are copied and summed and where the checksum is placed.
    if (iParamLength > iParam.length)
    	iParamLength = (byte)(iParam.length & 0x00FF);
    int cksm = CalculateHeaderChecksum();
  	// Each byte is both copied and added to the checksum as an unsigned value, so bytes 0x01 and
  	// 0xFF add 1 + 255 = 256.
  	for (i=0; i<iParamLength; i++)
      {
      mMsgBuffer[(kRdmDataIdx + i)] = iParam[i]; 
      cksm += iParam[i];
      if (iParam[i] < 0)
      	cksm +=  256;  
      }
    mMsgBuffer[kRdmDataIdx+iParamLength] = (byte)((cksm & 0xFF00) >> 8);
    mMsgBuffer[kRdmDataIdx+iParamLength+1] = (byte)(cksm & 0x00FF);
    }

  /**
   * Sends iParam as one byte when iParamLength is 1. Any other length sends its low 16 bits
   * big-endian as two bytes, and the checksum is placed at kRdmDataIdx + iParamLength.
   */
  public void Fill(byte iUniverse, byte[] iDestAddr, byte iCommandClass, int iParamID, byte iParamLength, int iParam)
  {
    SetArtnetHeader(kRdmPacketOpCodeSwap);

    int i = 0;
    // Fields Format:  index: value
    mMsgBuffer[kRdmVersionIdx] = (byte)kRdmVersion; // version
    mMsgBuffer[kCommandIdx] = kArtProcess;
    mMsgBuffer[kAddressIdx] = iUniverse; // port address

    for (i=kSpareIdx;i<=kSpareEndIdx;i++) // spare
      mMsgBuffer[i] = 0;
    mMsgBuffer[kSubStartCodeIdx] = (byte)kSubStartCode; 
    mMsgBuffer[kLengthIdx] = (byte)(kMsgPDL1 + iParamLength); // NOT sure how this is measured
    for (i=0;i<6;i++) // destination address
      mMsgBuffer[(kDestAddrIdx + i)] = iDestAddr[i]; 
    // source address
      mMsgBuffer[(kSourceAddrIdx + 0)] = ((byte)(kManufacturerID>>8));
      mMsgBuffer[(kSourceAddrIdx + 1)] = (byte)kManufacturerID;
      mMsgBuffer[(kSourceAddrIdx + 2)] = (byte)kDeviceS400;
      mMsgBuffer[(kSourceAddrIdx + 3)] = (byte)kS400_DeviceTools;
     GetRandomUIDBytes();
    

    // transaction number
    mMsgBuffer[kTransNumIdx] = gRDMTransactionNumber++;
    mMsgBuffer[kPortOrResponseIdx] = 0; // response type
    mMsgBuffer[kMsgCountIdx] = 0;       // message count
    mMsgBuffer[kSubDeviceIdx] = 0;        // sub device, MSB then LSB
    mMsgBuffer[(kSubDeviceIdx+1)] = 0;
    mMsgBuffer[kCommandClassIdx] = iCommandClass;
    mMsgBuffer[kParamIDIdx] = (byte)((iParamID & 0xFF00) >> 8);
    mMsgBuffer[kParamIDIdx + 1] = (byte)(iParamID & 0x00FF)  ;
    mMsgBuffer[kRdmDataLengthIdx] = iParamLength; // rdm data length
    int cksm = CalculateHeaderChecksum();
    if (iParamLength == 1)
      {
      mMsgBuffer[kRdmDataIdx] = (byte)(iParam & 0x00FF); 
      cksm += mMsgBuffer[kRdmDataIdx];
      if (mMsgBuffer[kRdmDataIdx] < 0)
        cksm +=  256; // to account for sign-bit roll-over in the byte 
      }
    else
      {
      // For example, 0x1234 is sent as 0x12 then 0x34 and adds 18 + 52 = 70 to the checksum.
      mMsgBuffer[kRdmDataIdx] = (byte)((iParam & 0xFF00) >> 8); 
      mMsgBuffer[kRdmDataIdx + 1] = (byte)(iParam & 0x00FF); 
      cksm += mMsgBuffer[kRdmDataIdx];
      if (mMsgBuffer[kRdmDataIdx] < 0)
        cksm +=  256;  
      cksm += mMsgBuffer[kRdmDataIdx+1];
      if (mMsgBuffer[kRdmDataIdx + 1] < 0)
        cksm +=  256;  
      }
    mMsgBuffer[kRdmDataIdx + iParamLength] = (byte)((cksm & 0xFF00) >> 8);
    mMsgBuffer[kRdmDataIdx + iParamLength + 1] = (byte)(cksm & 0x00FF);
    }

  /**
   * The mask is undone by the cast, so this returns the stored signed byte; callers who need 0 to
   * 255 must mask it again.
   */
  public byte GetUniverse()
  { return ((byte)(mMsgBuffer[kAddressIdx] & 0x00FF)); }

  /**
   * Math.random() times 0xFFFF yields 0 to 65534 after truncation; the loop retries on 0, so the
   * value used is always nonzero.
   */
  private void GetRandomUIDBytes()
  {
    while (gMyUID == 0)
     {
    double newUID = Math.random() * 0xFFFF;
    gMyUID = (int) newUID;
    gMyUID = (gMyUID & 0xFFFF);
     }
    mMsgBuffer[kSourceAddrIdx + 4] = (byte) ((gMyUID & 0xFF00) >> 8);
    mMsgBuffer[kSourceAddrIdx + 5] = (byte) (gMyUID & 0x00FF);
  }

  /**
   * Starts from the start code and adds bytes 24 to 46 as unsigned values; for example, a stored
   * -1 adds 256 - 1 = 255.
   */
  private int CalculateHeaderChecksum()
  {
      byte i = 0;
      int cksm = kRDMStartCode; // start code
      for (i=kSubStartCodeIdx;i<=kRdmDataLengthIdx;i++)
        {
        if (mMsgBuffer[i] >= 0)
        	cksm += (0x000000FF & mMsgBuffer[i]);
        else
        	cksm += 256 + mMsgBuffer[i];
        }
    return cksm;
  }

  public byte GetRdmPacketLength() // (1 bytes)
  { return ((byte)(mMsgBuffer[kLengthIdx] & 0x00FF)); }

  /**
   * Returns true when bytes 28 to 31, the last four bytes of the destination UID, are all 0xFF.
   */
  public boolean IsBroadcastMsg()
  {
    int broadcast = (byte)0xFF;
    if (mMsgBuffer[kSourceAddrIdx-4] == broadcast &&
        mMsgBuffer[kSourceAddrIdx-3] == broadcast &&
        mMsgBuffer[kSourceAddrIdx-2] == broadcast &&
        mMsgBuffer[kSourceAddrIdx-1] == broadcast )
      return (true);
    else
      return (false);
  }

  public byte[] GetSourceUid() // Source UID (6 bytes)
  {
    byte[] uid = new byte[6];
    for (int i=0;i<6;i++)
      uid[i] = mMsgBuffer[kSourceAddrIdx+i];
    return (uid); 
    } 

  /**
   * Fill overwrites all six source bytes, so this takes effect only when called after Fill; the
   * checksum bytes are left as they are.
   */
  public void SetSourceUid(byte[] iUid) // Source UID (6 bytes)
  {
    for (int i=0;i<6;i++)
      mMsgBuffer[kSourceAddrIdx+i] = iUid[i];
    } 

  public byte[] GetDestinationUid() // Destination UID (6 bytes)
  {
    byte[] uid = new byte[6];
    for (int i=0;i<6;i++)
      uid[i] = mMsgBuffer[kDestAddrIdx+i];
    return (uid); 
    } 

  public byte GetResponseType()
  { return ((byte)(mMsgBuffer[kPortOrResponseIdx] & 0x00FF)); }

  /**
   * Reads the reason with GetParamDataShort, so an empty data field reads as 0 and gives "Unknown
   * PID". For example, data bytes 0x00 0x06 give "Data out of range".
   */
  public String GetNackReasonDescription()
  { 
  	short nackReason = GetParamDataShort(); 
    if (nackReason == kNackReasonUnknownPID)
      return "Unknown PID"; 
    if (nackReason == kNackReasonFormatError)
      return "Format error"; 
    if (nackReason == kNackReasonHardwareFault)
      return "Hardware fault"; 
    if (nackReason == kNackReasonProxyReject)
      return "Proxy reject"; 
    if (nackReason == kNackReasonWriteProtect)
      return "Write protect"; 
    if (nackReason == kNackReasonUnsupportedCommandClass)
      return "Unsupported command class"; 
    if (nackReason == kNackReasonDataOutOfRange)
      return "Data out of range"; 
    if (nackReason == kNackReasonBufferFull)
      return "Buffer full"; 
    if (nackReason == kNackReasonPacketSizeUnsupported)
      return "Packet size unsupported"; 
    if (nackReason == kNackReasonSubDeviceOutOfRange)
      return "Sub device out of range"; 
    if (nackReason == kNackReasonProxyBufferFull)
      return "Proxy buffer full"; 
    return "Unknown nack reason"; 
  }

  public byte GetMessageCount()
  { return ((byte)(mMsgBuffer[kMsgCountIdx] & 0x00FF)); }

  public byte GetCommandClass()
  { return ((byte)(mMsgBuffer[kCommandClassIdx] & 0x00FF)); }

  /**
   * Joins the two bytes big-endian as unsigned, so bytes 0x80 0x01 give 32769.
   */
  public int GetParamID() // (2 bytes)
  { 
    int paramID = 0x000;
    paramID += ((mMsgBuffer[kParamIDIdx] & 0xFF)) << 8;
    paramID += (mMsgBuffer[kParamIDIdx + 1] & 0xFF);
    return(paramID); 
  }



  public byte GetParamLength()
  { return (mMsgBuffer[kRdmDataLengthIdx]); }

  public void SetParamLength(byte iLength)
  { mMsgBuffer[kRdmDataLengthIdx] = iLength; }

  public byte GetParamDataByte()
  { return (mMsgBuffer[kRdmDataIdx]); }

  /**
   * Returns the smaller of the data length and iMaxArraySize; a longer payload is cut and logged,
   * and a data length of 0 yields an empty array.
   */
  public byte[] GetParamDataBytes(int iMaxArraySize)
  { 
    int arraySize = iMaxArraySize;
    if (mMsgBuffer[kRdmDataLengthIdx] < iMaxArraySize)
      arraySize = mMsgBuffer[kRdmDataLengthIdx];
    else if (mMsgBuffer[kRdmDataLengthIdx] > iMaxArraySize)
      System.out.println(String.format("GetParamDataBytes PID 0x%04X: expected %d data bytes, rxd %d bytes", GetParamID(), iMaxArraySize, mMsgBuffer[kRdmDataLengthIdx]));
    byte value[] = new byte[arraySize];
    for (int i=0;i<arraySize;i++)
      value[i] = mMsgBuffer[kRdmDataIdx+i];
    return(value);
  }


  /**
   * Each byte is widened as signed, so a byte at or above 0x80 becomes a char from U+FF80 to
   * U+FFFF.
   */
  public char[] GetParamDataChars(int iMaxArraySize)
  { 
    int arraySize = iMaxArraySize;
    if (mMsgBuffer[kRdmDataLengthIdx] < iMaxArraySize)
      arraySize = mMsgBuffer[kRdmDataLengthIdx];
    else if (mMsgBuffer[kRdmDataLengthIdx] > iMaxArraySize)
      System.out.println(String.format("GetParamDataChars PID 0x%04X: expected %d data bytes, rxd %d bytes", GetParamID(), iMaxArraySize, mMsgBuffer[kRdmDataLengthIdx]));
    char value[] = new char[arraySize];
    for (int i=0;i<arraySize;i++)
      value[i] = (char)mMsgBuffer[kRdmDataIdx+i];
    return(value);
  }

  /**
   * With two or more data bytes, the first two are read big-endian; with exactly one, that byte is
   * read unsigned; otherwise the result is 0.
   */
  public short GetParamDataShort()
  { 
    short value = 0;
    if (mMsgBuffer[kRdmDataLengthIdx] > 1)
    	value = (short)(((mMsgBuffer[kRdmDataIdx] & 0xFF) << 8) + (mMsgBuffer[kRdmDataIdx+1] & 0xFF));
    else if (mMsgBuffer[kRdmDataLengthIdx] == 1)
    	value = (short)(mMsgBuffer[kRdmDataIdx] & 0xFF);
    return(value);
  
  }

  /**
   * Uses the data-length byte as the character count and casts each byte to char.
   */
  public String GetLabelString()
  {
    byte size = mMsgBuffer[kRdmDataLengthIdx];
    char label[] = new char[size];
    for (int i=0;i<size;i++)
      label[i] = (char)mMsgBuffer[kRdmDataIdx+i];
    return(new String(label));
  }

  // TODO need to have labels for param values? For DMX Personalities?
  public String GetDataString(byte iDataType)
  {                   
    // iDataType selects the value type. Codes 0, 1 and unknown codes give an empty string. The first
    // value is always printed, and the rest follow GetParamLength.
    String data = new String();
    // ASCII String
    if (iDataType == 0 || iDataType == 1)
      {
      return(data);     
      }
    // UBYTE
    else if (iDataType == 3)
      {                                  
      // UBYTE masks each byte to 0 to 255; if the data length reads negative, only this first
      // value is printed.
      data = data.concat( String.valueOf(mMsgBuffer[kRdmDataIdx]& 0x0FF));              
      for (int i=1;i<GetParamLength();i++)
        data = data.concat( String.format(" %d", (mMsgBuffer[kRdmDataIdx+i] & 0x0FF)));

      return(data);
      }
    // SBYTE
    else if (iDataType == 4)
      {
      // SBYTE prints each byte as signed, so 0xFF prints as -1.
      data = data.concat( String.valueOf(mMsgBuffer[kRdmDataIdx]));              
      for (int i=1;i<GetParamLength();i++)
        data = data.concat( String.format(" %d", mMsgBuffer[kRdmDataIdx+i]));
      return(data);
      }
    // UWORD; length is guaranteed to be a multiple of 2
    else if (iDataType == 5)
      {
      // For example, bytes 0xFF 0x38 print as 65336.
      int hold = (mMsgBuffer[kRdmDataIdx] & 0xFF) << 8;
      hold += (mMsgBuffer[kRdmDataIdx+1] & 0xFF);
      data = data.concat( String.valueOf(hold));
      for (int i=2;i<GetParamLength();i=i+2)
        {
        hold = (mMsgBuffer[kRdmDataIdx+i] & 0xFF) << 8;
        hold += (mMsgBuffer[kRdmDataIdx+i+1] & 0xFF);
        data = data.concat( String.format(" %d", (hold) ));
        }
      return(data);
      }
    // SWORD; length is guaranteed to be a multiple of 2
    else if (iDataType == 6)
      {
      // The high byte is shifted without a mask, so its sign carries through; for example, 0xFF
      // 0x38 give -256 + 56 = -200.
      int hold = mMsgBuffer[kRdmDataIdx] << 8;
      hold += (mMsgBuffer[kRdmDataIdx+1] & 0xFF);
      data = data.concat( String.valueOf(hold));
      for (int i=2;i<GetParamLength();i=i+2)
        {
        hold = mMsgBuffer[kRdmDataIdx+i] << 8;
        hold += (mMsgBuffer[kRdmDataIdx+i+1] & 0xFF);
        data = data.concat( String.format(" %d", hold ));
        }
      return(data);
      }
    // ULONG; length is guaranteed to be a multiple of 4
    else if (iDataType == 7)
      {
      // Casting to long before the 24-bit shift keeps the value positive; for example, 0xFF 0x00
      // 0x00 0x00 prints 4278190080.
      long hold = (long)(mMsgBuffer[kRdmDataIdx] & 0xFF) << 24;
      hold += ((mMsgBuffer[kRdmDataIdx+1] & 0xFF) << 16);
      hold += (mMsgBuffer[kRdmDataIdx+2] & 0xFF) << 8;
      hold += (mMsgBuffer[kRdmDataIdx+3] & 0xFF);
      data = data.concat( String.valueOf(hold));
      for (int i=4;i<GetParamLength();i=i+4)
        {
        hold = (long)(mMsgBuffer[kRdmDataIdx+i] & 0xFF) << 24;
        hold += ((mMsgBuffer[kRdmDataIdx+i+1] & 0xFF) << 16);
        hold += (mMsgBuffer[kRdmDataIdx+i+2] & 0xFF) << 8;
        hold += (mMsgBuffer[kRdmDataIdx+i+3] & 0xFF);
        data = data.concat( String.format(" %d", hold ));
        }
      return(data);
      }
    // SLONG; length is guaranteed to be a multiple of 4
    else if (iDataType == 8)
      {
      // The shift is done in int, so the top byte sets the sign; for example, 0xFF 0xFF 0xFF 0xFE
      // give -2.
      long hold = mMsgBuffer[kRdmDataIdx] << 24;
      hold += ((mMsgBuffer[kRdmDataIdx+1] & 0xFF) << 16);
      hold += ((mMsgBuffer[kRdmDataIdx+2] & 0xFF) << 8);
      hold += (mMsgBuffer[kRdmDataIdx+3] & 0xFF);
      data = data.concat( String.valueOf(hold));
      for (int i=4;i<GetParamLength();i=i+4)
        {
        hold = mMsgBuffer[kRdmDataIdx+i] << 24;
        hold += ((mMsgBuffer[kRdmDataIdx+i+1] & 0xFF) << 16);
        hold += ((mMsgBuffer[kRdmDataIdx+i+2] & 0xFF) << 8);
        hold += (mMsgBuffer[kRdmDataIdx+i+3] & 0xFF);
        data = data.concat( String.format(" %d", hold ));
        }
      return(data);
      }
    else 
      return(data);
  }

  // manufacturer specific PIDs are 0x8000 - 0xFFDF
  public boolean IsManufacturerSpecific()
  {
    // Any high byte from 0x80 to 0xFE qualifies; with 0xFF, only a low byte up to 0xDF does, so
    // 0xFFE0 returns false.
    if( ((mMsgBuffer[kParamIDIdx]& 0x0FF) >= 0x80) )
      { if( ((mMsgBuffer[kParamIDIdx]& 0x0FF) < 0xFF) )
        return(true);
      else if ( ((mMsgBuffer[kParamIDIdx]& 0x0FF) == 0xFF) )
        {
        if( ((mMsgBuffer[kParamIDIdx + 1]& 0x0FF) <= 0x00DF) ) 
          return(true);
        }
      }
    return(false);
  }

  public String GetSelfTestDescription()
  {                   
    // Drops the first data byte of the label and trims spaces; this needs at least one data byte,
    // or subSequence throws.
    String descr= (String) GetLabelString().subSequence(1, GetLabelString().length());
    descr = descr.trim();
    return(descr);
  }


  public String GetSlotDescription()
  {                   
    // Drops the first two data bytes and trims; this needs at least two data bytes, or subSequence
    // throws.
    String descr= (String) GetLabelString().subSequence(2, GetLabelString().length());
    descr = descr.trim();
    return(descr);
  }



};// RdmMessage
