/**
 * Holds an Art-Net RDM TOD data message: a UID count at byte 27 and packed 6-byte UIDs from byte
 * 28. The default buffer fits 200 UIDs, 28 + 1200 = 1228 bytes. Copy loads a received message,
 * clipping or zero-padding it to this size, and the getters read from the result.
 */
public class ArtnetRdmTodData extends ArtnetMessage
{
  static final long serialVersionUID = 45066;

  private static final int kCommandResponseIdx = 22;
  private static final int kAddressIdx = 23;
  public static final int kUidCountIdx = 27;
  public static final int kTODIdx = 28;
  public static final int kBaseMsgSize = kTODIdx;
  public static final int kMaxMsgSize = kBaseMsgSize + (200 * 6);
  public static final int kRdmTodDataOpCodeSwap = 0x8100;

  public static final int kRdmFullTod = 0;
  public static final int kRdmTodNack = 255;
  

  public ArtnetRdmTodData()
  {
    super(kRdmTodDataOpCodeSwap, kMaxMsgSize);
  }

  public ArtnetRdmTodData(int iNumUids)
  {
    super(kRdmTodDataOpCodeSwap, kBaseMsgSize + (iNumUids*6));
  }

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

  public byte GetCmdResponse()
  { return (mMsgBuffer[kCommandResponseIdx]); }

  /**
   * Only the low 8 bits of iUidIdx are used, so 256 reads UID 0; UID n starts at byte 28 + 6n, for
   * example byte 46 for n = 3.
   */
  public byte[] GetUidFromArray(int iUidIdx)
  {
    byte[] uid = new byte[6];
    for (int i=0;i<6;i++)
      uid[i] = mMsgBuffer[kTODIdx + (iUidIdx&0xFF) * 6 + i];
    return (uid); 

  }

  public byte GetUidCount()
  { return (mMsgBuffer[kUidCountIdx]); }

  public byte GetUniverse()
  { return (mMsgBuffer[kAddressIdx]); }

}
