import java.io.Serializable;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Object from Artnet message class for requesting device identity or
 * polling the i/o universes for node devices
 * 
 * NOTE: Handles various messages including:
 * 
 * OpReqInfo, OpRI, OpFOH, OpSetInfo
 * 
 */
public class ArtnetInfoMessage extends ArtnetMessage implements Serializable {
	//------------------------------------------------------------------------
	// DATA
	//------------------------------------------------------------------------
	/** java serializer ID */
	static final long serialVersionUID = ((long)0xB002);
	/** device limits */
	public static final int
		kFOH_InputUniverseCnt=10, kRI_InputUniverseCnt=2, 
		kBO_BoxesCnt=2, kBO_PortsCnt=2,
		kMaxOutputUniverseCnt=6;
	/** data field size */
	private static final int 
		kNameSize=8, kUniverseSize=4;
	/** data field index */
	private static final int
		kUniverseRelIdx=0, kSystemRelIdx=2, kPortStatusRelIdx=3;
	/** data header indexes from start of buffer */
	private static final int
		kRequestDeviceIdx=14, kReplyDeviceIdx=16, kReplyDeviceNameIdx=18,
		kInputUniverseIdx=26,
		kOutputUniverseIdx=kInputUniverseIdx + 
			(kFOH_InputUniverseCnt * kUniverseSize),
		kEndIdx=kOutputUniverseIdx + (kMaxOutputUniverseCnt * kUniverseSize);
	/** fixed data field */
	public static final int 
		kMsgSize=130;

	//------------------------------------------------------------------------
	// PUBLIC CONSTANTS
	//------------------------------------------------------------------------
	/** op code */
	public static final int
		kReqInfoOpcode=0x10D, kRI_Opcode=0x20D, 
		kFOH_Opcode=0x120D, kSetInfoOpcode=0x150D;
	/** output universe counts per node type */
	public static final int
		kNode_OutputUniverseCnt=6, kSNode_OutputUniverseCnt=16;
	/** constant definitions */
	protected static final int
		kNodeUniverseUnassigned=0x100, kUniverseUnassigned=0xFFFF;
	protected static final byte
		kPortStatusUnknown=0x00, kPortStatusActive=0x01,  
		kPortStatusInactive=0x02,
		kPortStatusOffline=0x03, kPortStatusTooManySources=0x04;

	//------------------------------------------------------------------------
	// PUBLIC METHODS
	//------------------------------------------------------------------------
	/**
	 * Constructor
	 */
	public ArtnetInfoMessage()	{
		// The body is kMsgSize (130) bytes, so the buffer is 144. Each universe entry is 4 bytes:
		// universe high, universe low, system, port status. Input entries start at 26, output
		// entries at 26 + 10*4 = 66, and they end at kEndIdx (90).
		super(kReqInfoOpcode, kMsgSize);
	}

	/**
	 * Constructor
	 * @param iOpCode opcode
	 */
	public ArtnetInfoMessage(int iOpCode)	{
		super(iOpCode, kMsgSize);
	}
	
	/**
	 * Copy message object
	 * @param iOpMsg other operate message object
	 */
	public void Copy(ArtnetInfoMessage iOpMsg)
	{
		// copy entire message
		SetOpcode(iOpMsg.GetOpcode());
		
		// The source opcode is taken first, then bytes from kRequestDeviceIdx on, so header bytes
		// 0 to 7 and 10 to 13 of this message are kept. A shorter source leaves the tail zeroed.
		if(mMsgSize < iOpMsg.mMsgSize)
		{
			// copy buffer up to size of destination
			for(int lIdx=kRequestDeviceIdx; lIdx<mMsgSize; lIdx++)
				mMsgBuffer[lIdx] = iOpMsg.mMsgBuffer[lIdx];			
		}
		else
		{
			// copy entire buffer of source
			for(int lIdx=kRequestDeviceIdx; lIdx<iOpMsg.mMsgSize; lIdx++)
				mMsgBuffer[lIdx] = iOpMsg.mMsgBuffer[lIdx];			
			// clear remainder of destination
			for(int lIdx=iOpMsg.mMsgSize; lIdx<mMsgSize; lIdx++)
				mMsgBuffer[lIdx] = 0;			

		}
	}

