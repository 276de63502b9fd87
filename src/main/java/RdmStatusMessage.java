/**
 * Reads RDM status messages packed into a reply as consecutive 9-byte records starting at buffer
 * index 47. Each record holds a 2-byte sub-device at offset 0, the status type at offset 2 and a
 * 2-byte message ID at offset 3. The record count comes from the parameter data length byte.
 */
public class RdmStatusMessage
extends ArtnetRdmMessage
{

  private static final long serialVersionUID = -2841799727983342067L;
  
  public static final int kStatusPacketSize = 9;
  private static final int kMaxStatusMsgs = 25;
  private static final int kMaxStatusPacketSize = 248;
  private static final int kSubDeviceIDIdx = 47;
  
  public static final int kStatusTypeIdx = 49;
  private static final int kStatusMsgIDIdx = 50;

   
   public RdmStatusMessage()
   {
      super(kMaxStatusPacketSize);
   }
   

   public RdmStatusMessage(int iParamSize)
   // assumes parameter data size, in bytes
   {  // constructor uses DATA size to set packet size and param len in base class
      super(iParamSize+kRdmPacketHdrSize);
   }

  
   public byte[] GetStatusPacket(int iPacketNum)
   {
      byte[] packet = new byte[kStatusPacketSize];
      for (int i=0; i < kStatusPacketSize; i++)
      {
         // Record n starts at 47 + 9n, so record 2 covers indices 65 to 73; indices are not
         // checked here, so callers keep iPacketNum below GetNumStatusPackets().
         packet[i] = mMsgBuffer[kSubDeviceIDIdx+(iPacketNum*kStatusPacketSize)+i];
      }
      return(packet);
   }


   public int GetStatusMsgSubDevice(byte iMsgNum)
   {
      int subDevice;
      int firstByteIdx = kSubDeviceIDIdx + (iMsgNum*kStatusPacketSize);
      subDevice = (0xFF&mMsgBuffer[firstByteIdx])<<8;
      subDevice += (0xFF&mMsgBuffer[firstByteIdx+1]);
      return( subDevice );
   }


   public int GetStatusMsgId(byte iMsgNum)
   {  // returns 2-octet status message ID
      int msgId;
      int firstByteIdx = kStatusMsgIDIdx + (iMsgNum*kStatusPacketSize);
      msgId = (0xFF&mMsgBuffer[firstByteIdx])<<8;
      msgId += (0xFF&mMsgBuffer[firstByteIdx+1]);
      return( msgId );
   }

   
   public short GetNumStatusPackets()
   {
      short param_len = mMsgBuffer[kRdmDataLengthIdx];
      // The length byte is read unsigned, so 27 gives 3 records and 0xE1 gives 25; any remainder
      // of fewer than 9 bytes is ignored.
      short numPkts = (short)((param_len & 0x00ff)/kStatusPacketSize);
      if (numPkts >= 0)
         return((short)(numPkts & 0xff));
      else
         return(0);
   }

   
   public byte GetStatusType(byte iMsgNum)
   {  // returns StatusType char
      return( mMsgBuffer[kStatusTypeIdx+(iMsgNum*kStatusPacketSize)] );
   }
}
