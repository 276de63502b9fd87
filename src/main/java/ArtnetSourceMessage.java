public class ArtnetSourceMessage extends ArtnetMessage 
{
	static final long serialVersionUID = 0xB006;

	private static final int kSourceIdx = 14;
	private static final int kMergeValidIdx = 15;
	private static final int kMergeSettingIdx = 16;
	private static final int kMasterIDIdx = 17;
	
	private static final byte kMergeValidFlag = (byte) 0xEE;

	public static final int kReqSourceOpcode = 0x320D;
	public static final int kSetSourceOpcode = 0x220D;
	public static final int kNumDataBytes = 5;
	
	private static final byte kSettingsRequestMasterTakeover = (byte) 0xDD;
	
	// Constructors

	public ArtnetSourceMessage(int iOpcode)
	{
		super(iOpcode, kNumDataBytes);
		mMsgBuffer[kMasterIDIdx] = 0;
		mMsgBuffer[kMasterIDIdx+1] = 0;
	}

	
	/**
	 * Copies from kSourceIdx on, so the takeover byte at 13 and the header keep this message's
	 * values.
	 */
	public void Copy(ArtnetSourceMessage iOpMsg)
	{
		if (mMsgSize < iOpMsg.mMsgSize)
		{
			for (int lIdx = kSourceIdx; lIdx < mMsgSize; lIdx++)
				mMsgBuffer[lIdx] = iOpMsg.mMsgBuffer[lIdx];
		}
		else
		{
			for (int lIdx = kSourceIdx; lIdx < iOpMsg.mMsgSize; lIdx++)
				mMsgBuffer[lIdx] = iOpMsg.mMsgBuffer[lIdx];
			for (int lIdx = iOpMsg.mMsgSize; lIdx < mMsgSize; lIdx++)
				mMsgBuffer[lIdx] = 0;
		}
	}

	
	public void Copy(ArtnetMessage iOpMsg)
	{
		if (mMsgSize < iOpMsg.mMsgSize)
		{
			for (int lIdx = 0; lIdx < mMsgSize; lIdx++)
				mMsgBuffer[lIdx] = iOpMsg.mMsgBuffer[lIdx];
		}
		else
		{
			for (int lIdx = 0; lIdx < iOpMsg.mMsgSize; lIdx++)
				mMsgBuffer[lIdx] = iOpMsg.mMsgBuffer[lIdx];
			for (int lIdx = iOpMsg.mMsgSize; lIdx < mMsgSize; lIdx++)
				mMsgBuffer[lIdx] = 0;
		}
	}

	
	public int GetSource()
	{
		// Masking gives 0 to 255 instead of a negative value for bytes above 127.
		return(mMsgBuffer[kSourceIdx] & 0xFF);
	}
	
	public void SetSource(int iSource)
	{
		mMsgBuffer[kSourceIdx] = (byte) iSource;	
	}

	
	
	public int GetMerge()
	{
		// Returns -1 unless SetMerge has written the valid flag. The stored byte is signed, so
		// values above 127 read back negative.
		if (mMsgBuffer[kMergeValidIdx] == kMergeValidFlag)
			return(mMsgBuffer[kMergeSettingIdx]);
		else
			return(-1);
	}

	/**
	 * A null iMerge throws on unboxing, and it does so after the valid flag is already written.
	 */
	public void SetMerge(Byte iMerge)
	{
		mMsgBuffer[kMergeValidIdx] = kMergeValidFlag;
		mMsgBuffer[kMergeSettingIdx] = iMerge;	
	}
	
	
	public void SetMasterID(short iMasterID)
	{
		mMsgBuffer[kMasterIDIdx]   = (byte)((iMasterID & 0xFF00) >>  8);
		mMsgBuffer[kMasterIDIdx+1] = (byte)  (iMasterID & 0x00FF);
	}

	public short GetMasterID()
	{
		short masterID  = (short)((mMsgBuffer[kMasterIDIdx] & 0xFF) << 8);
		      masterID |= (short) (mMsgBuffer[kMasterIDIdx+1] & 0xFF);
		return masterID; 
	}

	// the takeover flag sits in the byte just before the source
	public void SetTakeoverFlag(boolean iSetFlag)
	{
		if (iSetFlag)
			mMsgBuffer[kSourceIdx-1] = kSettingsRequestMasterTakeover;
		else
			mMsgBuffer[kSourceIdx-1] = 0;
	}
	
}