	/**
	 * Copy message object
	 * @param iOpMsg other operate message object
	 */
	public void Copy(ArtnetMessage iOpMsg)
	{
		// copy entire message
		SetOpcode(iOpMsg.GetOpcode());
		
		// Unlike the overload above, the header is copied too, starting at byte 0.
		if(mMsgSize < iOpMsg.mMsgSize)
		{
			// copy buffer up to size of destination
			for(int lIdx=0; lIdx<mMsgSize; lIdx++)
				mMsgBuffer[lIdx] = iOpMsg.mMsgBuffer[lIdx];			
		}
		else
		{
			// copy entire buffer of source
			for(int lIdx=0; lIdx<iOpMsg.mMsgSize; lIdx++)
				mMsgBuffer[lIdx] = iOpMsg.mMsgBuffer[lIdx];			
			// clear remainder of destination
			for(int lIdx=iOpMsg.mMsgSize; lIdx<mMsgSize; lIdx++)
				mMsgBuffer[lIdx] = 0;			

		}
	}

	/**
	 * Compare message object with other
	 * @param iOpMsg other operate message object
	 * 
	 * @return true if objects are the same 
	 */
	public boolean IsEqual(ArtnetInfoMessage iOpMsg)
	{
		boolean lEqual=false;
		
		// Messages of different size are never equal. Only bytes 16 to 89 (reply device, name,
		// universe entries) are compared, so the header and the request device are ignored.
		if(mMsgSize == iOpMsg.mMsgSize)
		{
			lEqual = true;
			// compare each byte of buffer
			for(int lIdx=kReplyDeviceIdx; lIdx<kEndIdx; lIdx++)
			{
				if(mMsgBuffer[lIdx] != iOpMsg.mMsgBuffer[lIdx])
				{
					lEqual = false;
					break;
				}					
			}
		}
		
		return lEqual;
	}
	
	/**
	 * Return Request Device
	 * @return Request Device
	 */
	public int GetRequestDevice()
	{
		// Device fields are big-endian, high byte first.
		int lDevice = (mMsgBuffer[kRequestDeviceIdx+0] & 0xff) << 8;
		lDevice |= mMsgBuffer[kRequestDeviceIdx+1] & 0xff;
		return lDevice;
	}
	
	/**
	 * Set Reply Device
	 * @param deviceType device type to assign
	 */
	public void SetReplyDevice(int deviceType) {
		mMsgBuffer[kReplyDeviceIdx+0] = (byte)((deviceType & 0xFF00) >> 8);
		mMsgBuffer[kReplyDeviceIdx+1] = (byte)(deviceType & 0x00FF);
	}

	/**
	 * Return Reply Device
	 * @return Reply Device
	 */
	public int GetReplyDevice()
	{
		int lDevice = (mMsgBuffer[kReplyDeviceIdx+0] & 0xff) << 8;
		lDevice |= mMsgBuffer[kReplyDeviceIdx+1] & 0xff;
		return lDevice;
	}

	/**
	 * Get Device Name (fixed size field)
	 * @return Reply Device Name String
	 */
	public String GetReplyDeviceName() {
		return(GetName(kReplyDeviceNameIdx));
	}

	/**
	 * Set Reply Device Name
	 * @param Name to assign
	 */
	public void SetReplyDeviceName(String Name) 
	{
		SetName(Name,kReplyDeviceNameIdx);
	}

