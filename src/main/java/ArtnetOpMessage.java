import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Object from Artnet message class to set up incoming datagram packet to be
 * decoded and to format outgoing direct DMX messages.
 * 
 *  Sends Art-Net ArtDMX 
 */
public class ArtnetOpMessage extends ArtnetMessage {
	//------------------------------------------------------------------------
	// DATA
	//------------------------------------------------------------------------
	/** java serializer ID */
	static final long serialVersionUID = ((long)0xB004);
	/** data header indexes from start of buffer */
	private static final int
		kUniverseIdx=kHeaderSize, kSystemIdx=kHeaderSize+1,
		kLengthIdx=kHeaderSize+2, kDataIdx=kHeaderSize+4;

	//------------------------------------------------------------------------
	// PUBLIC CONSTANTS
	//------------------------------------------------------------------------
	/** public constants */
	public static final int
		kOverheadSize = kDataIdx-kHeaderSize, kOpcode=0x5000;
	/** DMX package sizes */
	public static final int
		kDMXMaxSize = 512, kMsgSize = kDMXMaxSize+kOverheadSize;


	//------------------------------------------------------------------------
	// PUBLIC METHODS
	//------------------------------------------------------------------------
	/**
	 * Constructor
	 */
	public ArtnetOpMessage() {
		// The body is 4 overhead bytes (universe, system, 2-byte length) plus 512 DMX bytes, so
		// the buffer is 14 + 516 = 530. The length field starts at 0, so channel setters do
		// nothing until a length is set through the other constructor or a Copy.
		super(kOpcode, kMsgSize);
	}

	/**
	 * Constructor
	 * @param iUniverse affected universe of devices
	 * @param iSystem affected sub-universe
	 * @param iLength number of DMX data points in message
	 */
	public ArtnetOpMessage(int iUniverse, int iSystem, int iLength)
	{
		super(kOpcode, kMsgSize);
		
		SetUniverse(iUniverse);
		SetSystem(iSystem);
		SetLength(iLength);
	}
	
	/**
	 * Copy message object
	 * @param iOpMsg other operate message object
	 */
	public void Copy(ArtnetMessage iOpMsg)
	{
		// copy buffer up to size of destination
		int lBufferSize;
		
		// The header is copied too, and bytes past the source's size are not cleared.
		if(iOpMsg.mMsgSize < mMsgSize)
			lBufferSize = iOpMsg.mMsgSize;
		else
			lBufferSize = mMsgSize;
				
		for(int lIdx=0; lIdx<lBufferSize; lIdx++)
			mMsgBuffer[lIdx] = iOpMsg.mMsgBuffer[lIdx];			
	}

	/**
	 * Return id of remote universe to which to send data
	 * @return id of remote unit to which to send data
	 */
	public int GetUniverse()
	{
		// Universe and system are one byte each; SetUniverse keeps only the low 8 bits.
		return 0xff & mMsgBuffer[kUniverseIdx]; // low byte only
	}
	
	/**
	 * Return id of sub-universe within remote universe
	 * @return id of sub-universe
	 */
	public int GetSystem()
	{
		return 0xff & mMsgBuffer[kSystemIdx]; // system byte only
	}

	/**
	 * Return size of DMX data to process
	 * @return size of DMX data
	 */
	public int GetLength()
	{
		// The length is big-endian, unlike the opcode.
		int lLength=((0xff & mMsgBuffer[kLengthIdx + 0]) << 8);  // high byte
		lLength |= (0xff & mMsgBuffer[kLengthIdx + 1]); // low byte
		return lLength;
	}

	/**
	 * Return DMX value from message buffer
	 * @param iIdx index of DMX value in message buffer
	 * @return DMX value
	 */
	public int GetDMXChannel(int iIdx)
	{
		int lData=0;
		
		// extract unsigned value from buffer
        int lLength = GetLength();
        
        // Indexes outside 0 to length-1 read as 0 and are ignored on set. The bound is the stored
        // length, not kDMXMaxSize.
        if((iIdx >= 0) && (iIdx < lLength))
			lData=0xFF & mMsgBuffer[kDataIdx+iIdx];

		return lData;
	}
	
	/**
	 * Set DMX value in message buffer
	 * @param iData DMX value
	 * @param iIdx index of DMX value in message buffer
	 */
	public void SetDMXChannel(int iData, int iIdx)
	{
		// store value only within current data length
        int lLength = GetLength();
        
        // Only the low 8 bits of iData are stored.
        if((iIdx >= 0) && (iIdx < lLength))
        	mMsgBuffer[kDataIdx+iIdx] = (byte)iData;
	}

	/**
	 * Send this message to destination, called inherited method
	 */
	public void Send(DatagramSocket iSocket, InetAddress iInetAddress)
	{
		// Sends the whole 530-byte buffer, header included, so all 512 channels go out.
		super.Send(iSocket, mMsgSize, iInetAddress);		
	}
	
	//------------------------------------------------------------------------
	// ACCESSOR METHODS - no synchronization
	//------------------------------------------------------------------------	
	/**
	 * Set universe id data in message buffer
	 * @param iUniverse id of universe
	 */
	private void SetUniverse(int iUniverse)
	{
		mMsgBuffer[kUniverseIdx] = (byte)iUniverse;
	}
	
	/**
	 * Set sub-universe system value in message buffer
	 * @param iSystem id of sub-universe
	 */
	private void SetSystem(int iSystem)
	{
		mMsgBuffer[kSystemIdx+0] = (byte)iSystem;
	}

	/**
	 * Set length of DMX data in message buffer
	 * @param iLength desired length of message
	 */
	private void SetLength(int iLength)
	{
		mMsgBuffer[kLengthIdx+0] = (byte)((iLength & 0xff00) >> 8);
		mMsgBuffer[kLengthIdx+1] = (byte)(iLength & 0x00ff);
	}
}
