import java.net.DatagramSocket;
import java.net.InetAddress;

public class ArtnetSetupMessage extends ArtnetMessage 
{
	static final long serialVersionUID = 0xB005;
	
	private static final int kUniverseFormatIdx = 14;
	private static final int kBacklightSettingIdx = 15;
	private static final int kMergeSettingIdx = 16;
	private static final int kResetDefaultsIdx = 17;
	private static final int kEthFormatIdx = 18;
	private static final int kMasterIDIdx = 19;

	public static final int kDisplayNumeric = 0;
	public static final int kDisplayAlpha = 1; 
	public static final int kDisplayHex = 2;

	public static final int kLightOn = 0;
	public static final int kLightOff = 1;

	public static final int kMergeDisabled = 0;
	public static final int kMerge2Way = 1;
	public static final int kMerge3Way = 2;
	public static final int kMerge4Way = 3;
	
	public static final byte kBacklightSettingGlobalOff = 32;	// " " (space) char
	public static final byte kBacklightSettingGlobalOn = 33;	// "!" char
	public static final byte kBacklightSettingGlobalNoChange = 34;	// """ char
	
	private static final byte kResetDefaultCmd = 66; // "B" char
	private static final byte kResetDefaultUF = (byte) 0xA1;
	private static final byte kResetDefaultBS = (byte) 0xC5;
	private static final byte kResetDefaultMS = (byte) 0xEF;
	
	public static final byte kEthFormatArtnet = 1;
	public static final byte kEthFormatsACN = 0;

	public static final int kSetupOpcode = 0x420D;
	public static final int kNumDataBytes = 7;
	
	// Constructors
	
	public ArtnetSetupMessage()
	{
		super(kSetupOpcode,kNumDataBytes);
		// A fresh message carries the no-change backlight value rather than 0, which equals
		// kLightOn.
		mMsgBuffer[kBacklightSettingIdx]= kBacklightSettingGlobalNoChange ;
	}
	
	/**
	 * Copies the fields from byte 14 on and leaves this message's header as is. It stops at the
	 * shorter of the two sizes and zeroes any tail the source lacks.
	 */
	public void Copy(ArtnetSetupMessage iOpMsg)
	{
		if (mMsgSize < iOpMsg.mMsgSize)
		{
			for (int lIdx = kUniverseFormatIdx; lIdx < mMsgSize; lIdx++)
				mMsgBuffer[lIdx] = iOpMsg.mMsgBuffer[lIdx];
		}
		else
		{
			for (int lIdx = kUniverseFormatIdx; lIdx < iOpMsg.mMsgSize; lIdx++)
				mMsgBuffer[lIdx] = iOpMsg.mMsgBuffer[lIdx];
			for (int lIdx = iOpMsg.mMsgSize; lIdx < mMsgSize; lIdx++)
				mMsgBuffer[lIdx] = 0;
		}
	}
	
	/**
	 * Unlike the overload above, this copies from byte 0, so the header is copied too.
	 */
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
	
	
	public void SetDisplayAlpha(boolean iDisplayAlpha)
	{
		if (iDisplayAlpha)
			mMsgBuffer[kUniverseFormatIdx] = (byte) kDisplayAlpha;
		else
			mMsgBuffer[kUniverseFormatIdx] = (byte) kDisplayNumeric;
	}

	public int GetDisplayAlpha()
	{
		// Returns the raw signed byte. After ResetDefaults it reads back as negative, not 0 or 1.
		return (mMsgBuffer[kUniverseFormatIdx]);
	}

	public void SetLightOn(boolean iLightOn)
	{
		if (iLightOn)
			mMsgBuffer[kBacklightSettingIdx] = (byte) kLightOn ;
		else
			mMsgBuffer[kBacklightSettingIdx] = (byte) kLightOff;
	}
	
	public void SetMergeSetting(byte iMerge)
	{
		// Values outside kMergeDisabled to kMerge4Way are ignored and leave the previous setting.
		if (iMerge >= kMergeDisabled)
		{
			if (iMerge <= kMerge4Way)
				mMsgBuffer[kMergeSettingIdx] = iMerge;
		}
	}
	
	public int GetMergeSetting()
	{
		return (mMsgBuffer[kMergeSettingIdx]);
	}

	public byte GetEthFormat()
	{
		return (mMsgBuffer[kEthFormatIdx]);
		
	}

	public void SetEthFormat(byte iIsArtnet)
	{
		// Values above kEthFormatArtnet are ignored.
		if (iIsArtnet <= kEthFormatArtnet)
			mMsgBuffer[kEthFormatIdx] = iIsArtnet;		
	}
	
	public byte GetBacklight()
	{
		return mMsgBuffer[kBacklightSettingIdx];
	}

	public void SetBacklight(byte iBacklight)
	{
		mMsgBuffer[kBacklightSettingIdx] = iBacklight;
	}

	public void SetMasterID(long iMasterID)
	{
		mMsgBuffer[kMasterIDIdx]   = (byte)((iMasterID & 0xFF00) >>  8);
		mMsgBuffer[kMasterIDIdx+1] = (byte)  (iMasterID & 0x00FF);
	}

	public long GetMasterID()
	{
		long masterID  = (long)((mMsgBuffer[kMasterIDIdx] & 0xFF) << 8);
		     masterID |= (long) (mMsgBuffer[kMasterIDIdx+1] & 0xFF);
		return masterID; 
	}
	
	/**
	 * Overwrites the format, backlight and merge bytes with fixed values. Any earlier
	 * SetDisplayAlpha, SetBacklight or SetMergeSetting is lost.
	 */
	public void ResetDefaults()
	{
		mMsgBuffer[kResetDefaultsIdx] = kResetDefaultCmd;
		mMsgBuffer[kUniverseFormatIdx] = kResetDefaultUF;
		mMsgBuffer[kBacklightSettingIdx] = kResetDefaultBS;
		mMsgBuffer[kMergeSettingIdx] = kResetDefaultMS;
		mMsgBuffer[kEthFormatIdx] = kEthFormatArtnet;
	}

	public void Send(DatagramSocket iSocket, InetAddress iInetAddress)
	{
		// Sends the whole buffer, header included.
		super.Send(iSocket, mMsgSize, iInetAddress);
	}
}