	/**
	 * Return Device Net Universe for given port (fixed size field)
	 * @param iPortNum input port number
	 * @return DeviceNetNumber
	 */
	public int GetInputUniverse(int iPortNum) 
	{
		// if valid port
		int lIdx=0,  lUniverse=0;
		
		// device type 12 allows up to 16 input ports
		if((GetReplyDevice() == 12) &&
			(iPortNum < 16))
		{
			// Device type 12 may use ports 10 to 15, which lie past the ten input entries. Port 10
			// reads byte 66, the same bytes as output entry 0.
			lIdx = (kInputUniverseIdx + (iPortNum * kUniverseSize)) +
					kUniverseRelIdx;
			lUniverse = (mMsgBuffer[lIdx] & 0xff) << 8;
			lUniverse |= mMsgBuffer[lIdx+1] & 0xff;
		}
		else if(iPortNum < kFOH_InputUniverseCnt)
		{
			
			lIdx = (kInputUniverseIdx + (iPortNum * kUniverseSize)) +
					kUniverseRelIdx;
			lUniverse = (mMsgBuffer[lIdx] & 0xff) << 8;
			lUniverse |= mMsgBuffer[lIdx+1] & 0xff;
		}
		
		// A port at or above the limit returns 0.
		return lUniverse;	
	}

	
	/**
	 * Set Input Universe Number
	 * @param iUniverse to assign
	 * @param iIdx input port index
	 */
	public void SetInputUniverse(int iUniverse, int iIdx) {
		// Set input universe number
		int lIdx=kInputUniverseIdx + (iIdx * kUniverseSize) +
				kUniverseRelIdx;
		mMsgBuffer[lIdx++] = (byte)((iUniverse & 0xFF00) >> 8);
		mMsgBuffer[lIdx] = (byte)(iUniverse & 0x00FF);		
	}
	public byte GetInputPortStatus(byte iPortNum)
	{
		// if valid port
		byte portStatus=0;
		int lIdx=0;
		
		// There is no device check here, so ports 10 to 15 read the status bytes of output entries
		// 0 to 5.
		if((iPortNum < 16))
		{
			lIdx = kInputUniverseIdx + (iPortNum * kUniverseSize) +
					kPortStatusRelIdx;
			portStatus = mMsgBuffer[lIdx];
		}
		return portStatus;	

	}

	public byte GetInputSystem(int iIdx)
	{
		int lIdx=0;

		lIdx = kInputUniverseIdx + (iIdx * kUniverseSize) +
			kSystemRelIdx;
		return mMsgBuffer[lIdx];
	}

	public void SetInputSystem(byte iSystem, int iIdx) {
		// Set input system
		int lIdx=kInputUniverseIdx + (iIdx * kUniverseSize) +
				kSystemRelIdx;
		mMsgBuffer[lIdx] = iSystem;
	}

	/**
	 * Return Device Net Universe for given port/system
	 * @param iPortIdx port index
	 * @param iSysIdx system index
	 * 
	 * @return DeviceNetPort 
	 */
	public int GetOutputUniverse(int iPortIdx, int iSysIdx) 
	{
		// The entry is iPortIdx * kBO_PortsCnt + iSysIdx. Port 1, system 1 gives entry 3, at 66 +
		// 12 = 78.
		int lIdx = (kOutputUniverseIdx + 
			((iPortIdx * kBO_PortsCnt) + iSysIdx) * kUniverseSize) +
			kUniverseRelIdx;
		int lUniverse = (mMsgBuffer[lIdx] & 0xff) << 8;
		lUniverse |= mMsgBuffer[lIdx+1] & 0xff;
		return lUniverse;	
	}
	
	/**
	 * Return Output Universe Number for given port
	 * @param iPortNum (0 - 5)
	 * @return Output Universe Number
	 */
	public int GetOutputUniverse(byte iPortNum) {
		// if valid port
		int lIdx=0,  lUniverse=0;
		
		// Here the port number is the flat entry index 0 to 5, so port p matches (p / 2, p % 2) in
		// the two-index form.
		if(iPortNum < kNode_OutputUniverseCnt)
		{
			lIdx = (kOutputUniverseIdx + 
				(iPortNum * kUniverseSize)) + kUniverseRelIdx;
			lUniverse = (mMsgBuffer[lIdx] & 0xff) << 8;
			lUniverse |= mMsgBuffer[lIdx+1] & 0xff;
		}
		
		return lUniverse;	
	}

