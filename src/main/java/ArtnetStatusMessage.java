import java.io.Serializable;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class ArtnetStatusMessage extends ArtnetMessage implements Serializable
{
	static final long serialVersionUID = 0xB007;

	/**
	 * Each set holds eight 4-byte counters at 14 to 45, an 8-byte version at 46 to 53 and a 2-byte
	 * device type at 54 to 55. That is kFecSize, 42 bytes. Set n is shifted by 42*n.
	 */
	private static final int kRxFramesOkCntIdx = 14;
	private static final int kRxCrcCntIdx = kRxFramesOkCntIdx+4;
	private static final int kRxAligntmentCntIdx = kRxCrcCntIdx+4;
	private static final int kRxOverflowCntIdx = kRxAligntmentCntIdx+4;

	private static final int kTXFramesOkCntIdx = kRxOverflowCntIdx+4;
	private static final int kTxUnderflowCntIdx = kTXFramesOkCntIdx+4;
	private static final int kTxCseCntIdx = kTxUnderflowCntIdx+4;
	private static final int kTxCollisionCntIdx = kTxCseCntIdx+4;
	
	private static final int kVersionIdx = kTxCollisionCntIdx+4;
	
	private static final int kDeviceTypeIdx = kVersionIdx+8;
	
	/**
	 * Three sets of 42 bytes after the 14-byte header end at 139, so stored versions begin at 140.
	 */
	private static final int kBOVersionIdx = 140;
	

	/**
	 * Five 8-byte stored versions fill 140 to 179, so RDM stats start at 180. Each port takes 10
	 * bytes: port 0 fills 180 to 189 and port 1 fills 190 to 199, ending at kMsgSize.
	 */
	private static final int kRdmStatsA = kBOVersionIdx + (8*5);
	private static final int kRdmStatHeaderErr = 0;
	private static final int kRdmStatLengthErr = kRdmStatHeaderErr+2;
	private static final int kRdmStatRespTypeErr = kRdmStatLengthErr+2;
	private static final int kRdmStatCmdClassErr = kRdmStatRespTypeErr+2;
	private static final int kRdmStatChecksumErr = kRdmStatCmdClassErr+2;
	
	private static final int kMajorVersionOffset = 0;
	private static final int kMinorVersionOffset = 1;
	private static final int kRevisionOffset = 2;
	private static final int kYearOffset = 3;
	private static final int kMonthOffset = 4;
	private static final int kDayOffset = 5;
	private static final int kHourOffset = 6;
	private static final int kMinuteOffset = 7;
	
	private static final int kFecSize = 42;
	private static final int kVersionSize = 8;
	private static final int kRdmStatSize = 10;

	public static final int kReqStatusOpcode = 0x1A08;
	public static final int kStatusOpcode = 0x1A09;
	public static final int kMsgSize = 200; 

	public static final int kDevType_RI = 0;
	public static final int kDevType_BO = 1;
	public static final int kDevType_FOHI = 3;
	public static final int kDevType_Node = 10;
	public static final int kDevType_NodePlus = 11;
	public static final int kDevType_SuperNode = 12;

	public static final int kVersionSetMain = 0;
	public static final int kVersionSetPortA = 1;
	public static final int kVersionSetPortB = 2;
	public static final int kVersionSetStoredBO = 3;
	public static final int kVersionSetStoredNode = 4;
	public static final int kVersionSetBoot = 5;
	public static final int kVersionSetBootA = 6;
	public static final int kVersionSetBootB = 7;
	public static final int kVersionSetMax = 8;
	
	
	// Constructors
	public ArtnetStatusMessage(int iOpcode)
	{
		super(iOpcode,kMsgSize);
	}


	/**
	 * Copies from the first counter on and keeps this message's header.
	 */
	public void Copy(ArtnetStatusMessage iOpMsg)
	{
		if (mMsgSize < iOpMsg.mMsgSize)
		{
			for (int lIdx = kRxFramesOkCntIdx; lIdx < mMsgSize; lIdx++)
				mMsgBuffer[lIdx] = iOpMsg.mMsgBuffer[lIdx];
		}
		else
		{
			for (int lIdx = kRxFramesOkCntIdx; lIdx < iOpMsg.mMsgSize; lIdx++)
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
	
	/**
	 * Only sets below kVersionSetStoredBO have counters. A larger iSet reads into other fields;
	 * for example, set 3 lands on 140.
	 */
	public int GetRxFramesOkCnt(int iSet)
	{
		return(GetInt(kRxFramesOkCntIdx+(iSet*kFecSize)));
	}

	public int GetRxCrcCnt(int iSet)
	{
		return(GetInt(kRxCrcCntIdx+(iSet*kFecSize)));
	}

	public int GetRxAlignmentCnt(int iSet)
	{
		return(GetInt(kRxAligntmentCntIdx+(iSet*kFecSize)));
	}

	public int GetRxOverflowCnt(int iSet)
	{
		return(GetInt(kRxOverflowCntIdx+(iSet*kFecSize)));
	}

	public int GetTxFramesOkCnt(int iSet)
	{
		return(GetInt(kTXFramesOkCntIdx+(iSet*kFecSize)));
	}

	public int GetTxUnderflowCnt(int iSet)
	{
		return(GetInt(kTxUnderflowCntIdx+(iSet*kFecSize)));
	}

	public int GetTxCseCnt(int iSet)
	{
		return(GetInt(kTxCseCntIdx+(iSet*kFecSize)));
	}

	public int GetTxCollisionCnt(int iSet)
	{
		return(GetInt(kTxCollisionCntIdx+(iSet*kFecSize)));
	}

	/**
	 * Reads a big-endian unsigned 16-bit value from 0 to 65535. Bytes 0x01 and 0x02 give 258.
	 */
	private int GetPositiveShort(int iIdx)
	{
		 int lValue = (mMsgBuffer[iIdx]   & 0xff) << 8;
		     lValue += (mMsgBuffer[iIdx+1] & 0xff);
			 return lValue;
	}

	/**
	 * iRdmB 0 or 1 stays inside the 200-byte buffer.
	 */
	public int GetRdmHeaderErrCount(byte iRdmB)
	{
		return GetPositiveShort(kRdmStatsA+(iRdmB*kRdmStatSize)+kRdmStatHeaderErr);
	}

	public int GetRdmLengthErrCount(byte iRdmB)
	{
		return GetPositiveShort(kRdmStatsA+(iRdmB*kRdmStatSize)+kRdmStatLengthErr);
	}

	public int GetRdmRespTypeErrCount(byte iRdmB)
	{
		return GetPositiveShort(kRdmStatsA+(iRdmB*kRdmStatSize)+kRdmStatRespTypeErr);
	}
	
	public int GetRdmCmdClassErrCount(byte iRdmB)
	{
		return GetPositiveShort(kRdmStatsA+(iRdmB*kRdmStatSize)+kRdmStatCmdClassErr);
	}
	
	public int GetRdmChecksumErrCount(byte iRdmB)
	{
		return GetPositiveShort(kRdmStatsA+(iRdmB*kRdmStatSize)+kRdmStatChecksumErr);
	}
	
	/**
	 * Sets 0 to 2 are read from the message. The two stored sets return fixed values without
	 * reading, and every other set returns -1.
	 */
	public int GetDeviceType(int iSet)
	{
		if (iSet < kVersionSetStoredBO)
			return (GetShort(kDeviceTypeIdx+(iSet*kFecSize)));
		else if (iSet == kVersionSetStoredBO)
			return (1);
		else if (iSet == kVersionSetStoredNode)
			return (0x33);
		else
			return (-1);
	}

	public byte[] GetVersionInfo(int iSet)
	{
		byte [] lVersionInfo = new byte[kVersionSize];

		int ver_offset = kVersionIdx;
		// Sets 0 to 2 sit at 46, 88 and 130. Sets 3 to 7 sit at 140 plus 8 per set. Any iSet of
		// kVersionSetMax or more falls back to set 0 at 46.
		if ((iSet < kVersionSetStoredBO))
			ver_offset = kVersionIdx+(iSet*kFecSize);
		else if (iSet < kVersionSetMax)
 			ver_offset = kBOVersionIdx + ((iSet - kVersionSetStoredBO)*kVersionSize);  
		lVersionInfo[0] = (byte)GetByte(ver_offset+0);
		lVersionInfo[1] = (byte)GetByte(ver_offset+1);
		lVersionInfo[2] = (byte)GetByte(ver_offset+2);
		lVersionInfo[3] = (byte)GetByte(ver_offset+3);
		lVersionInfo[4] = (byte)GetByte(ver_offset+4);
		lVersionInfo[5] = (byte)GetByte(ver_offset+5);
		lVersionInfo[6] = (byte)GetByte(ver_offset+6);
		lVersionInfo[7] = (byte)GetByte(ver_offset+7);
		return(lVersionInfo);
	}

	
	public String GetVersion(int iSet)
	{
		int ver_offset = kVersionIdx;
		if ((iSet < kVersionSetStoredBO))
		 	ver_offset = kVersionIdx+(iSet*kFecSize);
		else if (iSet < kVersionSetMax)
 			ver_offset = kBOVersionIdx + ((iSet - kVersionSetStoredBO)*kVersionSize);  
		short lValue1 = GetByte(ver_offset+kMajorVersionOffset);
		short lValue2 = GetByte(ver_offset+kMinorVersionOffset);
		short lValue3 = GetByte(ver_offset+kRevisionOffset);
		String lString;

		// A major version of 0 or below is taken as not holding a version number.
		if (lValue1 > 0)	// standard format
		{
			// read the revision as an unsigned byte
			if (lValue3 < 0)
				lValue3 = (short)(256 + lValue3);
			lString = String.format("%d.%d   r%d",lValue1,lValue2,lValue3);
		} else {
			// nonstandard - show the build date
			if (iSet == kVersionSetStoredNode)
			{
					lValue1 = GetByte(ver_offset+kYearOffset);
					lValue2 = GetByte(ver_offset+kMonthOffset);
					lValue3 = GetByte(ver_offset+kDayOffset);
					lString = String.format("%d/%d/%02d",lValue2,lValue3,lValue1);					
			} else {
				lString = String.format("--");
			} 
		}
		return(lString);
	}

	
	public String GetDateTime(int iSet)
	{
		int ver_offset = kVersionIdx;
		if ((iSet < kVersionSetStoredBO))
	 		ver_offset = kVersionIdx+(iSet*kFecSize);
		else if (iSet < kVersionSetMax)
 			ver_offset = kBOVersionIdx + ((iSet - kVersionSetStoredBO)*kVersionSize);  

		short lYear = GetByte(ver_offset+kYearOffset);
		short lMonth = GetByte(ver_offset+kMonthOffset);
		short lDay = GetByte(ver_offset+kDayOffset);
		short lHour = GetByte(ver_offset+kHourOffset);
		short lMinute = GetByte(ver_offset+kMinuteOffset);

		// Printed as month, day, year, then hour and minute, each zero-padded to two digits.
		return(String.format("%02d/%02d/%02d  %02d:%02d",
				lMonth,lDay,lYear,lHour,lMinute));
	}
	
	public void Send(DatagramSocket iSocket, InetAddress iInetAddress)
	{
		// Always sends the full 200-byte message.
		super.Send(iSocket, kMsgSize, iInetAddress);
	}
	
}
