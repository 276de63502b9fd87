/*
 * Holds one queued item: a datagram packet over a 1500-byte buffer, an RDM message object, and
 * flags read back through IsArtnet, IsTimerExpired and IsMergeSetting. Each constructor sets up
 * its own buffer, packet and message, so items never share storage.
 */
import java.net.DatagramPacket;
import java.net.InetAddress;

public class MailboxItem {
  
  public static final int kMaxBufferSize = 1500;
  public DatagramPacket mPacket;
  private byte[] mBuffer;
  ArtnetRdmMessage mRDMMessage;
  private boolean mIsArtnet;
  private boolean mRDMTimerExpired;
  private boolean mIsMergeSetting;
  
  /**
   * One argument sets both the Art-Net flag and the timer-expired flag to the same value.
   */
  public MailboxItem(boolean iIsArtnetOrTimerExpired) {
    mIsArtnet = iIsArtnetOrTimerExpired;
    mRDMTimerExpired = iIsArtnetOrTimerExpired;
    mBuffer = new byte[kMaxBufferSize];
    // The packet length is 1000 bytes (1500 - 500), so a receive into it fills at most the first
    // 1000 bytes of the buffer.
    mPacket = new DatagramPacket(mBuffer,kMaxBufferSize-500);
    mRDMMessage = new ArtnetRdmMessage();
  }
  
  public MailboxItem(ArtnetRdmMessage iMsg) {
    mIsArtnet = false; mRDMTimerExpired  = false;
    mBuffer = new byte[kMaxBufferSize];
    mPacket = new DatagramPacket(mBuffer,kMaxBufferSize-500);
    mRDMMessage = new ArtnetRdmMessage();
    mRDMMessage.Copy(iMsg);
  }
  
  /**
   * The argument is not stored; only the merge flag is set, and the other two flags stay false.
   */
  public MailboxItem(int iMergeSetting) {
	  mIsMergeSetting = true;
	  mBuffer = new byte[kMaxBufferSize];
	  mPacket = new DatagramPacket(mBuffer,kMaxBufferSize-500);
	  mRDMMessage = new ArtnetRdmMessage();
  }
  
  public byte[] GetBuffer() {
    return mPacket.getData();
  }
  
  public InetAddress GetAddress() {
    return mPacket.getAddress();
  }
  public boolean IsArtnet() {
    return mIsArtnet;
  }
  
  public boolean IsTimerExpired() {
	  return mRDMTimerExpired;
  }
  
  protected boolean IsMergeSetting() {
	  return mIsMergeSetting;
  }
  
  /**
   * Writes into the packet's own data array, so GetBuffer sees the copied bytes. At most 1500
   * bytes are copied, and iBuffer must hold at least that many.
   */
  public void Copy(byte[] iBuffer, int iBufferSize) {
    int lBufferSize;
    if(iBufferSize < kMaxBufferSize)
      lBufferSize = iBufferSize;
    else
      lBufferSize = kMaxBufferSize;
    for(int lIdx=0;lIdx<lBufferSize;lIdx++) {
      mBuffer[lIdx] = iBuffer[lIdx];
    }
  }
  
  public void Copy(ArtnetRdmMessage iMsg) {
    mRDMMessage.mMsgSize = iMsg.mMsgSize;
    mRDMMessage.Copy(iMsg);
  }
  
}