	/**
	 * Return Output Universe Status for given port
	 * @param iPortNum (0 - 5)
	 * @return Output Universe Status
	 */
	public byte GetOutputPortStatus(byte iPortNum) {
		// if valid port & have universe number
		byte portStatus=0;
		int lIdx=0;
		
		// Returns 0 (kPortStatusUnknown) for ports 6 and up, and for entries whose universe is
		// kUniverseUnassigned (0xFFFF).
		if((iPortNum < kNode_OutputUniverseCnt) &&
			(GetOutputUniverse(iPortNum) != kUniverseUnassigned))
		{
			lIdx = kOutputUniverseIdx + (iPortNum * kUniverseSize) +
					kPortStatusRelIdx;
			portStatus = mMsgBuffer[lIdx];
		}
		return portStatus;	
	}
	
	/**
	 * Set Output Universe Number
	 * @param iUniverse to assign
	 * @param iPortIdx port index
	 * @param iSysIdx system index
	 */
	public void SetOutputUniverse(int iUniverse, int iPortIdx, int iSysIdx) {
		// Set output universe number
		int lIdx= kOutputUniverseIdx + 
				(((iPortIdx * kBO_PortsCnt) + iSysIdx) * kUniverseSize) +
				kUniverseRelIdx;
		// This uses the same entry layout as GetOutputUniverse(int, int). Only the two universe
		// bytes are written; the system and status bytes are untouched.
		mMsgBuffer[lIdx++] = (byte)((iUniverse & 0xFF00) >> 8);
		mMsgBuffer[lIdx] = (byte)(iUniverse & 0x00FF);		
	}

	/**
	 * Send this message to destination
	 */
	public void Send(DatagramSocket iSocket, InetAddress iInetAddress)
	{
		// Sends kMsgSize (130) bytes rather than the 144-byte buffer. Every field ends before byte
		// 90.
		super.Send(iSocket, kMsgSize, iInetAddress);		
	}
	
	//------------------------------------------------------------------------
	// ACCESSOR METHODS - no synchronization
	//------------------------------------------------------------------------	
	/**
	 * Get name in message buffer (fixed number of bytes)
	 * @param iNameIdx location of name field
	 * @return string containing name
	 */
	private String GetName(int iNameIdx)
	{
		String lName = "";
		// name must be fixed size
		int lLength=kNameSize;
		
		for(int lIdx=0; lIdx<lLength; lIdx++)
		{
			// Reading stops at the first zero or after 8 bytes. A byte of 0x80 or more becomes a
			// char in the range 0xFF80 to 0xFFFF through sign extension.
			byte lByte = mMsgBuffer[iNameIdx + lIdx];
			if(0 == lByte)
				break;
			else
				lName = lName + (char)lByte;
		}
		
		if(lName.equals(""))
			lName = "";
		
		return lName;
	}

	/**
	 * Set name into message buffer (fixed number of bytes)
	 * @param iName new name to be entered into buffer
	 * @param iNameIdx location of name field in buffer
	 */
	private void SetName(String iName, int iNameIdx) 
	{
		int lLength = iName.length();
		byte lArray[] = new byte[lLength];
		// getBytes uses the platform default charset.
		lArray = iName.getBytes();
			
		// name must be null terminated for processing 
		if(lLength > (kNameSize-1))
			lLength = kNameSize-1;

		// At most kNameSize - 1 (7) bytes are written, so the terminator fits in the 8-byte field.
		// "ABCDEFGHIJ" is stored as "ABCDEFG" then 0. Bytes after the terminator keep their old
		// values.
		for(int lIdx=0; lIdx<lLength; lIdx++)
			mMsgBuffer[iNameIdx + lIdx] = lArray[lIdx];
		mMsgBuffer[iNameIdx + lLength] = 0; // null terminate the string
	
	}

}
