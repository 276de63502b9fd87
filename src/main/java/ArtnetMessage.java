import java.io.IOException;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Object from Artnet message class for all messages
 * 
 * 
 */
public class ArtnetMessage implements Serializable 
{
	//------------------------------------------------------------------------
	// DATA
	//------------------------------------------------------------------------
	/** java serializer ID */
	static final long serialVersionUID = ((long)0xB003);
	/** common data field indexes from start of buffer */
	private static final int
		kArtNetIdx=0, kOpcodeIdx=8, kVersionIdx=10, kSequenceIdx=12;
	/** physical field index from start of buffer */
	protected static final int
		kPhysicalIdx=13;
	/** message buffer (big enough for all messages) */
	protected static final int
		kBufferSize=1500;

	//------------------------------------------------------------------------
	// PUBLIC CONSTANTS
	//------------------------------------------------------------------------
	/** public constants */
	public static final int
		kHeaderSize=14, kArtnetPort=0x1936;  // data field sizes
	/** physical field fixed values */
	private static final int
		kMsgPhysical=0;
	/** Art-Net protocol version number */
	private static final int
		kVersionNumber=0xE;

	//------------------------------------------------------------------------
	// PUBLIC VARIABLES
	//------------------------------------------------------------------------
	/** actual message data as byte buffer */
	protected byte[] mMsgBuffer;
	/** total actual size of message buffer */
	protected int mMsgSize;

	//------------------------------------------------------------------------
	// PUBLIC METHODS
	//------------------------------------------------------------------------
	/**
	 * Constructor
	 * 
	 * @param iOpcode op code
	 * @param iBufferSize size of message data following the header
	 */
	public ArtnetMessage(int iOpcode, int iBufferSize) 
	{
		// allocate buffer big enough for largest message
		int lBufferSize;
		
		// The buffer is the header plus the body, with the body capped at kBufferSize, then
		// rounded up to an even size. A body of 515 gives 14 + 515 = 529, stored as 530. mMsgSize
		// records this length.
		if(iBufferSize < kBufferSize)
			lBufferSize = kHeaderSize + iBufferSize;
		else
			lBufferSize = kHeaderSize + kBufferSize;
		
		// must be even size!
		if((lBufferSize & 1) == 1)
			lBufferSize++;

		// allocate message buffer
		mMsgBuffer = new byte[lBufferSize];
		
		// fill common portions of message buffer
		SetArtNet();
		// Header layout: "Art-Net" and a zero at 0 to 7, opcode at 8 and 9, version at 10 and 11,
		// sequence at 12, physical at 13.
		SetOpcode(iOpcode);
		SetVersion(kVersionNumber);
		SetSequenceNumber();
		SetPhysical(kMsgPhysical);
		
		// fill rest of message buffer
		for(int lIdx=kHeaderSize; lIdx<lBufferSize; lIdx++)
			mMsgBuffer[lIdx] = 0x00;

		// save buffer as variable
		mMsgSize = lBufferSize;
	}
	
	
	/**
	 * Copy data into message
	 * @param iBuffer message buffer
	 * @param iBufferSize message buffer size
	 */
	public void Copy(byte iBuffer[], int iBufferSize) {
		
		// check bounds of message buffers
		int lBufferSize;
		
		// Copies min(iBufferSize, mMsgSize) bytes from the start, so iBuffer must hold that many.
		// mMsgSize and the bytes past the copy are unchanged.
		if (iBufferSize < mMsgSize)
			lBufferSize = iBufferSize;
		else
			lBufferSize = mMsgSize;
					
		// copy buffer up to size of destination
		for(int lIdx=0; lIdx<lBufferSize; lIdx++)
			mMsgBuffer[lIdx] = iBuffer[lIdx];
	}

 	/**
 	 * Return Opcode
 	 * @return Opcode
 	 */
 	public int GetOpcode()
 	{
 		// The opcode is little-endian, unlike the version and the device fields: 0x5000 is stored
 		// as 0x00, 0x50.
 		int lOpcode = 0xff & mMsgBuffer[kOpcodeIdx];  // low byte
        lOpcode |= (0xff & mMsgBuffer[kOpcodeIdx+1]) << 8;
        return lOpcode;
 	}

 	/**
 	 * Return Physical
 	 * @return Physical
 	 */
 	public int GetPhysical()
 	{
 		return 0xff & mMsgBuffer[kPhysicalIdx];  // low byte
 	}
 	
 	/**
 	 * Increment message sequence counter
 	 */
 	public void IncrementSequenceNumber()
 	{
 	 	int SeqNum = 0xff & mMsgBuffer[kSequenceIdx];  // low byte
        SeqNum++;
        // The counter wraps from 255 back to 0.
        SeqNum &= 0xff;
		mMsgBuffer[kSequenceIdx] = (byte)SeqNum;
 			
 	}
    
