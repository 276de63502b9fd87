import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 
 * Object from Artnet message class for passing Firmware file to device.
 * 
 */
public class ArtnetDloadMessage extends ArtnetMessage {
	//------------------------------------------------------------------------
	// DATA
	//------------------------------------------------------------------------
	/** java serializer ID */
	static final long serialVersionUID = ((long)0xB001);
	/** data header indexes from start of buffer */
	private static final int
		kDeviceIdx=14, kVersionIdx=16, kDataIdx=24;
	/** data field size */
	private static final int 
		kVersionSize=8;

	//------------------------------------------------------------------------
	// PUBLIC CONSTANTS
	//------------------------------------------------------------------------
	/** op code */
	public static final int
		kArtnetModuleInfoOpcode=0x1A0A,
		kArtnetModuleDloadOpcode=0x1A0B;
	/** data field size */
	public static final int
		kDataSize=0x400;

	//------------------------------------------------------------------------
	// PUBLIC METHODS
	//------------------------------------------------------------------------
	
	  public int mSize = kDataIdx;
	/**
	 * Constructor
	 * @param iOpcode op code
	 * @param iDevice device type
	 * @param iVersion version of module/device
	 */
	public ArtnetDloadMessage(int iOpcode, int iDevice, byte[] iVersion) {
		// The body holds the device, the version and kDataSize (1024) data bytes plus 2, so with
		// the 14-byte header the buffer is 1048 bytes.
		super(iOpcode, kVersionSize+kDataSize+2);
		
		SetDevice(iDevice);
		// iVersion must hold at least kVersionSize (8) bytes. Only the first 8 are copied, filling
		// bytes 16 to 23 just before kDataIdx.
		SetVersion(iVersion);
		mSize=kDataIdx;
	}

	public void ResetMsg()
	{
	  // This only rewinds the write position. Bytes already added stay in the buffer and are still
	  // sent, because Send uses mMsgSize.
	  mSize=kDataIdx;
	}
	
	private void SetDevice(int iDevice)
	{
		mMsgBuffer[kDeviceIdx+0] = (byte)((iDevice & 0xFF00) >> 8);
		mMsgBuffer[kDeviceIdx+1] = (byte)(iDevice & 0x00FF);	
	}

	private void SetVersion(byte[] iVersion)
	{
		for(int lIdx=0; lIdx<kVersionSize; lIdx++)
			mMsgBuffer[kVersionIdx+lIdx] = iVersion[lIdx];
	}
	
	public void AddString(String iString)
	{
	  // The test is a strict less-than. A string that does not fit is dropped whole, not cut. Each
	  // char keeps only its low 8 bits.
	  if (mSize + iString.length() < mMsgSize)
	  {
	     for (int i=0;i<iString.length();i++)
	     {
	      mMsgBuffer[mSize + i] = (byte)iString.charAt(i);
	     }
	     mSize += iString.length();
	  }
	}

	/**
	 * Send this message to destination
	 */
	public void Send(DatagramSocket iSocket, InetAddress iInetAddress)
	{
		super.Send(iSocket, mMsgSize, iInetAddress);		
	}
}
