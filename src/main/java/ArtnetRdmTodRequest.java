public class ArtnetRdmTodRequest extends ArtnetMessage 
{
	static final long serialVersionUID = 0xB00C;

	private static final int kSpareIdx = 14;
	/**
	 * The spare bytes run 14 to 21 inclusive, so the command is at 22, the address count at 23 and
	 * the addresses start at 24.
	 */
	private static final int kSpareEndIdx = kSpareIdx+7;

	private static final int kCommandIdx = kSpareEndIdx+1;
	private static final int kAddressCountIdx = kCommandIdx+1;
	
	private static final int kAddrArrayIdx = kAddressCountIdx+1;
	
	public static final int kBaseMsgSize = kAddrArrayIdx;
	public static final int kMaxNumAddresses = 32;
	/**
	 * 24 header bytes plus kMaxNumAddresses one-byte addresses gives 56.
	 */
	public static final int kMaxMsgSize = 56;
	
	public static final int kRdmTodReqOpCodeSwap = 0x8000;

	// Constructors

	public ArtnetRdmTodRequest()
	{
		super(kRdmTodReqOpCodeSwap,kMaxMsgSize);
	}

	public ArtnetRdmTodRequest(int iNumAddresses)
	{
		// Size grows one byte per address; 4 addresses gives 28.
		super(kRdmTodReqOpCodeSwap,kBaseMsgSize+iNumAddresses);
	}
	
	
	public void Fill(int iNumAddrs, int [] iUniverses)
	{
		SetArtnetHeader(kRdmTodReqOpCodeSwap);
		
		for (int lIdx = kSpareIdx; lIdx <= kSpareEndIdx; lIdx++)
			mMsgBuffer[lIdx] = 0;
		
		mMsgBuffer[kCommandIdx] = 0;
		
		mMsgBuffer[kAddressCountIdx] = (byte) (iNumAddrs & 0xFF);
		
		// Only the low 8 bits of each universe are kept. iUniverses must hold at least iNumAddrs
		// entries.
		for (int lIdx = 0; lIdx < iNumAddrs; lIdx++)
			mMsgBuffer[kAddrArrayIdx+lIdx] = (byte) (iUniverses[lIdx] & 0xFF); 	
		
	}

	
	
}