    /**
     * Send this message to destination,   NOTE: ALWAYS USE ARTNET_PORT
     */
    protected void Send(DatagramSocket iSocket, int iMsgSize, 
        InetAddress iInetAddress) {
        // Failures are printed and swallowed, so the caller gets no sign that the send failed.
        try {
            // kArtnetPort is 0x1936, i.e. 6454, for every destination. iMsgSize must not exceed
            // the buffer length.
            DatagramPacket packet = new DatagramPacket 
        		(mMsgBuffer, iMsgSize, iInetAddress, kArtnetPort);
            iSocket.send(packet);
        } catch (UnknownHostException e) {
            System.out.println("Send: unknown host " + e);
        } catch (IOException e) {
            System.out.println("Send: Art-Net I/O exception " + e);
        }
    }
	
	//------------------------------------------------------------------------
	// ACCESSOR METHODS - no synchronization
	//------------------------------------------------------------------------	
	/**
	 * Set common message header components into message buffer
	 */
	private void SetArtNet()
	{
		String lString="Art-Net";
		
		if(lString.length() < kBufferSize)
		{
			for(int lIdx=0; lIdx<lString.length(); lIdx++)
				mMsgBuffer[kArtNetIdx + lIdx] = (byte)lString.charAt(lIdx);
		}
		
		// The zero at index 7 ends the 8-byte ID field just before the opcode.
		mMsgBuffer[kArtNetIdx + lString.length()] = (byte)0x00;
	}

	
	/**
	 * Set up operational code value
	 * @param iOpcode op code
	 */
	public void SetOpcode(int iOpcode)
	{
		mMsgBuffer[kOpcodeIdx+0] = (byte)(iOpcode & 0x00ff);
		mMsgBuffer[kOpcodeIdx+1] = (byte)((iOpcode & 0xff00) >> 8);
	}

	/**
	 * Return Protocol Version
	 * @return Protocol Version
	 */
	public int GetVersion()
	{
		return GetShort(kVersionIdx);
	}

	/**
	 * Set up message protocol version
	 * @param iVersion version number
	 */
	private void SetVersion(int iVersion)
	{
		mMsgBuffer[kVersionIdx+0] = (byte)((iVersion & 0xff00) >> 8);
		mMsgBuffer[kVersionIdx+1] = (byte)(iVersion & 0x00ff);
	}

	/**
	 * Reset message sequence number
	 */
	private void SetSequenceNumber()
	{
		mMsgBuffer[kSequenceIdx] = (byte)0x00;
	}
 
	/**
	 * Set up message port ID
	 * @param iPhysical Physical port number
	 */
	private void SetPhysical(int iPhysical)
	{
		mMsgBuffer[kPhysicalIdx] = (byte)iPhysical;
	}
	
	/**
	 * Return 8-bit value from buffer
	 * @param iIdx index of 8-bit value in buffer
	 * @return 8-bit value
	 */
	protected short GetByte(int iIdx)
	{
		int lValue=0;
        
        // Masking makes the result unsigned, 0 to 255.
        lValue = lValue | ((mMsgBuffer[iIdx + 0]) & 0xFF);
        
        return((short)lValue);
	}

	/**
	 * Return 16-bit value from buffer
	 * @param iIdx index of 16-bit value in buffer
	 * @return 16-bit value
	 */
	protected int GetShort(int iIdx)
	{
		int lValue=0;
        
        // Version 0x000E reads back as 0 << 8 plus 14 = 14.
        lValue = mMsgBuffer[iIdx] << 8;
        lValue = lValue + mMsgBuffer[iIdx+1];
        
        return(lValue);
	}

	/**
	 * Return 32-bit value from buffer
	 * @param iIdx index of 32-bit value in buffer
	 * @return 32-bit value
	 */
	protected int GetInt(int iIdx)
	{
		int lValue=0;
        
        // Big-endian, with each byte masked so there is no sign extension: 0x01 0x02 0x03 0x04
        // gives 0x01020304.
        lValue |= (mMsgBuffer[iIdx + 0] & 0xFF);
        lValue <<= 8;
        lValue |= (mMsgBuffer[iIdx + 1] & 0xFF);
        lValue <<= 8;
        lValue |= (mMsgBuffer[iIdx + 2] & 0xFF);
        lValue <<= 8;
        lValue |= (mMsgBuffer[iIdx + 3] & 0xFF);
        
		return(lValue);
	}
	
	/**
	* Set common message header components into message buffer
	*
	* @param iOpcode identifies the type of packet
	*/
	protected void SetArtnetHeader(int iOpcode) 
	{
		
		// Unlike the constructor, this leaves the sequence and physical bytes as they are.
		SetArtNet();
		SetVersion(kVersionNumber);
		SetOpcode(iOpcode);
	}	
	
}
